package com.lenovo.livestorage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes small previews of the phone's pictures for the file lists' icons. */
public enum BitmapManager {
	INSTANCE;

	/** The longest side a preview is decoded down to, at most. */
	private static final int PREVIEW_SIZE = 96;

	/**
	 * The picture decoded at the largest power-of-two reduction that keeps both sides at least
	 * PREVIEW_SIZE (or whole, when it is smaller); null when the file can't be decoded.
	 */
	public Bitmap getPreview(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= PREVIEW_SIZE && options.outHeight / (sampleSize * 2) >= PREVIEW_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
