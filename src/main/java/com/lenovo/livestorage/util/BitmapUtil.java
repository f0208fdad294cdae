/*
 * Builds square bitmaps: cutPicture crops the centred square of an image and zoomBitmap scales it
 * to a side length, while createOverlappingBitmap stacks up to three such squares diagonally into
 * one tile.
 */
package com.lenovo.livestorage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

/**
 * 用来处理Bitmap的工具类
 * 
 */
public class BitmapUtil {

    /**
     * Items are drawn from last to first so index 0 ends on top. With size 100 and splitLineExtra
     * 10, each square is 80 pixels and sits at 0, 10 and 20, the last ending exactly at 100. An
     * empty list gives a blank bitmap; null entries are skipped.
     */
    public static Bitmap createOverlappingBitmap(List<Bitmap> bitmapList, int size, int splitLineExtra) {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);

        Bitmap bitmap = null;
        int len = bitmapList.size() > 3 ? 3 : bitmapList.size();
        ColorMatrix mLightnessMatrix = new ColorMatrix();
        float mLumValue = 1f;
        for (int i = len - 1; i >= 0; i--) {
            bitmap = cutPicture(bitmapList.get(i), size - splitLineExtra * 2);
            if (bitmap != null) {
                mLightnessMatrix.reset();
                // Index 1 uses 1.45 and index 2 uses 1.9; index 0 has no case and keeps the value
                // from the previous pass.
                switch (i) {
                case 1:
                    mLumValue = 1.45f;
                    break;
                case 2:
                    mLumValue = 1.9f;
                    break;
                }
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColorFilter(new ColorMatrixColorFilter(mLightnessMatrix));
                mLightnessMatrix.setScale(mLumValue, mLumValue, mLumValue, 1.0f);
                canvas.drawBitmap(bitmap, i * splitLineExtra, i * splitLineExtra, paint);
            }
        }
        return bmp;
    }

    /**
     * 剪裁图片为正方形并缩放。
     * 
     * @param bitmap 原来的图片
     * @param imageSize 缩放后的边长，为0时不缩放
     * @return 剪裁后的图片，bitmap为null时返回null
     */
    public static Bitmap cutPicture(Bitmap bitmap, int imageSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 300x200 image is cropped to the 200x200 square starting at x = 50; a tall image is
        // cropped vertically the same way.
        if (width > height) {
            Bitmap newBp = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
            return zoomBitmap(newBp, imageSize);
        }
        Bitmap bp = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
        return zoomBitmap(bp, imageSize);
    }

    // 缩放
    private static Bitmap zoomBitmap(Bitmap bitmap, int width) {
        if (width != 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Each axis is scaled on its own; from cutPicture the input is square, so e.g. 200 to
            // 80 gives 0.4 on both axes.
            float scaleWidth = (float) width / w;
            float scaleHeight = (float) width / h;
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            return newbmp;
        }
        return bitmap;
    }

}
