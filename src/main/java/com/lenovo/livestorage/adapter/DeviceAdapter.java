/*
 * Adapts a list of UPnP devices into DeviceListItem rows, each bound to its device and one shared
 * click listener. The list is held by reference: clearData empties the caller's list in place,
 * while refreshData swaps in a new list; both redraw the rows.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.CollectionUtils;
import com.lenovo.livestorage.view.DeviceListItem;

import java.util.List;

import org.cybergarage.upnp.Device;

public class DeviceAdapter extends BaseAdapter {
	private static final String TAG = DeviceAdapter.class.getSimpleName();
	private List<Device> devices;
	private LayoutInflater mInflater;
	private Context mContext;
	private DeviceListItem.OnClickDevicesItemListener mListener;

	public DeviceAdapter(Context context, List<Device> devices,
			DeviceListItem.OnClickDevicesItemListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.devices = devices;
		mListener = listener;
	}

	public List<Device> getDevices() {
		return devices;
	}

	public void refreshData(List<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	/**
	 * Resets every device's isChecked flag and logs it, but does not call notifyDataSetChanged, so
	 * the rows show the change only when the adapter is next refreshed.
	 */
	public void clearCheckFlag() {
		if (!CollectionUtils.isNullOrEmpty(devices)) {
			for (Device device : devices) {
				device.isChecked = false;
				LogUtil.d(TAG,device.getName() +  " --------- device.isChecked : " + device.isChecked);
			}
		}
	}

	public void clearData() {
		devices.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Device getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceListItem deviceItem;
		// Reuses a recycled view only when it is a DeviceListItem; otherwise inflates one using
		// parent for layout params without attaching it.
		if (convertView != null
				&& convertView instanceof DeviceListItem) {
			deviceItem = (DeviceListItem) convertView;
		} else {
			deviceItem = (DeviceListItem) mInflater.inflate(
					R.layout.device_list_item, parent, false);
		}
		Device device = getItem(position);
		deviceItem.initView(device, mListener);
		return deviceItem;
	}
}
