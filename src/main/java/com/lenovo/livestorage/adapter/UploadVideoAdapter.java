/*
 * Backs a list of video rows that the user ticks for upload. The ticked state lives on each
 * VideoInfo itself, so getSelectVideoInfo, isCheckedAll and the row checkboxes all read the same
 * flags. setSelectedAll and a checkbox click change those flags and report the new state to the
 * listener from SelectUploadVideoFilesFragment. setVideo keeps the caller's list by reference, so
 * later changes to that list show up after notifyDataSetChanged.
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
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.fragment.SelectUploadVideoFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadVideoAdapter extends BaseAdapter{
	
	/**
	 * Starts empty, so getCount returns 0 before setVideo is called.
	 */
	private List<VideoInfo>videoInfos = new ArrayList<VideoInfo>();
	private Context mContext;
	/**
	 * Shared icon loader, fetched once per adapter and used in getView to fill each row's
	 * thumbnail.
	 */
	private FileIconHandler handler;
	private SelectUploadVideoFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;
	
	
	public UploadVideoAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		handler = FileIconHandler.getInstance(mContext);
	}
	
	/**
	 * Stores the given list itself, not a copy, and does not call notifyDataSetChanged, so the
	 * caller must do that to refresh the rows.
	 */
	public void setVideo(List<VideoInfo>videos){
		this.videoInfos = videos;
	}
	
	public void setOnCheckBoxChangedListener(SelectUploadVideoFilesFragment.MyCheckBoxChangedListener listener) {
		this.checkBoxChangedListener = listener;
	}
	
	/**
	 * Builds a new list of the items whose checked flag is set, in list order. When nothing is
	 * ticked it returns an empty list.
	 */
	public List<VideoInfo> getSelectVideoInfo() {
		LogUtil.d("SELECT", "video.getSelectAudioInfo()...");
		List<VideoInfo> selectVideoInfos = new ArrayList<VideoInfo>();
		for (VideoInfo videoInfo : videoInfos) {
			if (videoInfo.isChecked()) {
				LogUtil.d("SELECT", "music.getSelectAudioInfo()... fileName = " +videoInfo.getFileName() + " isChecked");
				selectVideoInfos.add(videoInfo);
			}

		}
		return selectVideoInfos;	
	}
	
	/**
	 * Sets every item's flag, then tells the listener the new state once rather than once per
	 * item. It then redraws the list so the visible checkboxes match.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (VideoInfo videoInfo : videoInfos) {
			videoInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns false at the first unticked item. An empty list yields true because the loop never
	 * runs.
	 */
	public boolean isCheckedAll() {
		for (VideoInfo videoInfo : videoInfos) {
			if (videoInfo.isChecked()==false) {
				return false;
			}
		}
		return true;
	}
	

	@Override
	public int getCount() {
		return videoInfos.size();
	}

	@Override
	public VideoInfo getItem(int position) {
		return videoInfos.get(position);
	}

	/**
	 * Uses the position as the id, so an item's id changes after setVideo or any reordering.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflates a row only when no recycled view is offered. Recycled rows keep old content, so
		// every field below must be set again on each call.
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_music_adapter, parent, false);
		}
		
		ImageView image = (ImageView) convertView.findViewById(R.id.upload_music_image);
		
		 // Fills the thumbnail from the item's path and file id.
		 handler.setFileIcon(this.getItem(position).getFilePath(), this.getItem(position).getFileId(), 0L, image, 0);
		
		
		TextView fileName = (TextView) convertView.findViewById(R.id.upload_music_fileName);
		fileName.setText(this.getItem(position).getFileName());
		
		TextView duration = (TextView) convertView.findViewById(R.id.upload_music_duration);
		duration.setText(FormatUtil.getDurationString(this.getItem(position).getDuration()));
		
		
		TextView createTime = (TextView) convertView.findViewById(R.id.upload_music_createtime);
		File file = new File(this.getItem(position).getFilePath());
		// Shows the last-modified time only when the path exists and is a regular file. Otherwise
		// it clears the text so a recycled row shows no stale time.
		if (file.exists() && file.isFile()) {
			createTime.setText(FormatUtil.getTimeString(file.lastModified()));
		} else {
			createTime.setText("");
		}
		
		
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.upload_music_checkbox);
		// Sets the box from the model before attaching the listener. The listener is replaced on
		// each bind so that a recycled box acts on its current position.
		checkBox.setChecked(this.getItem(position).isChecked());
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reads the flag before flipping it, so the listener gets the new value; for
				// example, unticked (false) is reported as true. The list is not redrawn here
				// because the CheckBox toggles its own display on click.
				boolean isChecked = UploadVideoAdapter.this.getItem(position).isChecked();
				LogUtil.d("SELECT", "video.onClick()...fileName = " + UploadVideoAdapter.this.getItem(position).getFileName() + " isChecked = " +isChecked );
				UploadVideoAdapter.this.getItem(position).setChecked(!isChecked);
				if (checkBoxChangedListener !=null) {
					checkBoxChangedListener.onCheckBoxChangerListener(isChecked == false ? true : false);
				}
			}
		});
		
		return convertView;
	}

}
