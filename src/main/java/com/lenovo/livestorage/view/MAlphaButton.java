/*
 * Button that fades to 40% opacity while pressed or when made non-clickable, and returns to full
 * opacity on release, on cancel or on becoming clickable.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MAlphaButton extends MButton {

	public MAlphaButton(Context context) {
		super(context);
	}
	
	public MAlphaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Non-clickable buttons skip the press fade, so they stay at the 0.4 set by setClickable.
		if (!isClickable()) return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setAlpha(0.4f);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			setAlpha(1f);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if (!clickable) {
			setAlpha(0.4f);
		}else {
			setAlpha(1f);
		}
	}

}
