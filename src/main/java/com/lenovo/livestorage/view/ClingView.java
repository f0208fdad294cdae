/*
 * Overlay that swallows every touch aimed at itself or its children. When a finger lifts or the
 * gesture is cancelled, it hides itself and calls the ClingListener, if one is set. FLAG_CUURENT
 * is static, so setClingFlag on any instance changes the single value shared by the class.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lenovo.livestorage.Log.LogUtil;

public class ClingView extends FrameLayout {
    private static final String TAG = "ClingView";

    public static final boolean isClingsEnabled = true;

    public static final int FLAG_MENU = 0;
    public static final int FLAG_HOME = 1;
    /**
     * Static and mutable: written through setClingFlag and readable through the class without an
     * instance.
     */
    public static int FLAG_CUURENT = 1;
    private ClingListener mListener;

    public interface ClingListener {
        public void showCling();
    }

    public ClingView(Context context) {
        this(context, null, 0);
    }
    public ClingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ClingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setClingListener(ClingListener listener){
        mListener = listener;
    }

    public void setClingFlag(int flag){
        FLAG_CUURENT = flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Super is called only for its logged result. Returning true steals every gesture from the
        // children, so they never receive touch events.
        boolean result = super.onInterceptTouchEvent(ev);
        LogUtil.d(TAG, "onInterceptTouchEvent " + ev.getAction() + " ; result = " + result);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture from its down event, so the up or cancel that
        // dismisses the overlay is delivered here.
        boolean result = super.onTouchEvent(event);
        LogUtil.d(TAG, "onTouchEvent " + event.getAction() + " ; result = " + result);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtil.d("Guide", " touch  up ----");
                this.setVisibility(GONE);
                if(mListener != null){
                    mListener.showCling();
                }
                break;
    
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        LogUtil.d(TAG, "performClick ");
        return super.performClick();
    }
}
