/*
 * Fills one file-list row: the check box for edit mode, then name, second line, size and icon. The
 * second line starts as the formatted modified date. Type 1 rows replace it with the artist from
 * AudioInfo, and type 2 rows with the duration from VideoInfo, both looked up through FileLoader.
 * Folders hide the second line and show an item count with a unit instead of a size. They also get
 * the folder icon, and any pending thumbnail request is cancelled; files go through
 * LocalFileIconHelper.
 */
package com.lenovo.livestorage.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.Util;

public class LocalFileListItem {
	/**
	 * Holds only the last FileLoader obtained; it is fetched again for every audio or video row.
	 */
	private static FileLoader instance;

	public static void setupFileListItemInfo(Context context,
			View view, LocalFileInfo fileInfo,
			LocalFileIconHelper fileIcon,
			LocalFileViewInteractionHub fileViewInteractionHub,
			boolean isEdit, boolean isCheck
			) {
		ImageView ibCheckbox = (ImageView) view.findViewById(R.id.file_checkbox);
		// Visibility is set in both branches because the row view may be recycled from the other
		// mode.
		if (isEdit) {
			ibCheckbox.setVisibility(View.VISIBLE);
			ibCheckbox.setImageResource(isCheck ? R.drawable.checkbox_pressed : R.drawable.checkbox_dischecked);
		} else {
			ibCheckbox.setVisibility(View.GONE);
			ibCheckbox.setTag(fileInfo);
		}

		LocalUtil.setText(view, R.id.file_name, fileInfo.fileName);
		LocalUtil.setText(view, R.id.modified_time, LocalUtil.formatDateString(
				context, fileInfo.ModifiedDate));
		LocalUtil.setText(view, R.id.file_size,
				fileInfo.IsDir ? (fileInfo.Count +
						context.getString(R.string.common_unit_file)) :
						LocalUtil.convertStorage(fileInfo.fileSize));
      	int type = FormatUtil.getFileInfoTypeByFileType(fileInfo.filePath);
        LogUtil.d("gang", "type : " + type);
        // audio
        if (type == 1){
        	instance = FileLoader.instance(context.getApplicationContext());
            AudioInfo audioInfo = instance.getAudioInfo(fileInfo.filePath);
            // Null info and an empty artist both fall back to the unknown-singer text.
            if (audioInfo != null) {
    			Util.setText(view, R.id.modified_time, TextUtils
    					.isEmpty(audioInfo.getArtist()) ? context
    							.getString(R.string.common_unknown_singer) : audioInfo.getArtist());
    		} else {
    			Util.setText(view, R.id.modified_time, context
    					.getString(R.string.common_unknown_singer));
    		}
        // video
        } else if (type == 2){
        	instance = FileLoader.instance(context.getApplicationContext());
        	VideoInfo videoInfo = instance.getVideoInfo(fileInfo.filePath);
            if (videoInfo != null) {
      			Util.setText(
      					view,
      					R.id.modified_time,
      					videoInfo.getDuration() > -1 ? String
      							.valueOf(FormatUtil
      									.getDurationString(videoInfo
      											.getDuration()))
      							: context.getString(R.string.common_unknown));
      		} else {
				Util.setText(view, R.id.modified_time, context.getString(R.string.common_unknown));
      		}
        }
      	

		TextView mModifiedTime=(TextView) view.findViewById(R.id.modified_time);
		// Hidden for folders even though its text was set above, and shown again for files since
		// the view may be recycled.
		mModifiedTime.setVisibility(fileInfo.IsDir?View.GONE:View.VISIBLE);

		ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
		// Cancelling the recycled view's pending request stops a file thumbnail from later
		// replacing the folder icon.
		if (fileInfo.IsDir) {
			lFileImage.setImageResource(R.drawable.folder_icon);
			fileIcon.cancelRequest(lFileImage);
		} else {
			fileIcon.setIcon(fileInfo.filePath, lFileImage,fileInfo.ModifiedDate);
		}
	}
}
