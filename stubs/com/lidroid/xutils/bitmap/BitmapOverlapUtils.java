package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: a picture made of up to
 * three pictures laid over each other, named by one path that BitmapUtils.display takes like any
 * other. The path is "overlap:{size}:{offset}:" followed by the URL-encoded file paths joined by
 * '|'. The picture is a square of the given size; each file is cut to a square of size - 2 *
 * offset and the i-th is drawn i * offset down and right, the first on top.
 */
public class BitmapOverlapUtils {
    private static final String PREFIX = "overlap:";
    private static final int MAX_PICTURES = 3;

    private BitmapOverlapUtils() {
    }

    public static String listToPath(String[] paths, int width, int offset) {
        StringBuilder path = new StringBuilder(PREFIX).append(width).append(':').append(offset).append(':');
        try {
            for (int i = 0; i < paths.length; i++) {
                path.append(i == 0 ? "" : "|").append(URLEncoder.encode(paths[i], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return path.toString();
    }

    /** Whether the path was made by listToPath. */
    public static boolean isOverlapPath(String path) {
        return path != null && path.startsWith(PREFIX);
    }

    /** The picture a listToPath path names; null when none of its files can be read. */
    public static Bitmap pathToBitmap(String path) {
        String[] parts = path.substring(PREFIX.length()).split(":", 3);
        int size = Integer.parseInt(parts[0]);
        int offset = Integer.parseInt(parts[1]);
        String[] files = parts[2].isEmpty() ? new String[0] : parts[2].split("\\|");
        int count = Math.min(files.length, MAX_PICTURES);
        int inner = size - 2 * offset > 0 ? size - 2 * offset : size;
        Bitmap result = null;
        Canvas canvas = null;
        for (int i = count - 1; i >= 0; i--) {
            Bitmap picture;
            try {
                picture = decode(URLDecoder.decode(files[i], "UTF-8"), inner);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            if (picture == null) {
                continue;
            }
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
            }
            int side = Math.min(picture.getWidth(), picture.getHeight());
            int left = (picture.getWidth() - side) / 2;
            int top = (picture.getHeight() - side) / 2;
            canvas.drawBitmap(picture, new Rect(left, top, left + side, top + side),
                    new Rect(i * offset, i * offset, i * offset + inner, i * offset + inner), null);
            picture.recycle();
        }
        return result;
    }

    private static Bitmap decode(String file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file, options);
    }
}
