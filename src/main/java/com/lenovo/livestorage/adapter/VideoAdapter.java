/*
 * Specialises BaseContentAdapter for videos by giving fixed answers to three hooks: a group's row
 * count equals its file count, the media type is 2, and a video file icon is shown while loading.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

public class VideoAdapter extends BaseContentAdapter{

	public VideoAdapter(Context mContext, List<GroupInfo> groupInfoList,
			List<FileInfo> listFile, AdapterToFragmentListener listener ,int currentViewType) {
		super(mContext, groupInfoList, listFile, listener,currentViewType);
	}

	@Override
	protected int transFileNumToRowNumInGroup(int fileNumInGroup) {
		return fileNumInGroup;
	}

	@Override
	protected int getMediaType() {
		return 2;
	}

	@Override
	protected int getDefaulLoadingtIcon() {
		return R.drawable.ic_file_video_mp4;
	}
	
}
