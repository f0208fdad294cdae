/*
 * Lists completed load tasks held by LoadManager, one row per task with icon, name, completion
 * time and size. getView reuses rows through LoadItemViewHolder. A new row has its annotated
 * fields bound by xUtils ViewUtils.inject and is tagged with its holder. A recycled row's holder
 * is given the new task and redrawn.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyDownLoadAdapter extends BaseAdapter {

	private static final String TAG = MyDownLoadAdapter.class.getSimpleName();

	private LoadManager loadManager;

	private Context context;

	private LayoutInflater mInflater;

	public MyDownLoadAdapter(Context context, LoadManager loadManager) {
		this.context = context;
		this.loadManager = loadManager;
		mInflater = LayoutInflater.from(context);
	    handler = FileIconHandler.getInstance(context);
	}

	private FileIconHandler handler;

	/**
	 * Non-static so refresh can use the adapter's context and icon handler.
	 */
	public class LoadItemViewHolder {

		@ViewInject(R.id.file_name)
		TextView mFileName;
		@ViewInject(R.id.file_message)
		TextView mFileMessage;
		@ViewInject(R.id.last_modify)
		TextView time;
		@ViewInject(R.id.iv_item_group_icon)
		ImageView mIcon;
		private LoadTaskInfo loadInfo;

		public LoadItemViewHolder(LoadTaskInfo loadInfo) {
			this.loadInfo = loadInfo;
		}

		public void update(LoadTaskInfo loadInfo) {
			this.loadInfo = loadInfo;
			refresh();
		}

		public void refresh() {
			// The type icon from the file name is set first as a default, before the handler call,
			// which receives the path and the same ImageView.
			int id = FormatUtil.getResIdByFileType(loadInfo.getFileName());
			mIcon.setImageResource(id);
			handler.setFileIcon(loadInfo.getFilePath(), 0L, 0L, mIcon, 0);
			mFileName.setText(loadInfo.getFileName());
			time.setText(Util.formatDateString(context,
					loadInfo.getTaskCompleteTime()));
			mFileMessage.setText(Util.convertStorage(loadInfo.getFileLength()));
		}
	}

	@Override
	public int getCount() {
		// A null manager gives zero rows, so getView, which does not check for null, is not asked
		// for any row.
		return loadManager == null ? 0 : loadManager
				.getLoadCompleteInfoListCount();
	}

	@Override
	public LoadTaskInfo getItem(int i) {
		return loadManager.getLoadCompleteInfoList(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoadItemViewHolder holder = null;
		LoadTaskInfo loadInfo = loadManager.getLoadCompleteInfoList(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_down_load_item, null);
			holder = new LoadItemViewHolder(loadInfo);
			// Injection must come before refresh, which uses the bound views.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh();
		} else {
			// Relies on every view this adapter inflated carrying its holder as its tag.
			holder = (LoadItemViewHolder) convertView.getTag();
			holder.update(loadInfo);
		}

		return convertView;
	}
}
