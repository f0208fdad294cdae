/*
 * Shows the agreement page in a WebView by loading an HTML file from the app's assets/html folder,
 * picking the file from the default locale each time the fragment resumes.
 */
package com.lenovo.livestorage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;

import java.util.Locale;

/**
 * fragment of setting agreement 
 */
public class SettingAgreementFragment extends Fragment {

    private static final String TAG = "Setting";
    
    private WebView webView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_agreement_fragment, container, false);
        webView = (WebView)view.findViewById(R.id.setting_agreement_webview);
       
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Loaded in onResume rather than onCreateView, so the locale is read again each time the
    	// fragment comes back to the foreground.
    	webView.loadUrl("file:///android_asset/html/" + getFileName());
    }

	/**
	 * Chinese picks by country (CN, HK, TW, any other country falls back to zh-cn); en, de, es,
	 * fr, ja and ru each have their own file; any other language gets the English file, e.g. zh_TW
	 * gives zh-tw and pt_BR gives en.
	 */
	private String getFileName() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		
		LogUtil.e(TAG, "language == " + language + "----------------- country == " + country);
		
		String fileName = "";
		// Matching uses endsWith on the language and country codes, not equals.
		if (language.endsWith("zh")) {
			if (country.endsWith("CN")) {
				fileName = "l505-0009-06-zh-cn.html";
				}
			else if (country.endsWith("HK")) {
				fileName = "l505-0009-06-zh-hk.html";
				}
			else if (country.endsWith("TW")) {
				fileName = "l505-0009-06-zh-tw.html";
				}
			else {
				fileName = "l505-0009-06-zh-cn.html";
				}
			} 
		else if (language.endsWith("en")) {
			
			fileName = "l505-0009-06-en.html";
			}
		else if (language.endsWith("de")) {
			
			fileName = "l505-0009-06-de.html";
			}
		else if (language.endsWith("es")) {
			
			fileName = "l505-0009-06-es.html";
			}
		else if (language.endsWith("fr")) {
			
		fileName = "l505-0009-06-fr.html";
			}
		else if (language.endsWith("ja")) {
			
			fileName = "l505-0009-06-ja.html";
			}
		else if (language.endsWith("ru")) {
			
			fileName = "l505-0009-06-ru.html";
			}
		else {
			fileName = "l505-0009-06-en.html";
			}
		return fileName;
	}
}
