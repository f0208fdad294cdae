/*
 * Base for factories that keep a Context and a device-change receiver. Subclasses implement
 * registering and unregistering one IDeviceChangeListener.
 */
package com.lenovo.livestorage.porxy.upnp;

import android.content.Context;

import com.lenovo.livestorage.porxy.IDeviceChangeListener;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public abstract class AbstractDeviceBrocastFactory {

	protected static final CommonLog log = LogFactory.createLog(); 
	protected Context mContext;
	/**
	 * Never assigned here, so it stays null until a subclass sets it.
	 */
	protected AbstractDeviceChangeBrocastReceiver mReceiver;
	
	public AbstractDeviceBrocastFactory(Context context){
		mContext = context;
	}
	
	public abstract void registerListener(IDeviceChangeListener listener);
	public abstract void unRegisterListener();

	
	
}
