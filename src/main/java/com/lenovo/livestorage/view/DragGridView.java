/*
 * Drag-to-reorder grid: a long press copies the pressed cell into an enlarged, faint image in its
 * own window and has the DragAdapter hide the cell. Moves drag that image in screen coordinates,
 * and entering a new cell makes the adapter swap into it while the cells passed over animate. A
 * reload is requested 500 ms after the last swap, and lifting or cancelling restores the cell,
 * removes the image and reports onDrag(false). Every path casts the adapter to DragAdapter.
 */
package com.lenovo.livestorage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.DragAdapter;

import java.util.ArrayList;
import java.util.List;

public class DragGridView extends GridView {
	private static final String LOG_TAG = "DragGridView";
	private boolean isViewOnDrag = false;
	private static final int DRAG_IMG_NOT_SHOW = 0;
	private static final int DRAG_IMG_SHOW = 1;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragImageViewParams;
	private ImageView dragImageView;
	private int pressedDownXPositon;
	private int pressedDownYPosition;
	private OnChanageListener onChanageListener;
	/**
	 * Cell that currently holds the dragged item; set on long press and advanced after each swap.
	 */
	private int preDraggedOverPositon = -1;
	/**
	 * When true, a long press starts no drag and move events are swallowed in dispatchTouchEvent.
	 */
	private boolean cancleTouch = false;
	
	// 定义拖拽的缩放比例
	private static final float AMP_FACTOR = 1.2f;

	private OnItemLongClickListener onLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(!cancleTouch ){
				preDraggedOverPositon = position;
				view.destroyDrawingCache();
				view.setDrawingCacheEnabled(true);
				Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
				
				// 设置拖拽项的阴影
				dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				// The overlay is 1.2 times the cell and centred on the press point: a 200 by 100
				// cell becomes 240 by 120, placed 120 left of and 60 above the finger.
				dragImageViewParams.width = (int) (dragBitmap.getWidth() * AMP_FACTOR);
				dragImageViewParams.height = (int) (dragBitmap.getHeight() * AMP_FACTOR);
				dragImageViewParams.x = pressedDownXPositon - dragImageViewParams.width / 2;
				dragImageViewParams.y = pressedDownYPosition - dragImageViewParams.height / 2;
				// Not focusable and not touchable, so the overlay takes no input and the gesture
				// keeps reaching this grid.
				dragImageViewParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				         | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						 | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				dragImageViewParams.format = PixelFormat.TRANSLUCENT;
				dragImageViewParams.windowAnimations = 0;

				// The tag records whether the image is attached; an image left from an earlier
				// drag is removed before it is added again.
				if (Integer.parseInt("" + dragImageView.getTag()) == DRAG_IMG_SHOW) {
					windowManager.removeView(dragImageView);
					dragImageView.setTag(DRAG_IMG_NOT_SHOW);
				}
				BitmapDrawable b = new BitmapDrawable(dragBitmap);
				// Alpha 64 of 255 draws the copy at about a quarter opacity.
				b.getPaint().setAlpha(64);
				dragImageView.setImageDrawable(b);
				windowManager.addView(dragImageView, dragImageViewParams);
				dragImageView.setTag(DRAG_IMG_SHOW);
				isViewOnDrag = true;
				if (onChanageListener != null) {
					onChanageListener.onDrag(true);
				} 
				((DragAdapter) getAdapter()).hideView(position);
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			((DragAdapter) getAdapter()).onClickClient(position);
		}
	};

	/**
	 * Calls onReload for any message; only MESSAGE_RELOAD_LIST is sent to it.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(onChanageListener != null){
				onChanageListener.onReload();
			}
		};
	};
	
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.Touch);
		// Attribute 0 of the Touch styleable, default false; only this constructor reads it.
		cancleTouch = typedArray.getBoolean(0, false);
		typedArray.recycle();
		initView();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DragGridView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Must run before any touch, since the long-press and move handling use the ImageView, its
	 * params and the WindowManager created here.
	 */
	public void initView() {
		setOnItemClickListener(mOnItemClickListener);
		setOnItemLongClickListener(onLongClickListener);
		dragImageView = new ImageView(getContext());
		dragImageView.setTag(DRAG_IMG_NOT_SHOW);
		dragImageViewParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates, because the overlay window is placed in screen space.
			pressedDownXPositon = (int) ev.getRawX();
			pressedDownYPosition = (int) ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag) {
			LogUtil.i(LOG_TAG,""+((int) ev.getRawX()) + " "+ ((int) ev.getRawY()) +","+ ((int) ev.getX()) + "," + ((int) ev.getY())
					+ "," + getHeight() + ","+getScrollX()+","+getScrollY()) ;
			dragImageViewParams.x = (int) (ev.getRawX() - (dragImageView .getWidth() / 2));
			dragImageViewParams.y = (int) (ev.getRawY() - (dragImageView.getHeight() / 2));
			windowManager.updateViewLayout(dragImageView, dragImageViewParams);
			// Hit-testing uses view-local coordinates; INVALID_POSITION means the finger is
			// outside any cell.
			int currDraggedPosition = pointToPosition((int) ev.getX(),(int) ev.getY());
			if (currDraggedPosition != AdapterView.INVALID_POSITION) {
				if (currDraggedPosition != preDraggedOverPositon) {
					// No swap starts while a reorder animation runs; a later move event retries.
					if(!isAnimotorStart){
						mHandler.removeMessages(MESSAGE_RELOAD_LIST);
						// Removing the pending message first debounces the reload: swaps at 0 and
						// 300 ms give one onReload at 800 ms.
						mHandler.sendEmptyMessageDelayed(MESSAGE_RELOAD_LIST, 500);
						
						 ((DragAdapter) getAdapter()).swapView(
						 preDraggedOverPositon, currDraggedPosition);
						 animateReorder(preDraggedOverPositon,currDraggedPosition);
						 preDraggedOverPositon = currDraggedPosition;
					}
				}
			}
		} else if ((ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) && isViewOnDrag) {
		
			((DragAdapter) getAdapter()).showHideView();
			if (Integer.parseInt("" + dragImageView.getTag()) == DRAG_IMG_SHOW) { 
				windowManager.removeView(dragImageView);
				dragImageView.setTag(DRAG_IMG_NOT_SHOW);
			}
			isViewOnDrag = false;
			if(onChanageListener != null){
				onChanageListener.onDrag(false);
			}
		}
		// Every event still reaches GridView, so scrolling, clicks and long-press detection keep
		// working during a drag.
		return super.onTouchEvent(ev);
	}

	public void setOnChangeListener(OnChanageListener onChangeListener) {
		this.onChanageListener = onChangeListener;
	}

	public interface OnChanageListener {
		void onReload();
		void onDrag(boolean isDraging);
	}

	/**
	 * With cancleTouch set, each MOVE is reported handled before children or onTouchEvent see it,
	 * so the grid cannot scroll, while DOWN and UP still pass through for clicks.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if(cancleTouch) return cancleTouch;
		}
		return super.dispatchTouchEvent(ev);
	}

/**
 * Animation
 * */
	private int COLUM = 0;
	private boolean isAnimotorStart = false;
	private static final int MESSAGE_RELOAD_LIST = 20;
	/**
	 * Slides each cell between the old and new drag position, excluding the new one, from a
	 * neighbouring slot into its own in 200 ms. With 3 columns and a drag from 1 to 4, cell 1
	 * starts one width right, cell 2 two widths left and one row down, and cell 3 one width right.
	 */
	private void animateReorder(int preDraggedOverPositon, int currDraggedOverPositon) {
		COLUM = getNumColumns();
		LogUtil.d("reorder", "animateReorder(" +preDraggedOverPositon+","+currDraggedOverPositon );
		boolean isForward = currDraggedOverPositon > preDraggedOverPositon;
		List<Animator> animete = new ArrayList<Animator>();
		if (isForward) {
			for (int pos = preDraggedOverPositon; pos < currDraggedOverPositon; pos++) {
				View view = getChildAt(pos - getFirstVisiblePosition());
				// A last-column cell's right-hand neighbour is the first cell of the next row, so
				// it starts COLUM - 1 widths left and one row down.
				if ((pos + 1) % COLUM == 0) {
					animete.add(createAnimator(view, -view.getWidth()
							* (COLUM - 1), 0, view.getHeight(), 0));
				} else {
					animete.add(createAnimator(view, view.getWidth(), 0, 0, 0));
				}
			}
		} else {
			for (int pos = preDraggedOverPositon; pos > currDraggedOverPositon; pos--) {
				View view = getChildAt(pos - getFirstVisiblePosition());
				// (pos + COLUM) % COLUM is 0 for first-column cells, whose left-hand neighbour
				// ends the previous row, so they start COLUM - 1 widths right and one row up.
				if ((pos + COLUM) % COLUM == 0) {
					animete.add(createAnimator(view, view.getWidth()
							* (COLUM - 1), 0, -view.getHeight(), 0));
				} else {
					animete.add(createAnimator(view, -view.getWidth(), 0, 0, 0));
				}
			}
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animete);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(200);
		set.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				isAnimotorStart = true;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimotorStart =false;
			}
		});
		set.start();
	}

	/**
	 * Pairs X and Y translations; callers pass 0 as both ends, so each cell finishes at its
	 * laid-out spot.
	 */
	private Animator createAnimator(View view, float startX, float endX,
			float startY, float endY) {
		ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX",
				new float[] { startX, endX });
		ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY",
				new float[] { startY, endY });
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animX, animY);
		return animSetXY;
	}


}
