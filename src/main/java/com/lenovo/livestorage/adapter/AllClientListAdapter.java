/*
 * Lists clients in rows that show a type icon, the client name and a file count. The count is the
 * client's own total plus one when the current client has its private space open and the row is
 * that client or one listed in its attached private spaces. The current client is read from the
 * application singleton on every bind.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.ClientInfo;

import java.util.List;

public class AllClientListAdapter extends BaseAdapter {
	public List<ClientInfo> repClientsInfo;
	private Context mContext;
	/**
	 * Picked by type: type 1 uses the first icon, 2 the second and any other value the third.
	 */
	private int[] ids = {R.drawable.client_type_android,R.drawable.client_type_iphone,R.drawable.client_type_pc}; 

	public AllClientListAdapter(Context p_Context, List<ClientInfo> p_repClientsInfo) {
		mContext = p_Context;
		repClientsInfo = p_repClientsInfo;
	}

    @Override
	public int getCount() {
		return repClientsInfo.size();
	}
    
	@Override
	public Object getItem(int position) {
		return repClientsInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllClientViewHolder mAllClientViewHolder = null;
		ClientInfo clientInfo = repClientsInfo.get(position);
		// Inflates afresh when the recycled view carries no holder tag, so only views built here
		// are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.recent_upload_item, null);
			mAllClientViewHolder = new AllClientViewHolder();
			mAllClientViewHolder.photo = (ImageView) convertView
					.findViewById(R.id.iv_music_item_group_icon);
			mAllClientViewHolder.name = (TextView) convertView
					.findViewById(R.id.file_name);
			mAllClientViewHolder.count = (TextView) convertView
					.findViewById(R.id.last_modify);
			convertView.setTag(mAllClientViewHolder);
		} else {
			mAllClientViewHolder = (AllClientViewHolder) convertView.getTag();
		}
		if (clientInfo != null) {
			if(clientInfo.clientType == 1){
				mAllClientViewHolder.photo.setImageResource(ids[0]);
			}else if(clientInfo.clientType == 2){
				mAllClientViewHolder.photo.setImageResource(ids[1]);
			}else{
				mAllClientViewHolder.photo.setImageResource(ids[2]);
			}
			mAllClientViewHolder.name.setText(clientInfo.clientName);
			int clientFileTotal = clientInfo.clientFileTotal;
			ClientInfo currClientInfo = LiveStorageApplication.getInstance().getClientInfo();
			if(currClientInfo != null){
				String[] privateSpaceAttached = currClientInfo.privateSpaceAttached;
				// The extra file is counted only when the current client's id is non-null and
				// privateSpaceOpened equals 1.
				if (currClientInfo.id != null && currClientInfo.privateSpaceOpened == 1) {
					if(currClientInfo.id.equals(clientInfo.id)){
						clientFileTotal += 1;
					}else{
						if(privateSpaceAttached != null && privateSpaceAttached.length > 0){
							// Stops at the first match, so at most one is added even with
							// duplicate ids; a total of 5 with a matching id shows 6 followed by
							// the unit string.
							for(String string : privateSpaceAttached){
								if(string != null && string.equals(clientInfo.id)){
									clientFileTotal += 1;
									break;
								}
							}
						}
					}
				}
			}
			mAllClientViewHolder.count.setText(clientFileTotal  +  mContext.getResources().getString(R.string.common_unit_file));
			// Keeps the bound ClientInfo on the icon view so handlers can read it back from the
			// view.
			mAllClientViewHolder.photo.setTag(clientInfo);
		}
		return convertView;
	}

	class AllClientViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView count;
	}

}
