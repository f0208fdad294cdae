/*
 * Specializes the shared content adapter for audio: it reports media type 1, keeps a group's row
 * count equal to its file count, uses a music file icon while loading and shows the artist as the
 * third line, falling back to the unknown-singer hint when the artist is null or empty.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

public class AudioAdapter extends BaseContentAdapter {

	public AudioAdapter(Context mContext, List<GroupInfo> groupInfoList,
			List<FileInfo> fileInfoList,
			AdapterToFragmentListener mInteractionListener, int sortType) {
		super(mContext, groupInfoList, fileInfoList, mInteractionListener, sortType);
	}

	protected int getMediaType() {
		return 1;
	}

	protected int transFileNumToRowNumInGroup(int fileNumInGroup) {
		return fileNumInGroup;
	}

	@Override
	protected int getDefaulLoadingtIcon() {
		return R.drawable.ic_file_music_mp3;
	}

	@Override
	protected void showThirdTV(TextView fileThirdTV, FileInfo imageItem) {
		 fileThirdTV.setText(TextUtils.isEmpty(imageItem.artist)?unknown_singer_hint:imageItem.artist);
	}
}
