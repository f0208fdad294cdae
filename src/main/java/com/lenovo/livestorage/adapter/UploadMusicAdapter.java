/*
 * Lists audio tracks offered for upload, each row showing an icon, title, duration, file modified
 * time and a check box. Selection is held in each AudioInfo's checked flag, and getSelectAudioInfo
 * gathers the flagged entries in list order. Check changes reach the fragment's listener only as
 * the new boolean, with no item identity. setSelectedAll redraws every row through
 * notifyDataSetChanged.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.fragment.SelectUploadMusicFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadMusicAdapter extends BaseAdapter {
	/**
	 * setAudios replaces this reference, so the flags being toggled belong to the caller's own
	 * AudioInfo objects.
	 */
	private List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
	private Context mContext;
	private FileIconHandler handler;
	private SelectUploadMusicFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;

	public UploadMusicAdapter(Context context) {
		mContext = context;
		handler = FileIconHandler.getInstance(mContext);
	}

	public void setAudios(List<AudioInfo> audioInfos) {
		this.audioInfos = audioInfos;
	}

	public void setOnCheckBoxChangedListener(SelectUploadMusicFilesFragment.MyCheckBoxChangedListener listener) {
		checkBoxChangedListener = listener;
	}

	/**
	 * Builds a new list on each call holding the same AudioInfo objects, logging each checked
	 * name; if nothing is checked it returns an empty list.
	 */
	public List<AudioInfo> getSelectAudioInfo() {
		LogUtil.d("SELECT", "music.getSelectAudioInfo()...");
		List<AudioInfo> selectAudioInfos = new ArrayList<AudioInfo>();
		for (AudioInfo audioInfo : audioInfos) {
			if (audioInfo.isChecked()) {
				LogUtil.d("SELECT", "music.getSelectAudioInfo()... fileName = "
						+ audioInfo.getFileName() + " isChecked");
				selectAudioInfos.add(audioInfo);
			}
		}
		return selectAudioInfos;
	}

	/**
	 * One listener call covers the whole batch; notifyDataSetChanged then rebinds rows so visible
	 * boxes show the new flags.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (AudioInfo audioInfo : audioInfos) {
			audioInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stops at the first unchecked track; an empty list yields true.
	 */
	public boolean isCheckedAll() {
		for (AudioInfo audioInfo : audioInfos) {
			if (!audioInfo.isChecked()) {
				return false;
			}
		}
		return true;
	}

	public int getCount() {
		return audioInfos.size();
	}

	public AudioInfo getItem(int arg0) {
		return audioInfos.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_music_adapter, parent, false);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.upload_music_image);
		// The icon lookup gets the track's path together with its file id and album id.
		handler.setFileIcon(getItem(position).getFilePath(), getItem(position)
				.getFileId(), getItem(position).getAlbumId(), image,0);
		TextView fileName = (TextView) convertView
				.findViewById(R.id.upload_music_fileName);
		fileName.setText(getItem(position).getFileName());
		TextView duration = (TextView) convertView
				.findViewById(R.id.upload_music_duration);
		duration.setText(FormatUtil.getDurationString(getItem(position)
				.getDuration()));

		TextView createTime = (TextView) convertView
				.findViewById(R.id.upload_music_createtime);
		// The time comes from the file system, not from AudioInfo. A missing path or a directory
		// gets empty text, which also clears text left over from a recycled row.
		File file = new File(getItem(position).getFilePath());
		if (file.exists() && file.isFile()) {
			long lastModified = file.lastModified();
			createTime.setText(FormatUtil.getTimeString(lastModified));
		} else {
			createTime.setText("");
		}
		final CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.upload_music_checkbox);
		// Reset on each bind, since rows are recycled.
		checkBox.setChecked(getItem(position).isChecked());
		// Flips the model flag read at click time; the CheckBox toggles its own display on click,
		// so the two stay in step.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = getItem(position).isChecked();
				LogUtil.d("SELECT", "music.onClick()...fileName = "
						+ getItem(position).getFileName() + " isChecked = "
						+ isChecked);
				getItem(position).setChecked(!isChecked);
				if (checkBoxChangedListener != null) {
					checkBoxChangedListener
							.onCheckBoxChangerListener(!isChecked);
				}
			}
		});
		return convertView;
	}
}
