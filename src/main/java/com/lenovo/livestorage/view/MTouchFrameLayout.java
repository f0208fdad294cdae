/*
 * FrameLayout that claims every touch reaching its own onTouchEvent while hider is set, either
 * from attribute 0 of Touch or by setHider.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lenovo.livestorage.R;

public class MTouchFrameLayout extends FrameLayout{
	
	private boolean hider;

	public MTouchFrameLayout(Context context) {
		super(context);
	}
	
	public MTouchFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Touch);
		hider = a.getBoolean(0, false);
		a.recycle();
	}

	public void setHider(boolean hider) {
		this.hider = hider;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks the event handled, so it does not pass on to the parent's
		// onTouchEvent.
		return hider ? hider : super.onTouchEvent(event);
	}
}
