/*
 * Reads the file-system path of every image on the external media volume through MediaStore and
 * returns the paths as a list of strings.
 */
package com.lenovo.livestorage.load;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	private static final String volumeName = "external";
	private static final Uri imageUri = MediaStore.Images.Media.getContentUri(volumeName);
	private static final String[] imageProjection = new String[] {MediaStore.Images.Media.DATA};

	public static List<String> getFileNames(Context context) {
		List<String> fileNames = new ArrayList<String>();
		ContentResolver resolver = context.getContentResolver();
		// With no selection or sort order, every image row is read, and only the DATA column is
		// projected.
		Cursor cursor = resolver.query(imageUri, imageProjection, null, null, null);
		// A null cursor or zero rows leaves the list empty rather than failing.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				fileNames.add(fileUrl);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return fileNames;
	}
}
