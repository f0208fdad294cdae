/*
 * Fills list rows for a folder listing of local files picked for upload, each row with an icon,
 * name, size or entry count, modified time for files, and a check box. Checked state lives on each
 * FileRootInfo in the shared list, so getFileRoots and the rows see the same flags. Check changes
 * go to the fragment's listener with the file's absolute path. Tapping an unchecked directory row
 * asks that listener to open the folder instead of checking it.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.fragment.SelectUploadFileDetailFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileDetailAdapter extends BaseAdapter {
	/**
	 * setFileRoots replaces this reference rather than copying, so the caller and the adapter
	 * share one list and its check flags.
	 */
	private List<FileRootInfo> fileRoots = new ArrayList<FileRootInfo>();
	private Context mContext;
	private SelectUploadFileDetailFragment.MyCheckBoxChangedListener checkBoxChangedListener;
	private FileIconHandler handler;

	public UploadFileDetailAdapter(Context context) {
		mContext = context;
		handler = FileIconHandler.getInstance(mContext);
	}

	public void setFileRoots(List<FileRootInfo> fileRoots) {
		this.fileRoots = fileRoots;
	}

	public List<FileRootInfo> getFileRoots() {
		return this.fileRoots;
	}

	public void setOnCheckBoxChangedListener(
			SelectUploadFileDetailFragment.MyCheckBoxChangedListener listener) {
		checkBoxChangedListener = listener;
	}

	/**
	 * Every flag is set first, then the listener gets a single call with an empty path for the
	 * whole batch rather than one call per file.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (FileRootInfo fielRootInfo : fileRoots) {
			fielRootInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener("", isChecked);
		}
	}

	/**
	 * Returns at the first unchecked entry; an empty list counts as all checked and yields true.
	 */
	public boolean isCheckedAll() {
		for (FileRootInfo fielRootInfo : fileRoots) {
			if (!fielRootInfo.isChecked()) {
				return false;
			}
		}
		return true;
	}

	public int getCount() {
		return fileRoots.size();
	}

	public FileRootInfo getItem(int arg0) {
		return fileRoots.get(arg0);
	}

	/**
	 * The position doubles as the row id.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every field below must be reset from the current item
		// on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_music_adapter, parent, false);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.upload_music_image);
		// The icon handler gets only the absolute path here, with both numeric arguments left at
		// zero, unlike the music adapter, which passes real ids.
		handler.setFileIcon(getItem(position).getFile()
				.getAbsolutePath(), 0L, 0L, image,0);
		TextView fileName = (TextView) convertView
				.findViewById(R.id.upload_music_fileName);
		String name = getItem(position).getName();

		fileName.setText(name);
		TextView size = (TextView) convertView
				.findViewById(R.id.upload_music_duration);
		// Directories show an entry count and files show a byte size; see getFileSizeString.
		size.setText(getFileSizeString(getItem(position).getFile()));

		TextView createTime = (TextView) convertView
				.findViewById(R.id.upload_music_createtime);
		// INVISIBLE rather than GONE keeps the time column's space, so directory rows line up with
		// file rows.
		if (getItem(position).getFile().isDirectory()) {
			createTime.setVisibility(View.INVISIBLE);
		} else {
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(FormatUtil.getTimeString(getItem(position)
					.getFile().lastModified()));
		}
		final CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.upload_music_checkbox);
		// Set from the model on every bind, because a recycled row would otherwise keep the
		// previous item's tick.
		checkBox.setChecked(getItem(position).isChecked());
		// The handler is reattached on each bind so the captured position matches this row. It
		// flips the model flag, while the CheckBox toggles its own display.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = getItem(position).isChecked();
				getItem(position).setChecked(!isChecked);
				if (checkBoxChangedListener != null) {
					checkBoxChangedListener.onCheckBoxChangerListener(
							getItem(position).getFile().getAbsolutePath(),
							!isChecked);
				}
			}
		});
		// Row tap: a checked row of any kind becomes unchecked; an unchecked directory is opened
		// through onDircetoryClickListener and stays unchecked; an unchecked regular file becomes
		// checked. A path that is neither a directory nor a file changes nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = getItem(position).isChecked();
				if (isChecked) {
					getItem(position).setChecked(false);
					if (checkBoxChangedListener != null) {
						checkBoxChangedListener
								.onCheckBoxChangerListener(getItem(position)
										.getFile().getAbsolutePath(), false);
					}
				} else {
					File file = getItem(position).getFile();
					if (file.isDirectory()) {
						if (checkBoxChangedListener != null) {
							checkBoxChangedListener
									.onDircetoryClickListener(file
											.getAbsolutePath());
						}
					} else if (file.isFile()) {
						getItem(position).setChecked(true);
						if (checkBoxChangedListener != null) {
							checkBoxChangedListener.onCheckBoxChangerListener(
									getItem(position).getFile()
											.getAbsolutePath(), true);
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * For a directory of 5 entries, 2 of them starting with ".", the text is "3" followed by the
	 * unit string. A file's length goes through Formatter.formatFileSize.
	 */
	private String getFileSizeString(File file) {
		String fileSize = "";
		if (file.isDirectory()) {
			int count = 0;
			File[] files = file.listFiles();
			// listFiles() returns null when the directory cannot be read
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (!files[i].getName().startsWith(".")) {
						count++;
					}
				}
			}
			fileSize = count + mContext.getString(R.string.common_unit_file);
		} else {
			long size = file.length();
			fileSize = Formatter.formatFileSize(mContext, size);
		}
		return fileSize;
	}
}
