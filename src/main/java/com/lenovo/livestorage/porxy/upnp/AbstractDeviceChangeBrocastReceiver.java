package com.lenovo.livestorage.porxy.upnp;

import android.content.BroadcastReceiver;

import com.lenovo.livestorage.porxy.IDeviceChangeListener;

/**
 * Receiver of the device list broadcasts; hands each change on to its listener.
 */
public abstract class AbstractDeviceChangeBrocastReceiver extends BroadcastReceiver {

	protected IDeviceChangeListener mListener;

	public void setListener(IDeviceChangeListener listener) {
		mListener = listener;
	}
}
