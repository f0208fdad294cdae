/*
 * ViewPager whose swipe paging can be turned off with setCanScroll. When it is off, both touch
 * handlers return false without calling super, so the pager neither intercepts nor handles
 * touches. Only touch paging is affected, since page changes made through ViewPager methods are
 * not overridden.
 */
package com.lenovo.livestorage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.activity.HomeActivity;

/**
 * 可以设置是否可以滑动
 *
 */
public class CustomViewPager extends ViewPager {
	private static final java.lang.String TAG = CustomViewPager.class.getSimpleName();
	private boolean isCanScroll = true;
	/**
	 * Holds the context when it is a HomeActivity and stays null otherwise.
	 */
	private HomeActivity act;

	public CustomViewPager(Context context) {
		super(context);
		if(context instanceof HomeActivity){
			act = (HomeActivity)context;
		}
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof HomeActivity){
			act = (HomeActivity)context;
		}
	}

	public void setCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
		LogUtil.d(TAG, " setCanScroll  isCanScroll : " + isCanScroll);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		LogUtil.d("Home", "CustomViewPager.onTouchEvent");
		// Returning false for the down event means the pager does not take the gesture and gets no
		// further events from it.
		return isCanScroll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		LogUtil.d("Home", "CustomViewPager.onInterceptTouchEvent ");
		return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
	}

}
