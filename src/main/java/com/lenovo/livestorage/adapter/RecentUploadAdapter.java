/*
 * Feeds a list view with one row per ClientInfo, showing its name, a device icon chosen by
 * clientType, and its file total followed by a localized unit. Rows are inflated from
 * recent_upload_item and reused through a holder stored in the view's tag. An edit mode, switched
 * by setEdit, shows a checkbox on each row, and each checkbox's state comes from a shared set of
 * selected positions. addOrRemoveSelected, allSelect and cancelAllSelect change that set and
 * redraw the list, and getSelectedClientInfos maps it back to items. The selection is kept by
 * index, so refreshData and clear leave it as it is.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecentUploadAdapter extends BaseAdapter{
	private static final String TAG = RecentUploadAdapter.class.getSimpleName();

	private LayoutInflater mInflater = null;
	/**
	 * Held by reference, not copied, so clear() empties the caller's own list.
	 */
	private List<ClientInfo> clientInfos = null;
	private Context context = null;
	private Map<String, Integer> unReadCountCache = null;
	private ClientInfo clientInfo = null;
	private String serviceUUID = null;
	private boolean isEdit = false;
	/**
	 * Positions of checked rows; getView reads it to pick the checkbox drawable, and it is emptied
	 * whenever edit mode is turned off.
	 */
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();

	public RecentUploadAdapter(Context context, List<ClientInfo> ClientInfos,RecentUpLoadFileDao mRecentUpLoadFileDao) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.clientInfos = ClientInfos;
		unReadCountCache = new HashMap<String, Integer>();
		this.serviceUUID = NetUtils.getServiceUUID();
	}

	public void refreshData(List<ClientInfo> ClientInfos) {
		this.clientInfos = ClientInfos;
		this.notifyDataSetChanged();
	}

	public void clear(){
		if(clientInfos!=null){
			clientInfos.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return clientInfos.size();
	}

	@Override
	public ClientInfo getItem(int position) {
		return clientInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentVisitViewHoler photoViewHoler = null;

		// A recycled view is reused only if it is a RelativeLayout, and its tag is then cast
		// straight to the holder; anything else gets a fresh inflation.
		if (convertView != null && convertView instanceof RelativeLayout) {
			photoViewHoler = (RecentVisitViewHoler) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.recent_upload_item, parent, false);
			photoViewHoler = new RecentVisitViewHoler();
			photoViewHoler.mIcon = (ImageView) convertView.findViewById(R.id.iv_music_item_group_icon);
			photoViewHoler.mCheckBox = (ImageView) convertView.findViewById(R.id.file_checkbox);
			photoViewHoler.mFileName = (TextView) convertView.findViewById(R.id.file_name);
			photoViewHoler.mFileNum = (TextView) convertView.findViewById(R.id.last_modify);
			photoViewHoler.mUnReadCount = (TextView) convertView.findViewById(R.id.new_add_count);
			// The unread badge starts hidden and getView never shows it; only setUnReadCount
			// changes its visibility.
			photoViewHoler.mUnReadCount.setVisibility(View.GONE);
			convertView.setTag(photoViewHoler);
		}
		ClientInfo clientInfo = getItem(position);
		if (clientInfo != null) {
			//choose or not
			if (isEdit) {
				photoViewHoler.mCheckBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				photoViewHoler.mCheckBox.setImageResource(mSelectedSet.contains(position) ? R.drawable.checkbox_pressed : R.drawable.checkbox_dischecked);
			} else {
				photoViewHoler.mCheckBox.setVisibility(View.GONE);
				photoViewHoler.mCheckBox.setTag(clientInfo);
			}
			//client name
			photoViewHoler.mFileName.setText(clientInfo.clientName);

			// 1 = Android, 2 = iPhone, anything else = PC
			int clientType = clientInfo.clientType;
			if(clientType==1){
				photoViewHoler.mIcon.setImageResource(R.drawable.client_type_android);
			}else if(clientType==2){
				photoViewHoler.mIcon.setImageResource(R.drawable.client_type_iphone);
			}else {
				photoViewHoler.mIcon.setImageResource(R.drawable.client_type_pc);
			}

			//file total num
			photoViewHoler.mFileNum.setText(clientInfo.clientFileTotal + context.getResources().getString(R.string.common_unit_file));
		}
		return convertView;
	}
	

	/**
	 * Shows the badge only for positive counts and caps the text: 42 shows "42", 1500 shows
	 * "999+", and 0 or a negative count hides it.
	 */
	protected void setUnReadCount(TextView unRead,int unReadCount){
		if(unReadCount > 0){
			unRead.setVisibility(View.VISIBLE);
			if(unReadCount > 999){
				unRead.setText("999+");
			}else{
				unRead.setText(unReadCount+"");
			}
		}else{
			unRead.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaving edit mode drops every selection before redrawing, so re-entering starts with no rows
	 * checked.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		if (!this.isEdit)
			clearSelected();
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	static class RecentVisitViewHoler {
		public ImageView mCheckBox;
		public ImageView mIcon;
		public TextView mFileName;
		public TextView mFileNum;
		public TextView mUnReadCount;
	}

	/**
	 * Toggles one position: remove returns false when the position was absent, and then it is
	 * added, so tapping row 3 twice leaves the set as before.
	 */
	public void addOrRemoveSelected(int position) {
		if (!getSelectedSet().remove(position)) {
			getSelectedSet().add(position);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the set without notifying the list; cancelAllSelect does the same and also redraws.
	 */
	public void clearSelected() {
		getSelectedSet().clear();
	}
	/**
	 * Selects every position, optionally leaving out row 0: with 4 rows, false gives {1, 2, 3} and
	 * true gives {0, 1, 2, 3}.
	 */
	public void allSelect(boolean isChooseFirst) {
		clearSelected();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// the first item is skipped unless isChooseFirst
			if(!(!isChooseFirst && i==0))
				getSelectedSet().add(i);
		}
		notifyDataSetChanged();
	}
	
	public void cancelAllSelect() {
		clearSelected();
		notifyDataSetChanged();
	}
	
	public HashSet<Integer> getSelectedSet() {
		return mSelectedSet;
	}
	
	/**
	 * Maps each selected position to its item through getItem; the result follows the HashSet's
	 * iteration order, not necessarily list order.
	 */
	public List<ClientInfo> getSelectedClientInfos() {
		List<ClientInfo> selectedClientInfos = new ArrayList<ClientInfo>();
		Iterator<Integer> iterator = getSelectedSet().iterator();
		while (iterator.hasNext()) {
			selectedClientInfos.add(getItem(iterator.next()));
		}
		return selectedClientInfos;
	}
}
