package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that zooms: pinch scales it between 1x and 4x, a double tap toggles 1x and 2x, a drag
 * moves a zoomed picture within its edges. A single tap is a click. While the zoomed picture can
 * still move sideways it keeps the drag (canScrollHorizontally), so a pager around it turns the
 * page only from the picture's edge or at 1x.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private float mScale = MIN_SCALE;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > MIN_SCALE) {
                    moveTo(getTranslationX() - distanceX, getTranslationY() - distanceY);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        if (mScale > MIN_SCALE && getParent() != null) {
            // A zoomed picture keeps the drag until it reaches an edge.
            getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(1) || canScrollHorizontally(-1));
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mScale <= MIN_SCALE) {
            return false;
        }
        float limit = maxOffset(getWidth());
        // Moving the view to the left shows its right part: direction > 0 means there is more on the right.
        return direction > 0 ? getTranslationX() > -limit + 1 : getTranslationX() < limit - 1;
    }

    private void zoomTo(float scale) {
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setScaleX(mScale);
        setScaleY(mScale);
        moveTo(getTranslationX(), getTranslationY());
    }

    private void moveTo(float x, float y) {
        float limitX = maxOffset(getWidth());
        float limitY = maxOffset(getHeight());
        setTranslationX(Math.max(-limitX, Math.min(limitX, x)));
        setTranslationY(Math.max(-limitY, Math.min(limitY, y)));
    }

    /** How far a side of the scaled view reaches past the unscaled one. */
    private float maxOffset(int size) {
        return size * (mScale - 1) / 2;
    }
}
