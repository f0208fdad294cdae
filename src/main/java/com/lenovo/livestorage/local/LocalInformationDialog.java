/*
 * Builds its content in onCreate from the LocalFileInfo given at construction: it inflates the
 * layout, fills each field with LocalUtil.setText, and adds a single confirm button.
 */
package com.lenovo.livestorage.local;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.FormatUtil;

/**
 * Shows the details of a file on the phone: where it is, its size (a folder's number of entries),
 * when it was changed and whether it can be read, written and is hidden.
 */
public class LocalInformationDialog extends AlertDialog {
	private final LocalFileInfo mFileInfo;
	private final Context mContext;

	public LocalInformationDialog(Context context, LocalFileInfo f, LocalFileIconHelper iconHelper) {
		super(context);
		mContext = context;
		mFileInfo = f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.information_dialog, null);
		setTitle(mFileInfo.fileName);
		// A folder always gets the folder icon; any other file gets the resource FormatUtil picks
		// from its file name.
		setIcon(mFileInfo.IsDir ? R.drawable.folder_icon : FormatUtil.getResIdByFileType(mFileInfo.fileName));
		LocalUtil.setText(view, R.id.information_location, mFileInfo.filePath);
		// A folder shows its Count directly followed by the unit string, with no space added: a
		// Count of 12 gives "12" plus the unit. A file shows fileSize formatted by convertStorage.
		LocalUtil.setText(view, R.id.information_size, mFileInfo.IsDir
				? mFileInfo.Count + mContext.getString(R.string.common_unit_file)
				: LocalUtil.convertStorage(mFileInfo.fileSize));
		LocalUtil.setText(view, R.id.information_modified, LocalUtil.formatDateString(mContext, mFileInfo.ModifiedDate));
		LocalUtil.setText(view, R.id.information_canread, yesOrNo(mFileInfo.canRead));
		LocalUtil.setText(view, R.id.information_canwrite, yesOrNo(mFileInfo.canWrite));
		LocalUtil.setText(view, R.id.information_ishidden, yesOrNo(mFileInfo.isHidden));
		setView(view);
		// With a null listener, pressing confirm only closes the dialog.
		setButton(BUTTON_POSITIVE, mContext.getString(R.string.common_button_confirm), (OnClickListener) null);
		// setView and setButton must come before this call, since AlertDialog builds its layout
		// from them in its own onCreate.
		super.onCreate(savedInstanceState);
	}

	private String yesOrNo(boolean b) {
		return mContext.getString(b ? R.string.common_button_yes : R.string.common_button_no);
	}
}
