/*
 * Feeds a list of ClientInfo rows to a drag-reorderable list, drawing each as a RecentItemView
 * whose clicks open a message fragment on the owning HomeActivity. A drag calls exchange, which
 * moves one entry within the caller's own list and records its new index. getView then hides the
 * row at that index until showDropItem(true) is called, so the dragged item shows as a gap.
 */
package com.lenovo.livestorage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.view.RecentItemView;

import java.util.List;

public class DragViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private HomeActivity context;
	/**
	 * Set by exchange, and nothing here resets it, so after the first exchange only ShowItem
	 * decides whether the row at holdPostion is hidden.
	 */
	private boolean isChanged;
	private List<ClientInfo> mClientInfos;
	private int holdPostion;
	private RecentUpLoadFileDao instance;

	public DragViewAdapter(HomeActivity context, List<ClientInfo> clientInfos) {
		this.context = context;
		instance = RecentUpLoadFileDao.getInstance(context);
		mClientInfos = clientInfos;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mClientInfos == null ? 0 : mClientInfos.size();
	}

	@Override
	public ClientInfo getItem(int position) {
		return mClientInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecentItemView itemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recent_home_item, null);
			// The layout's root must be a RecentItemView, or this cast throws.
			itemView = (RecentItemView) convertView;
		} else {
			itemView = (RecentItemView) convertView;
		}
		ClientInfo info = getItem(position);
		itemView.initView(info, listener);
		itemView.setTag( info.id);
		// Reset first, because a recycled view may still be invisible from an earlier drop
		// position.
		convertView.setVisibility(View.VISIBLE);
		if (isChanged &&( holdPostion == position )) {
			if (!ShowItem) {
				convertView.setVisibility(View.INVISIBLE);
			}
		}
			

		return convertView;
	}

	private boolean ShowItem = false;
	protected RecentItemView.OnClickRecentItemViewListener listener = new RecentItemView.OnClickRecentItemViewListener() {

		@Override
		public void onClickItemView(ClientInfo clientInfo) {
			if (clientInfo == null || clientInfo.id == null || context == null)
				return;
			context.goMyBackMessageFragment(clientInfo.id, clientInfo, 2);
		}

		@Override
		public void onClickItemView(RecentFileInfo mRecentFileInfo) {
			
		}
	};

	public void exchange(int startPostion, int endPostion) {
		System.out.println(startPostion + "--" + endPostion);
		holdPostion = endPostion;
		ClientInfo clientInfo = getItem(startPostion);
		System.out.println(startPostion + "========" + endPostion);
		LogUtil.d("ON", "startPostion ==== "+startPostion);
		LogUtil.d("ON", "endPosition ==== "+endPostion);
		// Insert-then-remove accounts for shifted indices. For [A,B,C,D], moving 0 to 2 inserts A
		// at 3, giving [A,B,C,A,D], then removes index 0 to leave [B,C,A,D]. Moving 3 to 1 inserts
		// D at 1 and removes the old copy, now at 4, giving [A,D,B,C].
		if (startPostion < endPostion) {
			mClientInfos.add(endPostion + 1, clientInfo);
			mClientInfos.remove(startPostion);
		} else {
			mClientInfos.add(endPostion, clientInfo);
			mClientInfos.remove(startPostion + 1);
		}

		isChanged = true;

		notifyDataSetChanged();
	}

	public void showDropItem(boolean showItem) {
		ShowItem = showItem;

	}
}
