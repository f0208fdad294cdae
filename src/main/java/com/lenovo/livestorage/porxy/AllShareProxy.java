package com.lenovo.livestorage.porxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.porxy.upnp.DMSDeviceBrocastFactory;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * The app's one UPnP search: a ControlPoint finds the media servers (DMS) on the LAN, their list
 * and the selected one are kept here, and each change of the list goes out as a DMS broadcast
 * (DMSDeviceBrocastFactory). The list is kept on the main thread.
 */
public class AllShareProxy implements IDeviceOperator, IDeviceOperator.IDMSDeviceOperator {
	private static final String TAG = AllShareProxy.class.getSimpleName();
	private static final String DMS_DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";

	private static AllShareProxy instance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Device> mDMSList = new ArrayList<Device>();
	private Device mSelectedDevice;
	private volatile ControlPoint mControlPoint;

	private AllShareProxy(Context context) {
		mContext = context;
	}

	public static synchronized AllShareProxy getInstance(Context context) {
		if (instance == null) {
			instance = new AllShareProxy(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Starts a new search; the control point opens its socket off the main thread.
	 */
	public void startSearch() {
		final ControlPoint controlPoint = new ControlPoint();
		mControlPoint = controlPoint;
		controlPoint.addDeviceChangeListener(new DeviceChangeListener() {
			@Override
			public void deviceAdded(final Device device) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mControlPoint == controlPoint) {
							addDevice(device);
						}
					}
				});
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (controlPoint) {
					if (mControlPoint != controlPoint) {
						return;
					}
					boolean started = controlPoint.start();
					LogUtil.d(TAG, "startSearch()... search sent = " + started);
				}
			}
		}, "AllShareProxy-search").start();
	}

	/**
	 * Stops the search and empties the list. The selected device stays selected.
	 */
	public void exitSearch() {
		final ControlPoint controlPoint = mControlPoint;
		if (controlPoint != null) {
			mControlPoint = null;
			synchronized (controlPoint) {
				controlPoint.stop();
			}
		}
		clearDevice();
	}

	@Override
	public void addDevice(Device device) {
		if (!DMS_DEVICE_TYPE.equals(device.getDeviceType())) {
			return;
		}
		LogUtil.d(TAG, "addDevice()... " + device);
		mDMSList.add(device);
		DMSDeviceBrocastFactory.sendAddBrocast(mContext);
	}

	@Override
	public void removeDevice(Device device) {
		if (mDMSList.remove(device)) {
			boolean isSelected = device == mSelectedDevice;
			if (isSelected) {
				mSelectedDevice = null;
			}
			DMSDeviceBrocastFactory.sendRemoveBrocast(mContext, isSelected);
		}
	}

	@Override
	public void clearDevice() {
		mDMSList.clear();
		DMSDeviceBrocastFactory.sendClearBrocast(mContext);
	}

	/**
	 * A copy, so the caller may filter it.
	 */
	@Override
	public List<Device> getDMSDeviceList() {
		return new ArrayList<Device>(mDMSList);
	}

	@Override
	public Device getDMSSelectedDevice() {
		return mSelectedDevice;
	}

	@Override
	public void setDMSSelectedDevice(Device dev) {
		mSelectedDevice = dev;
	}
}
