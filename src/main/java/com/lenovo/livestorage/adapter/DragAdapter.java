/*
 * Backs a draggable grid of clients on the home screen. During a drag the cell at hidePosition is
 * hidden while swapView moves its client through the shared list, and showHideView reveals it
 * again. Tapping a client opens the all-files tab when its id is the server's UUID and its
 * back-message page otherwise. Unread counts are kept in a map keyed by client id.
 */
package com.lenovo.livestorage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.view.RecentItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DragAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ClientInfo> clientList;
	private HomeActivity context;
	private int hidePosition = -1;
	private Map<String, Integer> mUnReadCount;
	/**
	 * Read once in the constructor, so a later change to the application's server info is not seen
	 * here.
	 */
	private ServerInfo mServerInfo;
	public DragAdapter(HomeActivity context, List<ClientInfo> clientList) {

		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.clientList = clientList;
		mUnReadCount = new HashMap<String, Integer>();
		mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
	}

	@Override
	public int getCount() {
		return clientList.size();
	}

	@Override
	public ClientInfo getItem(int position) {
		return clientList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecentItemView itemView;
		if (convertView == null) {
			// The layout root must be a RecentItemView, since both branches cast to it.
			convertView = this.inflater.inflate(R.layout.recent_home_item, null);
			itemView = (RecentItemView) convertView;
		} else {
			itemView = (RecentItemView) convertView;
		}
		ClientInfo data = getItem(position);
		itemView.setTag(data);
		itemView.initView(data, null);

		// Visibility is set on every bind because recycled views keep the state of their previous
		// position.
		if (position != hidePosition) {
			convertView.setVisibility(View.VISIBLE);
		} else {
			convertView.setVisibility(View.GONE);
		}
		// A client with no entry in the map gets null here.
		Integer unRead = mUnReadCount.get(data.id);
		itemView.setUnreadCount(unRead);
		return convertView;
	}

	public void hideView(int pos) {

		hidePosition = pos;
		notifyDataSetChanged();
	}
	



	public void showHideView() {
		hidePosition = -1;
		notifyDataSetChanged();
	}

	public void removeView(int pos) {
		clientList.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * 返回设备列表
	 * 
	 * @return
	 */
	public List<ClientInfo> getClientList() {
		return clientList;
	}

	public void swapView(int draggedPos, int destPos) {
		// Inserts the client at the target before removing the original, offsetting indexes for
		// the shift. For [A,B,C,D], moving 1 to 3 adds B at 4 then removes index 1, giving
		// [A,C,D,B]; moving 3 to 1 adds D at 1 then removes index 4, giving [A,D,B,C]. Equal
		// positions leave the list as it is.
		if (draggedPos < destPos) {
			clientList.add(destPos + 1, getItem(draggedPos));
			clientList.remove(draggedPos);
		} else if (draggedPos > destPos) {
			clientList.add(destPos, getItem(draggedPos));
			clientList.remove(draggedPos + 1);
		}

		// The moved client stays hidden at its new place while the drag goes on.
		hidePosition = destPos;
		notifyDataSetChanged();
	}

	public void onClickClient(int position) {
		ClientInfo client = clientList.get(position);
		if (client != null && client.id != null) {
			if (context == null)
				return;
			// 对应home目录
			if (client.id.equals(mServerInfo.serverUUID)) {
				context.setChecked(R.id.all_files);
			} else { // 对应back目录
				context.goMyBackMessageFragment(client.id, client, 2);
			}
		}
	}

	public void setUnReadCount(Map<String, Integer> unReadCount) {
		// Copies the given entries, so later changes to the caller's map show only after another
		// call.
		mUnReadCount.clear();
		mUnReadCount.putAll(unReadCount);
		notifyDataSetChanged();
	}
}
