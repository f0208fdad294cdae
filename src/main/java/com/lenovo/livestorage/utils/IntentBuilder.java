package com.lenovo.livestorage.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.Locale;

/** Opens a file of the phone's storage in an app that shows its type. */
public class IntentBuilder {

	/** When no app opens the file's type, the user is told the file can't be opened. */
	public static void viewFile(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), getMimeType(filePath));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShort(context, R.string.common_cannot_open_file);
		}
	}

	/** The type the app's own table gives the extension, else Android's, else any type. */
	private static String getMimeType(String filePath) {
		MediaFile.MediaFileType type = MediaFile.getFileType(filePath);
		if (type != null) {
			return type.mimeType;
		}
		String ext = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return mimeType != null ? mimeType : "*/*";
	}
}
