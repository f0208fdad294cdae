package com.lenovo.livestorage;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.picture.PicturePlayerActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Media files to put on the box, and a user's taps that open them from the home screen. */
public final class MediaFiles {

    private MediaFiles() {
    }

    /** A JPEG picture of one colour. */
    public static byte[] jpeg(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A silent WAVE sound of the given length. */
    public static byte[] wave(int ms) throws IOException {
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        int frames = 8 * ms;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), format, frames),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** The headers of a 320x240 AVI video of frames of 40 ms each. */
    public static byte[] avi(int frames) {
        ByteBuffer buffer = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(80).put("AVI ".getBytes(StandardCharsets.US_ASCII));
        buffer.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(68).put("hdrl".getBytes(StandardCharsets.US_ASCII));
        buffer.put("avih".getBytes(StandardCharsets.US_ASCII)).putInt(56);
        buffer.putInt(40000).putInt(0).putInt(0).putInt(0).putInt(frames).putInt(0).putInt(1).putInt(0)
                .putInt(320).putInt(240).putInt(0).putInt(0).putInt(0).putInt(0);
        return buffer.array();
    }

    /** Opens the box file from the list of the home screen's category (its tile), as a user taps them. */
    public static void openFromCategory(AppHost host, HomeActivity home, int tile, String name) {
        View category = home.findViewById(tile);
        assertTrue(host.runUntil(category::isShown, BoxFixture.WAIT_MS));
        category.performClick();
        View[] row = new View[1];
        assertTrue(name + " listed", host.runUntil(() -> (row[0] = row(host, name)) != null, BoxFixture.WAIT_MS));
        // the row takes the tap itself
        assertTrue(row[0].performClick());
    }

    /** The row of the category list that shows the name, or null. */
    private static View row(AppHost host, String name) {
        ListView list = (ListView) host.current().findViewById(R.id.audio_list);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_music_item_file_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static final int[] PICTURE_SLOTS = {R.id.iv_photo_item_file_pic1, R.id.iv_photo_item_file_pic2, R.id.iv_photo_item_file_pic3};

    /**
     * Opens the picture in the slot (1 to 3) of the first row of the home screen's pictures, tapping
     * it until the viewer opens, as a user does while the row still loads.
     */
    public static void openPicture(AppHost host, HomeActivity home, int slot) {
        View category = home.findViewById(R.id.home_picture);
        assertTrue(host.runUntil(category::isShown, BoxFixture.WAIT_MS));
        category.performClick();
        assertTrue(host.runUntil(() -> {
            if (host.current() instanceof PicturePlayerActivity) {
                return true;
            }
            ListView list = (ListView) host.current().findViewById(R.id.audio_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View picture = list.getChildAt(i).findViewById(PICTURE_SLOTS[slot - 1]);
                if (picture != null && picture.isShown()) {
                    picture.performClick();
                    break;
                }
            }
            return false;
        }, BoxFixture.WAIT_MS));
    }
}
