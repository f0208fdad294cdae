/*
 * Specializes the shared content adapter for documents: it reports media type 3, keeps a group's
 * row count equal to its file count and uses a text-file icon while loading.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.util.FormatUtil;

import java.util.List;

public class DocumentAdapter extends BaseContentAdapter {

	public DocumentAdapter(Context mContext, List<GroupInfo> groupInfoList,
			List<FileInfo> fileInfoList,
            AdapterToFragmentListener mInteractionListener, int sortType) {
		super(mContext, groupInfoList, fileInfoList, mInteractionListener, sortType);
	}


	protected int getMediaType() {
		return 3;
	}

	protected int transFileNumToRowNumInGroup(int fileNumInGroup) {
		return fileNumInGroup;
	}

	@Override
	protected int getDefaulLoadingtIcon() {
		return R.drawable.ic_file_doc_txt;
	}

    //显示图标
    @Override
    protected void showFileViewIcon(FileInfo fileInfo,ImageView icon,int position){
        // The icon depends only on the file name through getIcon, and position is ignored.
        icon.setImageResource(getIcon(fileInfo.fileName));
    }
	@Override
	protected void showThirdTV(TextView fileThirdTV, FileInfo imageItem) {
		// Shows the upload time formatted with DATE_FORMAT_STR1; a negative time such as -1 shows
		// the fixed text 1970.01.01 instead, while 0 is still formatted.
		fileThirdTV.setText(imageItem.uploadTime>-1?String.valueOf(FormatUtil.getDateString(imageItem.uploadTime,FormatUtil.DATE_FORMAT_STR1)):"1970.01.01");
	}
}
