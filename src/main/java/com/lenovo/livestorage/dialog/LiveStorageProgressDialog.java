/*
 * Shows a centred, lightly dimmed progress dialog whose content is one of two inflated layouts:
 * one with a message view, or a plain loading layout when singleLoading is true. The view is
 * inflated at construction and installed by show(), and setMessage sends text to whichever layout
 * is in use.
 */
package com.lenovo.livestorage.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;

public class LiveStorageProgressDialog extends ProgressDialog {
	private Context mContext = null;
	private View contentView;
	private TextView messageView;
	private boolean mSingleLoading = false;
	
	public LiveStorageProgressDialog(Context context,boolean singleLoading) {
		super(context,R.style.liveStorageDialogStyle);
		mContext = context;
		mSingleLoading = singleLoading;
		init();
	}
	
	/**
	 * Runs from the constructor, so contentView exists before any setMessage or show call, and so
	 * does messageView in message mode.
	 */
	private void init() {
		if (!mSingleLoading) {
			contentView = View.inflate(mContext, R.layout.progress_dialog_layout, null);
			messageView = (TextView) contentView.findViewById(R.id.message);
		} else {
			contentView = View.inflate(mContext, R.layout.loading_layout, null);
		}
		
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        window.setAttributes(wlp);
        window.setDimAmount(0.2f);
	} 
	
	@Override
	public void setMessage(CharSequence message) {
		if (!mSingleLoading) {
			// Null or empty messages are ignored here, so text set earlier stays on screen.
			if (messageView != null && !TextUtils.isEmpty(message)) {
				messageView.setText(message);
			}
		} else {
			super.setMessage(message);
		}
	}	
	
	@Override
	public void show() {
		try {
			super.show();
			// The custom view replaces the ProgressDialog content only after super.show() has
			// built the window; a BadTokenException from showing is logged instead of thrown.
			setContentView(contentView);
		} catch (WindowManager.BadTokenException e) {
			LogUtil.e("LiveStorageProgressDialog", "" + e);
		}
	}

}
