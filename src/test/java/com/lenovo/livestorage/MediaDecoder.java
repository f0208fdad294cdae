package com.lenovo.livestorage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's media decoder behind Robolectric's MediaPlayer: it opens the http source a player is
 * given and reads its length from the stream, a RIFF WAVE sound or a RIFF AVI video. A source that
 * can't be fetched or read gives no media, which MediaPlayer.setDataSource reports as an error.
 */
public final class MediaDecoder {

    private MediaDecoder() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaDecoder::open);
    }

    static ShadowMediaPlayer.MediaInfo open(DataSource source) {
        String url = sourceText(source);
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                byte[] media;
                try (InputStream in = connection.getInputStream()) {
                    media = in.readAllBytes();
                }
                int duration = durationMs(media);
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The length of a WAVE sound or an AVI video in ms; -1 for anything else. */
    private static int durationMs(byte[] media) {
        if (media.length < 12 || !"RIFF".equals(new String(media, 0, 4, StandardCharsets.US_ASCII))) {
            return -1;
        }
        String form = new String(media, 8, 4, StandardCharsets.US_ASCII);
        if ("WAVE".equals(form)) {
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(media));
                return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
            } catch (UnsupportedAudioFileException | IOException e) {
                return -1;
            }
        }
        if ("AVI ".equals(form)) {
            // the main header: microseconds per frame, then the frame count 16 bytes on
            int header = new String(media, StandardCharsets.US_ASCII).indexOf("avih");
            if (header < 0 || header + 8 + 20 > media.length) {
                return -1;
            }
            ByteBuffer avih = ByteBuffer.wrap(media, header + 8, 20).order(ByteOrder.LITTLE_ENDIAN);
            long microsPerFrame = avih.getInt(header + 8) & 0xffffffffL;
            long frames = avih.getInt(header + 8 + 16) & 0xffffffffL;
            return (int) (microsPerFrame * frames / 1000);
        }
        return -1;
    }

    /** The URI or path a DataSource was made from. */
    private static String sourceText(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
