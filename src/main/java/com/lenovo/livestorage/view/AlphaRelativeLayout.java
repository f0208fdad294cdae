/*
 * RelativeLayout that dims its first child to 40% opacity while pressed, when that child is an
 * ImageView, and otherwise handles touches as usual.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AlphaRelativeLayout extends RelativeLayout {

    public AlphaRelativeLayout(Context context) {
        super(context);
    }
    
    public AlphaRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    /**
     * The alpha change comes before super, so normal click handling still runs and its result is
     * returned. The up or cancel that restores full opacity arrives only if the layout claims the
     * gesture, which super does when the layout is clickable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getChildCount();
        if (count > 0) {
            View child = getChildAt(0);
            if (child instanceof ImageView) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    child.setAlpha(0.4f);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    child.setAlpha(1f);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
