/*
 * AllShareProxy reaches screens only through the three action strings below. It calls the static
 * send methods, and a screen calls registerListener on its own factory instance, which receives
 * them through one DMSDeviceChangeBrocastReceiver. unRegisterListener releases that receiver; a
 * later registerListener sets up a fresh one.
 */
package com.lenovo.livestorage.porxy.upnp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lenovo.livestorage.porxy.IDeviceChangeListener;

/**
 * Sends the DMS device list broadcasts and registers the receiver that hands them to a listener.
 */
public class DMSDeviceBrocastFactory extends AbstractDeviceBrocastFactory {

	/**
	 * These are the actions the receiver filter matches. REMOVE_EXTRA_FLAG names the boolean extra
	 * of a remove broadcast, which is true when the removed device was the selected one.
	 */
	public static final String ADD_DEVICES = "com.example.allshare.add_dms_device";
	public static final String REMOVE_DEVICES = "com.example.allshare.remove_dms_device";
	public static final String CLEAR_DEVICES = "com.example.allshare.clear_dms_device";
	public static final String REMOVE_EXTRA_FLAG = "com.example.allshare.remove_dms_extra_flag";

	public DMSDeviceBrocastFactory(Context context) {
		super(context);
	}

	/**
	 * The receiver is registered once; a later call only changes the listener.
	 */
	@Override
	public void registerListener(IDeviceChangeListener listener) {
		if (mReceiver == null) {
			mReceiver = new DMSDeviceChangeBrocastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ADD_DEVICES);
			filter.addAction(REMOVE_DEVICES);
			filter.addAction(CLEAR_DEVICES);
			// From TIRAMISU on, a receiver can state whether it is exported; RECEIVER_NOT_EXPORTED
			// keeps broadcasts from other apps out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mReceiver, filter);
			}
			log.d("registerListener: receiver registered");
		}
		mReceiver.setListener(listener);
	}

	@Override
	public void unRegisterListener() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Setting this to null lets a later registerListener register again. It also makes a
			// second unRegisterListener do nothing, instead of unregistering twice, which Android
			// rejects with an exception.
			mReceiver = null;
			log.d("unRegisterListener: receiver unregistered");
		}
	}

	public static void sendAddBrocast(Context context) {
		context.sendBroadcast(new Intent(ADD_DEVICES));
	}

	public static void sendRemoveBrocast(Context context, boolean isSelected) {
		Intent intent = new Intent(REMOVE_DEVICES);
		intent.putExtra(REMOVE_EXTRA_FLAG, isSelected);
		context.sendBroadcast(intent);
	}

	public static void sendClearBrocast(Context context) {
		context.sendBroadcast(new Intent(CLEAR_DEVICES));
	}
}
