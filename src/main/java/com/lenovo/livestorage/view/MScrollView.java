/*
 * Layout that reports a swipe direction to an onScroll listener by comparing the DOWN and UP
 * positions of a touch; a move of 50 px or less on both axes reports nothing.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MScrollView extends RelativeLayout{

	private onScroll s;
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	private static final int LONG = 50; 
	public MScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction()==MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Vertical checks come first, so a diagonal swipe counts as vertical once its vertical
			// part passes 50: DOWN at (100,100) and UP at (20,30) report onUp, though x moved 80.
			if (y1 - y2 > LONG) {//up
				if (s != null) s.onUp();
			} else if (y2 - y1 > LONG) {//down
				if (s != null) s.onDown();
			} else if (x1 - x2 > LONG) {
				if (s != null) s.onLeft();
			} else if (x2 - x1 > LONG) {
				if (s != null) s.onRight();
			}
		}
		return super.onTouchEvent(event);
	}

	public void setScrollListener(onScroll s) {
		this.s = s;
	}
	public interface onScroll{
		void onLeft();
		void onRight();
		void onUp();
		void onDown();
	}
}
