package com.lenovo.livestorage;

import com.lenovo.livestorage.server.bean.FileInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import boxserver.BoxFileInfo;

/** Media files to put on the box, and the box's record of a file as the app reads it. */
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

    /** The record the box gives for one of its files in its file lists, as the app reads it. */
    public static FileInfo fileInfo(BoxFixture fixture, File file) {
        BoxFileInfo box = BoxFileInfo.of(fixture.box, file);
        return new FileInfo(box.id, box.fileType, box.fileName, box.fileDisplayName, box.size, box.clientId,
                box.createTime, box.uploadTime, box.fileUrl, box.thumbnailUrl, box.duration, box.album, box.artist,
                box.filePath, box.frame, box.fileMD5, box.fileSpecialType, box.fileScenes, box.fileOperateTime);
    }
}
