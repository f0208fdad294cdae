/*
 * Row view for a UPnP Device. After inflation it finds its name and password labels, and initView
 * binds a device to them and sets a click listener that hands this row back to the caller.
 * initView relies on onFinishInflate having run, so the row must come from a layout that contains
 * device_name and need_pwd.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;

import org.cybergarage.upnp.Device;

public class DeviceListItem extends RelativeLayout{

	private static final String TAG = DeviceListItem.class.getSimpleName();
	private TextView mFriendlyName;
	private TextView mIsNeedPwd;
	private Device mDevice;

	public DeviceListItem(Context context) {
		super(context);
	}
	public DeviceListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public DeviceListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The lookups happen here rather than in a constructor because child views exist only once
		// inflation finishes.
		mFriendlyName = (TextView) findViewById(R.id.device_name);
		mIsNeedPwd = (TextView) findViewById(R.id.need_pwd);
	}

	public Device getDevice(){
		return mDevice;
	}
	
	/**
	 * Only writes the flag on the bound device model and redraws nothing; it does nothing before a
	 * device is bound.
	 */
	public void showCheckIcon(boolean isCheck){
		if(mDevice == null){
			return;
		}
		mDevice.isChecked = isCheck;
	}	
	
	public void initView(final Device device,final OnClickDevicesItemListener listener) {
		mDevice = device;
		// With a null device the labels keep whatever text they had, but the click listener is
		// still set.
		if (device != null) {
			mFriendlyName.setText(device.getName());
			mIsNeedPwd.setText(device.getNeedPwd() ? R.string.selectpage_password_need: R.string.selectpage_password_notneed);
			
			LogUtil.d(TAG, " name : " + device.getName() + " BackupPath : " + device.getBackupPath() +" need pwd : "+ device.getNeedPwd());
		}
		setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickItem(DeviceListItem.this);
				}
			}
		});
	}

	public interface OnClickDevicesItemListener {
		void onClickItem(DeviceListItem item);
	}
	
}
