/*
 * Builds the about screen: a version line made of a localized label followed by the app's
 * versionName, with only the label coloured dark grey, and a link that asks SettingActivity to
 * open the agreement page.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SettingActivity;

/**
 * fragment of setting about
 */
public class SettingAboutFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SETTING";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_about_fragment, container, false);
        TextView version = (TextView)view.findViewById(R.id.setting_about_version);
        
        String versionText = getActivity().getString(R.string.settingspage_about_version);
        
        // Stays empty if the package lookup throws, since the exception is swallowed and only the
        // label is shown.
        String versionCode = "";
        try { 
        	PackageManager pm = getActivity().getPackageManager();
            // Looks up this app's own package with no extra flags, only to read versionName.
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
           
			versionCode += pi.versionName;
			
		} catch (Exception e) {
		}
        
        SpannableString spanString = new SpannableString(versionText + versionCode);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(64, 64, 64));
        // The span covers characters from 0 to the label's length, so the version number keeps the
        // TextView's own colour.
        spanString.setSpan(span, 0, versionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        version.setText(spanString);
        
        view.findViewById(R.id.setting_about_link).setOnClickListener(this);
        
        return view;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_about_link:
			// Only a SettingActivity host opens the agreement; any other host ignores the click.
			Activity activity = getActivity(); 
			if (activity instanceof SettingActivity) {
				((SettingActivity)activity).gotoAgreement();
			}			
			break;

		default:
			break;
		}
	}
}
