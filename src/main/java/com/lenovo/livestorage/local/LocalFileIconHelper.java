/*
 * Shows a thumbnail or type icon for a file in a list row. The default icon for the file's type is
 * shown at once. For type codes 0 to 2 it then asks LocalFileIconLoader for a thumbnail. The view
 * is tagged with the path, and its earlier pending request is cancelled before anything new is
 * queued, so a recycled row never shows the previous file's thumbnail.
 */
package com.lenovo.livestorage.local;

import android.content.Context;
import android.widget.ImageView;

import com.lenovo.livestorage.util.FormatUtil;

public class LocalFileIconHelper implements LocalFileIconLoader.IconLoadFinishListener {
	private static final String LOG_TAG = "FileIconHelper";

	private LocalFileIconLoader mIconLoader;
	public LocalFileIconHelper(Context context) {
		mIconLoader = new LocalFileIconLoader(context, this);
	}

	public void setIcon(String filePath, ImageView fileImage,long modifiedDate) {
		int fileIcon = FormatUtil.getResIdByFileType(filePath);
		fileImage.setImageResource(fileIcon);
		fileImage.setTag(filePath);
		// For types other than 0 to 2, loadIcon is never called, so this cancel alone stops an
		// earlier request from landing on the view.
		mIconLoader.cancelRequest(fileImage);
		int fileType = FormatUtil.getFileInfoTypeByFileType(filePath);
		boolean set = false;
		switch (fileType) {
		// image, audio and video files get a loaded thumbnail
		case 0:
		case 1:
		case 2:
			set = mIconLoader.loadIcon(fileImage, filePath, fileType,modifiedDate);
			break;
		default:
			set = true;
			break;
		}

		// False means the thumbnail is still queued, so the type icon stays until the loader sets
		// the bitmap.
		if (!set) {
			fileImage.setImageResource(fileIcon);
		}
	}

	public void cancelRequest(ImageView fileImage) {
		mIconLoader.cancelRequest(fileImage);
	}

	/**
	 * Called by the loader after it sets a view's icon; nothing more is needed here.
	 */
	@Override
	public void onIconLoadFinished(ImageView view) {}
}
