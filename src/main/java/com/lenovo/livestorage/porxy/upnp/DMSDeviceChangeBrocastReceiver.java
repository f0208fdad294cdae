/*
 * Broadcast receiver that turns add, remove and clear DMS-device intents into one onDeviceChange
 * call on the inherited mListener.
 */
package com.lenovo.livestorage.porxy.upnp;

import android.content.Context;
import android.content.Intent;

import com.lenovo.livestorage.Log.LogUtil;

public class DMSDeviceChangeBrocastReceiver extends AbstractDeviceChangeBrocastReceiver{
	private static final String TAG = DMSDeviceChangeBrocastReceiver.class.getSimpleName();


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Actions match case-insensitively. Any other action, or a null one, since
		// equalsIgnoreCase(null) is false, is ignored.
		if("com.example.allshare.add_dms_device".equalsIgnoreCase(action)
				|| "com.example.allshare.remove_dms_device".equalsIgnoreCase(action)
				|| "com.example.allshare.clear_dms_device".equalsIgnoreCase(action)){
			// The same flag is read for all three actions and defaults to false when the extra is
			// absent.
			boolean isSelDeviceChange = intent.getBooleanExtra("com.example.allshare.remove_dms_extra_flag", false);
			// With no listener set, the broadcast is dropped after matching.
			if (mListener != null){
				LogUtil.d(TAG, " DMSDeviceChangeBrocastReceiver action : " + action + " isSelDeviceChange : " + isSelDeviceChange);
				mListener.onDeviceChange(isSelDeviceChange);
			}
		}
		
		
		
	}

}
