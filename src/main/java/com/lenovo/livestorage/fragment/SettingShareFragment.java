/*
 * Shows the share screen image, choosing a Chinese or a non-Chinese drawable from
 * TypefaceUtils.isLauguageZH each time the fragment resumes.
 */
package com.lenovo.livestorage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.TypefaceUtils;

/**
 * fragment of setting share
 */
public class SettingShareFragment extends Fragment {

    private static final String TAG = "SETTING";
    
    private ImageView imageView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_share_fragment, container, false);
        imageView = (ImageView)view.findViewById(R.id.setting_share_login);
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // If the layout gives no view for the id, the null is logged and no image is set.
        if (imageView != null) {
        	// Checked in onResume so the image is chosen again each time the fragment comes back
        	// to the foreground.
        	if (TypefaceUtils.isLauguageZH()) {
            	LogUtil.d(TAG, "ShareFragment lauguage is zh-CN");
        		imageView.setImageResource(R.drawable.ic_setting_share);
        	} else {
            	LogUtil.d(TAG, "ShareFragment lauguage is other");
        		imageView.setImageResource(R.drawable.ic_setting_share_other);
            }
        } else {
        	LogUtil.d(TAG, "ShareFragment imageView is null");
        }
    }
}
