/*
 * Implements a full-screen overlay for choosing photo scene filters: seven scene images, each
 * paired with a selection overlay that shares its tag, plus OK and Cancel buttons. Calling
 * setVisibility(VISIBLE) runs an entry sequence. A central container slides in from the
 * lower-right corner, then six scene containers fly out from offsets stored in their tags, and the
 * buttons become clickable only when that ends. OK or Cancel reverses the sequence through a
 * delayed Handler message. When the central container reaches the corner, the OnSelectListener
 * gets either the selected tags or a cancel, and the view hides itself. setScene preloads the
 * selection, and an empty set stands for the all-scenes choice.
 */
package com.lenovo.livestorage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SceneFilterView extends RelativeLayout implements View.OnClickListener{
	
	private static final String TAG = "SceneFilterView";
	/**
	 * Handler message codes: cancel starts the exit slide; hidden and show toggle the view passed
	 * in msg.obj, and show also fades the background in.
	 */
	private static final int MESSAGE_CANCLE_VIEW = 111;
	private static final int MESSAGE_HIDDEN_VIEW = 113;
	private static final int MESSAGE_SHOW_VIEW = 123;
	/**
	 * Duration of the central slide. Half of it (250 ms) delays the label toggle, and a fifth (100
	 * ms) delays the exit slide after the scene containers start shrinking.
	 */
	private static final int DURATION_ANIMATION_MOVE_CENTER = 500;
	/**
	 * Set true only by OK, and reset by prepareViewState and setViewGone. It is read at the end of
	 * the exit slide to choose between onSelectFinish and onSelectCancle.
	 */
	private boolean mSetData = false;
	/**
	 * Nothing in this class changes it, so scene-image clicks take the single-selection branch of
	 * onClick.
	 */
	private boolean mSingSelect = true;
	private OnSelectListener mOnSelectListener;
	private ImageView ivSceneAll,ivSceneSea,ivSceneMount,ivSceneChild,
	ivScenePeople,ivSceneFood,ivSceneCityNight;
	private ImageView ivSceneAllSelect,ivSceneSeaSelect,ivSceneMountSelect,ivSceneChildSelect,
	ivScenePeopleSelect,ivSceneFoodSelect,ivSceneCityNightSelect;
	/**
	 * Holds each scene's base image followed by its overlay. setScene relies on the base coming
	 * first, and isAllUnSelect, clearAllSelect and setSelect all scan this list.
	 */
	private List<ImageView> mImageViews;
	private Button btnCancle, btnOk;
	private TextView tvSea, tvPeoples, tvMout, tvChildren, tvPeople, tvFood, tvCity;
	private ImageView ivSceneAllBegin;
	private View vSceneAllContainer,vSceneSeaContainer,vSceneMountContainer,
	vSceneChildContainer,vScenePeopleContainer,vSceneFoodContainer,
	vSceneCityContainer;
	/**
	 * The six scene containers animated around the central container; each carries an "x,y"
	 * pixel-offset tag that getShifting reads.
	 */
	private List<View> mAnimationList;
	private TextView mSceneTitle,mSceneInstruction,mSceneAllTv;
	
	public SceneFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(context);
	}
	
	public SceneFilterView(Context context) {
		super(context);
		inflateView(context);
	}
	
	/**
	 * Wires each base image to onClick and each overlay to mSelcteOnClickListener, pairing them
	 * through identical tags so setSelect can reach one from the other. The all-scenes pair uses
	 * an empty tag, and its overlay gets no listener. mSelcteOnClickListener and mHandler are
	 * field initializers, which Java runs before the constructor body, so both are set when this
	 * runs.
	 */
	private void inflateView(Context context){
		mImageViews = new ArrayList<ImageView>();
		View inflate  = View.inflate(context, R.layout.scene_filter_layout, this);
		
		ivSceneAll = (ImageView)inflate.findViewById(R.id.scene_filter_all);
		ivSceneAll.setTag("");
		ivSceneAll.setOnClickListener(this);
		
		ivSceneAllSelect = (ImageView)inflate.findViewById(R.id.scene_filter_all_select);
		ivSceneAllSelect.setTag("");
		
		mImageViews.add(ivSceneAll);
		mImageViews.add(ivSceneAllSelect);
		
		ivSceneSea = (ImageView)inflate.findViewById(R.id.scene_filter_sea);
		ivSceneSea.setOnClickListener(this);
		ivSceneSea.setTag("Waterfront");
		
		ivSceneSeaSelect = (ImageView)inflate.findViewById(R.id.scene_filter_sea_select);
		ivSceneSeaSelect.setOnClickListener(mSelcteOnClickListener);
		ivSceneSeaSelect.setTag("Waterfront");
		
		mImageViews.add(ivSceneSea);
		mImageViews.add(ivSceneSeaSelect);
		
		ivSceneMount = (ImageView)inflate.findViewById(R.id.scene_filter_mount);
		ivSceneMount.setOnClickListener(this);
		ivSceneMount.setTag("Mountain");
		
		ivSceneMountSelect = (ImageView)inflate.findViewById(R.id.scene_filter_mount_select);
		ivSceneMountSelect.setOnClickListener(mSelcteOnClickListener);
		ivSceneMountSelect.setTag("Mountain");
		
		mImageViews.add(ivSceneMount);
		mImageViews.add(ivSceneMountSelect);
		
		ivSceneChild = (ImageView)inflate.findViewById(R.id.scene_filter_child);
		ivSceneChild.setOnClickListener(this);
		ivSceneChild.setTag("Children");
		
		ivSceneChildSelect = (ImageView)inflate.findViewById(R.id.scene_filter_child_select);
		ivSceneChildSelect.setOnClickListener(mSelcteOnClickListener);
		ivSceneChildSelect.setTag("Children");
		
		mImageViews.add(ivSceneChild);
		mImageViews.add(ivSceneChildSelect);
		
		ivScenePeople = (ImageView)inflate.findViewById(R.id.scene_filter_people);
		ivScenePeople.setOnClickListener(this);
		ivScenePeople.setTag("People");
		
		ivScenePeopleSelect = (ImageView)inflate.findViewById(R.id.scene_filter_people_select);
		ivScenePeopleSelect.setOnClickListener(mSelcteOnClickListener);
		ivScenePeopleSelect.setTag("People");
		
		mImageViews.add(ivScenePeople);
		mImageViews.add(ivScenePeopleSelect);
		
		ivSceneFood = (ImageView)inflate.findViewById(R.id.scene_filter_food);
		ivSceneFood.setOnClickListener(this);
		ivSceneFood.setTag("Food");
		
		ivSceneFoodSelect = (ImageView)inflate.findViewById(R.id.scene_filter_food_select);
		ivSceneFoodSelect.setOnClickListener(mSelcteOnClickListener);
		ivSceneFoodSelect.setTag("Food");
		
		mImageViews.add(ivSceneFood);
		mImageViews.add(ivSceneFoodSelect);
		
		ivSceneCityNight = (ImageView)inflate.findViewById(R.id.scene_filter_city_night);
		ivSceneCityNight.setOnClickListener(this);
		ivSceneCityNight.setTag("CityNight");
		
		ivSceneCityNightSelect = (ImageView)inflate.findViewById(R.id.scene_filter_city_night_select);
		ivSceneCityNightSelect.setOnClickListener(mSelcteOnClickListener);
		ivSceneCityNightSelect.setTag("CityNight");
		
		mImageViews.add(ivSceneCityNight);
		mImageViews.add(ivSceneCityNightSelect);
		
		btnCancle = (Button)inflate.findViewById(R.id.scene_filter_btn_cancel);
		btnCancle.setOnClickListener(this);
		btnOk = (Button)inflate.findViewById(R.id.scene_filter_btn_ok);
		btnOk.setOnClickListener(this);
		
		ivSceneAllBegin =   (ImageView)inflate.findViewById(R.id.scene_filter_all_begin);
		
		vSceneAllContainer = inflate.findViewById(R.id.scene_filter_all_container);
		vSceneSeaContainer = inflate.findViewById(R.id.scene_filter_sea_container);
		// Offsets are x,y in pixels from each container's resting position; here the sea container
		// starts 100 px below and travels up. Spaces are allowed because getShifting trims each
		// part.
		vSceneSeaContainer.setTag("0,100");
		vSceneMountContainer = inflate.findViewById(R.id.scene_filter_mount_container);
		vSceneMountContainer.setTag("100, 40");
		vSceneChildContainer = inflate.findViewById(R.id.scene_filter_child_container);
		vSceneChildContainer.setTag("100,-40");
		
		vScenePeopleContainer = inflate.findViewById(R.id.scene_filter_people_container);
		vScenePeopleContainer.setTag("0,-100");
		vSceneFoodContainer = inflate.findViewById(R.id.scene_filter_food_container);
		vSceneFoodContainer.setTag("-100,-40");
		vSceneCityContainer = inflate.findViewById(R.id.scene_filter_citys_container);
		vSceneCityContainer.setTag("-100,40");
		
		mAnimationList = new ArrayList<View>();
		mAnimationList.add(vSceneSeaContainer);
		mAnimationList.add(vSceneMountContainer);
		mAnimationList.add(vSceneChildContainer);
		mAnimationList.add(vScenePeopleContainer);
		mAnimationList.add(vSceneFoodContainer);
		mAnimationList.add(vSceneCityContainer);
		
		mSceneAllTv = (TextView)inflate.findViewById(R.id.scene_filter_all_tv);
		mSceneTitle = (TextView)inflate.findViewById(R.id.scene_filter_tv_title);
		mSceneInstruction = (TextView)inflate.findViewById(R.id.scene_filter_tv_instruction);
	}
	
	
	/**
	 * Resets state before the entry animation: clears the OK flag and locks both buttons until a
	 * container fly-out ends. It also hides the label and the six containers so they appear only
	 * when animated.
	 */
	private void prepareViewState(){
		mSetData = false;
		btnCancle.setClickable(false);
		btnOk.setClickable(false);
		mSceneAllTv.setVisibility(INVISIBLE);
		for(View view : mAnimationList){
			view.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Checks bases and overlays alike, since setSelect marks both members of a pair.
	 */
	private boolean isAllUnSelect(){
		for(ImageView imageView : mImageViews){
			if(imageView.isSelected()){
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the view; every message here touches views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case MESSAGE_CANCLE_VIEW:
				allButtonAnimation(false);
				startAlphaAnimation(false);
				break;
				
			case MESSAGE_HIDDEN_VIEW:
				if(msg.obj != null){
					((View)msg.obj).setVisibility(INVISIBLE);
				}
				break;
			// Besides showing the label, starts the background fade to translucent black. Entry
			// dimming therefore begins mid-slide, while exit dimming starts in the slide's
			// onAnimationStart.
			case MESSAGE_SHOW_VIEW:
				if(msg.obj != null){
					((View)msg.obj).setVisibility(VISIBLE);
				}
				startBgAnimator(true);
				break;
			}
		};
		
	};
		
	/**
	 * Runs after an overlay click removes a scene; when nothing is left selected, the all-scenes
	 * image is reselected so a choice always shows.
	 */
	private void checkImageViewState(){
		if(isAllUnSelect()){
			setSelect(ivSceneAll,true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// With mSingSelect true, only Cancel, OK and the all-scenes image enter the switch, and
		// scene clicks fall to the else branch. With it false, the switch applies exclusion
		// groups: sea, mountain, food and city-night exclude one another, and child and people
		// exclude each other. A pick from one group leaves the other group's pick in place.
		if(!mSingSelect || 
				v.getId() == R.id.scene_filter_btn_cancel
				|| v.getId() == R.id.scene_filter_btn_ok 
				|| v.getId() == R.id.scene_filter_all){
			switch (v.getId()) {
			case R.id.scene_filter_all:
				// Clicking an already selected all-scenes image does nothing; otherwise every
				// scene is cleared with animation before all-scenes is marked.
				if(!ivSceneAll.isSelected()){
					clearAllSelect(true);
					setSelect(ivSceneAll,true);
				}
				break;
			case R.id.scene_filter_btn_cancel:
				setViewGone();
				break;
			case R.id.scene_filter_btn_ok:
				// The flag is set before cancleView so the listener receives getSelect() when the
				// exit slide ends.
				mSetData = true;
				cancleView();
				break;
			case R.id.scene_filter_sea:
			case R.id.scene_filter_mount:
			case R.id.scene_filter_city_night:
			case R.id.scene_filter_food:
				if(ivSceneAll.isSelected()){
					setSelect(ivSceneAll,false);
				}
				
				if(!v.isSelected()){
					if(v == ivSceneSea){
						setViewUnSelect(ivSceneMount,ivSceneFood,ivSceneCityNight);
					}else if(v == ivSceneMount){
						setViewUnSelect(ivSceneSea,ivSceneFood,ivSceneCityNight);
					}else if(v == ivSceneFood){
						setViewUnSelect(ivSceneSea,ivSceneMount,ivSceneCityNight);
					}else if(v == ivSceneCityNight){
						setViewUnSelect(ivSceneSea,ivSceneMount,ivSceneFood);
					}
					setSelect(v,true);
				}
				break;
			case R.id.scene_filter_child:
				if(ivSceneAll.isSelected()){
					setSelect(ivSceneAll,false);
				}
				
				if(!v.isSelected()){
					setViewUnSelect(ivScenePeople,null,null);
					setSelect(v,true);
				}
				break;
			case R.id.scene_filter_people:
				if(ivSceneAll.isSelected()){
					setSelect(ivSceneAll,false);
				}
				
				if(!v.isSelected()){
					setViewUnSelect(ivSceneChild,null,null);
					setSelect(v,true);
				}
				break;
			default:
				break;
			}
		}else{
			// single selection: picking a scene clears every other selection
			if(ivSceneAll.isSelected()){
				setSelect(ivSceneAll,false);
			}
			
			// A click on an already selected base changes nothing, so a scene is only deselected
			// through its overlay's listener.
			if(!v.isSelected()){
				clearAllSelect(true);
				setSelect(v,true);
			}
		}
	}
	
	/**
	 * Null arguments are skipped, which lets the child and people cases pass a single partner.
	 */
	private void setViewUnSelect(View view1,View view2,View view3){
		if(view1 != null  && view1.isSelected()){
			setSelect(view1, false);
		}
		if(view2 != null  && view2.isSelected()){
			setSelect(view2, false);
		}
		if(view3 != null  && view3.isSelected()){
			setSelect(view3, false);
		}
	}
	
	/**
	 * Deselecting a base also deselects its overlay, so the overlay is skipped when the loop
	 * reaches it and each pair is handled once. needAnim false routes to the non-animated
	 * setSelect, used by setScene.
	 */
	private void clearAllSelect(boolean needAnim){
		for(View view : mImageViews){
			if(view.isSelected()){
				if(needAnim){
					setSelect(view, false);
				}else{
					setSelect(view, false, needAnim);
				}
			}
		}
	}
	
	private void setSelect(View view,boolean select){
		setSelect(view, select, true);
	}
	
	/**
	 * Marks the view, then walks every view sharing its tag. Visibility changes only hit the
	 * overlay: for a base that is the partner (view != view2), and for an overlay it is the view
	 * itself. Example: setSelect(ivSceneSea, true, true) finds ivSceneSea, which is only marked,
	 * and ivSceneSeaSelect, which is scaled in and marked. Both members end with the same selected
	 * state.
	 */
	private void setSelect(View view,boolean select,boolean needAnimation){
		view.setSelected(select); 
		// The cast and the equals call expect a String tag on every view passed here, as
		// inflateView sets for all list members.
		String tag = (String) view.getTag();
		boolean baseImage = isBaseImage(view);
		for(View view2 : mImageViews){
			if(tag.equals(view2.getTag())){
				if((baseImage && view != view2) || (!baseImage && view == view2)){
					if(select){
						if(needAnimation){
							outScanAnimation(view2);
						}else{
							view2.setVisibility(View.VISIBLE);
						}
						LogUtil.i(TAG, tag + " VISIBLE");
					}else{
						if(needAnimation){
							inScaleAnimation(view2);
						}else{
							view2.setVisibility(View.GONE);
						}
						LogUtil.i(TAG, tag + " GONE");
					}
				}
				view2.setSelected(select);						
			}
		}
	}
	
	/**
	 * Makes the overlay visible and grows it from 10% to full size around its centre over 200 ms.
	 */
	private void outScanAnimation(View view){
		view.setVisibility(View.VISIBLE);
		ScaleAnimation animation = new ScaleAnimation(0.1f, 1.0f,0.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		view.startAnimation(animation);
	}
	
	/**
	 * Starts a 200 ms shrink about the centre and sets the view GONE at once rather than when the
	 * animation ends.
	 */
	private void inScaleAnimation(View view){
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f,1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(200);
		view.startAnimation(scale);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * Only the seven base images return true; overlays and any other id return false. This decides
	 * which member of a pair changes visibility in setSelect and which tags getSelect reports.
	 */
	private boolean isBaseImage(View view){
		switch (view.getId()) {
		case R.id.scene_filter_all:
		case R.id.scene_filter_sea:
		case R.id.scene_filter_mount:
		case R.id.scene_filter_child:
		case R.id.scene_filter_people:
		case R.id.scene_filter_city_night:
		case R.id.scene_filter_food:
			return true;
		default:
			return false;
		}
	}
	
	public void setOnSelectListener(OnSelectListener listener){
		mOnSelectListener = listener;
	}
	
	/**
	 * Clears without animation, then selects by tag. An empty set selects all-scenes. Each string
	 * selects the first list entry with that tag, which is the base, so its overlay shows. Strings
	 * matching no tag are ignored, so if none match nothing is selected; passing null throws from
	 * set.size().
	 */
	public void setScene(Set<String> set){
		clearAllSelect(false);
		if(set.size() == 0){
			setSelect(ivSceneAll, true, false);
		}else{
			for(String str : set){
				for(ImageView imageView : mImageViews){
					String tag = String.valueOf(imageView.getTag());
					if(tag.equals(str)){
						setSelect(imageView, true, false);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * All-scenes maps to an empty set, the same value setScene reads as all-scenes, so a result
	 * can be fed back unchanged. Otherwise only the tags of selected base images are collected.
	 */
	private Set<String> getSelect(){
		HashSet<String> set;
		if(ivSceneAll.isSelected()){
			set = new HashSet<String>();
		}else{
			set = new HashSet<String>();
			for(ImageView imageView : mImageViews){
				if(imageView.isSelected() && isBaseImage(imageView)){
					set.add(String.valueOf(imageView.getTag()));
				}
			}
		}
		return set;
	}
	
	/**
	 * onSelectFinish gets the tags from getSelect after OK; onSelectCancle follows Cancel or
	 * setViewGone. Both fire when the exit slide ends, just before the view hides itself.
	 */
	public interface OnSelectListener{
		public void onSelectFinish(Set<String> set);
		
		public void onSelectCancle();
	}
	
	/**
	 * Overlay click: deselects the overlay and, through the shared tag, its base, then restores
	 * all-scenes if nothing remains selected.
	 */
	private OnClickListener mSelcteOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			setSelect(v, false,true);
			checkImageViewState();
		}
		
	};

	/**
	 * Consumes every touch so nothing beneath the overlay reacts while it is shown, including taps
	 * between the scene images.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	/**
	 * Only VISIBLE triggers the entry sequence; the exit path calls this with GONE, which just
	 * hides the view.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == VISIBLE){
			prepareViewState();
			allButtonAnimation(true);
			startAlphaAnimation(true);
		}
	}
	
	/**
	 * toCenter true slides the all-scenes container from an offset to its laid-out spot, and false
	 * slides it back to that offset. The offset puts the container's right edge margin_right from
	 * the root view's right and its bottom margin_bottom above the bottom. Example: root width
	 * 1080, container x 500, width 80 and margin 40 give fromX = 1080 - 500 - 40 - 80 = 460.
	 */
	private void allButtonAnimation(final boolean toCenter){
		int width = getRootView().getWidth();
		int height = getRootView().getHeight();
		LogUtil.i(TAG, "width = "+width + ", height= "+height);
		int[] location = new int[2];
		vSceneAllContainer.getLocationOnScreen(location);
		int vWidth = vSceneAllContainer.getWidth();
		int vHeight = vSceneAllContainer.getHeight();
		
		// An on-screen x of 0 is replaced by a fixed width and a position derived from the centre
		// of the root view.
		if(location[0] == 0){
			vWidth = 75;
			location[0] = width/2-37;
			location[1] = height/2-61;
		}

		float fromX = width - location[0]-getResources().getDimension(R.dimen.audio_scene_button_margin_right)-vWidth;
		// Uses the all-scenes image height rather than the container height read above.
		float fromY = height - location[1] - getResources().getDimension(R.dimen.audio_scene_button_margin_bottom) - ivSceneAll.getHeight();
		LogUtil.i(TAG, "x = "+location[0]+",y = "+location[1]+", fromx = "+fromX+",fromy = "+fromY+",vSceneAllContainer  width = "+vSceneAllContainer.getWidth()+", height = "+vSceneAllContainer.getHeight());
		TranslateAnimation animation =  null;
		if(toCenter){
			animation = new TranslateAnimation(fromX, 0, fromY, 0);
		}else{
			animation = new TranslateAnimation(0, fromX, 0, fromY);
		}
		animation.setDuration(500);
		// Fill-after holds the container at the end offset after the exit slide until the next
		// startAnimation replaces it.
		animation.setFillAfter(true);
		if(toCenter){
			animation.setInterpolator(new DecelerateInterpolator(1.5f));
		}
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
				if(!toCenter){//设置背景为渐变
					startBgAnimator(toCenter);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The six containers fly out only on entry end, so they move once the central
				// container has arrived.
				if(toCenter){
					for(View view:mAnimationList){
						int []shift = getShifting(view);
						startAnimator(view, true, shift[0], shift[1]);
					}
				}else{
					if(mOnSelectListener != null){

						if(mSetData){
							mOnSelectListener.onSelectFinish(getSelect());
						}else{
							mOnSelectListener.onSelectCancle();
						}
						
					}
					setVisibility(View.GONE);
				}
				
			}
		});
		
		// Toggles the all-scenes label halfway through the 500 ms slide.
		Message msg;
		if(toCenter){
			msg = Message.obtain(mHandler, MESSAGE_SHOW_VIEW, mSceneAllTv);
		}else{
			msg = Message.obtain(mHandler, MESSAGE_HIDDEN_VIEW, mSceneAllTv);
		}
		mHandler.sendMessageDelayed(msg, DURATION_ANIMATION_MOVE_CENTER/2);
		
		vSceneAllContainer.startAnimation(animation);
	}
	
	/**
	 * One AlphaAnimation instance is shared by the title and both buttons, so they fade in step
	 * over 500 ms: 0.4 to 1 on entry, 1 to 0 on exit.
	 */
	private void startAlphaAnimation(boolean toCenter){
		
		AlphaAnimation animation;
		if(toCenter){
			animation = new AlphaAnimation(0.4f, 1.0f);
		}else{
			animation = new AlphaAnimation(1.0f, 0f);
		}
		
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Resets the all-scenes container's alpha property to fully opaque whenever the
				// fade begins.
				vSceneAllContainer.setAlpha(1.0f);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		mSceneTitle.startAnimation(animation);
		btnCancle.startAnimation(animation);
		btnOk.startAnimation(animation);
	}
	
	/**
	 * Parses the container tag "x,y" into pixel offsets, so "100, 40" yields {100, 40} after
	 * trimming. A missing tag gives {0, 0}, while a tag without a comma or with non-numeric parts
	 * throws.
	 */
	private int[] getShifting(View v){
		Object obj = v.getTag();
		int[] shift;
		if(obj != null){
			String [] s = ((String)obj).split(",");
			int x =  Integer.parseInt(s[0].trim()) ;
			int y =  Integer.parseInt(s[1].trim());
			shift = new int[]{x,y};
		}else{
			shift = new int[2];
		}
		return shift;
	}
 
	
	/**
	 * Grows the view with the out stage of getScaleAnimation while fading from 0.5 to 1; the in
	 * counterpart below reverses both.
	 */
	private void startScaleOutAnimation(View view,float left,float top){
		AnimationSet set = new AnimationSet(true);
		Animation animation = getScaleAnimation(view, left, top,true);
		Animation animation2 = getAlphaAnimation(true);
		set.addAnimation(animation2);
		set.addAnimation(animation);
		view.startAnimation(set);
		
	}
	
	private void startScaleInAnimation(View view,float left,float top){
		
		AnimationSet set = new AnimationSet(true);
		Animation animation = getScaleAnimation(view, left, top,false);
		Animation animation2 = getAlphaAnimation(false);
		set.addAnimation(animation2);
		set.addAnimation(animation);
		view.startAnimation(set);
		
	}
	
	/**
	 * Fades from half to full opacity when out, and the reverse otherwise, over 200 ms.
	 */
	private Animation getAlphaAnimation(boolean out){
		AlphaAnimation animation2;
		if(out){
			animation2 = new AlphaAnimation(0.5f, 1f);
		}else{
			animation2 = new AlphaAnimation(1.0f, 0.5f);
		}
		animation2.setDuration(200);
		return animation2;
	}
	/**
	 * Two-stage scale; the second stage is built in onAnimationEnd and replaces the first on the
	 * view. Out: 0.4 to 1.2 in 200 ms, then 1.2 to 1.0 in 100 ms, after which both buttons become
	 * clickable. In: 1.0 to 1.2 over 1 s, then 1.2 to 0.4 while fading from 0.5 to 0 over 10 s.
	 * Visibility is set when the animation is built, not when it plays.
	 */
	private Animation getScaleAnimation(final View view,final float left,final float top,final boolean out){
		if(out){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.INVISIBLE);
		}
		Animation scale;
		if(out){
			scale = new ScaleAnimation(0.4f, 1.2f,0.4f, 1.2f,
					Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(200);
		}else{
			scale = new ScaleAnimation(1f, 1.2f,1f, 1.2f,
					Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(1000);
		}
		
		scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation animation2;
				if(out){
					animation2 = new ScaleAnimation(1.2f, 1.0f,1.2f, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setDuration(100);
					
				}else{
					animation2 = new ScaleAnimation(1.2f, 0.4f,1.2f, 0.4f,
							Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setDuration(10000);
					AlphaAnimation aa = new AlphaAnimation(0.5f, 0);
					aa.setDuration(10000);
					animationSet.addAnimation(aa);
				}
				
				animation2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if(out){
						btnCancle.setClickable(true);
						btnOk.setClickable(true);
						}
						
					}
				});
				animationSet.addAnimation(animation2);
				view.startAnimation(animationSet);
			}
		});
		return scale;
	}
	
	/**
	 * Combines the out scale, a 200 ms slide from the given offset back to the view's place, and
	 * the out fade in one set.
	 */
	private void startOutMuilteAnimation(View view,int fromXDelta,int fromYDelta){
		AnimationSet animationset = new AnimationSet(true);
		Animation scaleAnimation = getScaleAnimation(view,0.5f,0.5f,true);//缩放动画
		TranslateAnimation trasartionset = new TranslateAnimation(fromXDelta, 0, fromYDelta, 0);//平移动画
		trasartionset.setDuration(200);
		animationset.addAnimation(scaleAnimation);
		animationset.addAnimation(trasartionset);
		animationset.addAnimation(getAlphaAnimation(true));
		view.startAnimation(animationset);
	}
	
	private void startInMuilteAnimation(View view,int toXDelta,int toYDelta){
		AnimationSet animationset = new AnimationSet(true);
		Animation scaleAnimation = getScaleAnimation(view,0.5f,0.5f,false);//缩放动画
		TranslateAnimation trasartionset = new TranslateAnimation(0, toXDelta, 0, toYDelta);//平移动画
		trasartionset.setDuration(200);
		animationset.addAnimation(scaleAnimation);
		animationset.addAnimation(trasartionset);
		animationset.addAnimation(getAlphaAnimation(false));
		view.startAnimation(animationset);
	}
	
	/**
	 * Public way to close as a cancel: clearing the flag makes the exit slide end with
	 * onSelectCancle.
	 */
	public void setViewGone(){
		mSetData = false;
		cancleView();
	}
	
	/**
	 * Exit starts with the six containers shrinking toward their offsets; 100 ms later the handler
	 * starts the central slide back and the fades. Buttons stay locked until the next entry
	 * fly-out re-enables them.
	 */
	private void cancleView(){
		btnOk.setClickable(false);
		btnCancle.setClickable(false);
		for(View view:mAnimationList){
			int []shift = getShifting(view);
			startAnimator(view, false, shift[0], shift[1]);
		}
		Message msg = Message.obtain(mHandler, MESSAGE_CANCLE_VIEW);
		mHandler.sendMessageDelayed(msg, DURATION_ANIMATION_MOVE_CENTER/5);

	}
	
	private void resetTextView(){
	}

	

	
	/**
	 * Overshoot curve for input 0..1. It rises linearly to 1.0 at 0.6, climbs to 1.1 at 0.8, then
	 * mirrors through f(1.6 - x) back to 1.0 at 1.0. Example: x = 0.9 gives f(0.7) = 1 + 0.5 * 0.1
	 * = 1.05.
	 */
	private class MSmallInterplator implements Interpolator{

		@Override
		public float getInterpolation(float input) {
			float result;
			float x = input;
			if(x >= 0 && x < 0.6){
				result = x * 10 / 6;
			}else if(x >= 0.6 && x < 0.8){
				result = (float) (1 + 0.5 * (x - 0.6));
			}else if(x == 0.8f){
				result = 1.1f;
			}else{
				result = getInterpolation((float) (1.6 - x));
			}
			return result;
		}
	}
	
	/**
	 * Same mirrored shape with a peak of 1.125: x * 1.25 up to 0.9, then f(1.8 - x), which returns
	 * 1.0 at input 1.0.
	 */
	private class MLargenInterplator implements Interpolator{

		@Override
		public float getInterpolation(float input) {
			float result;
			float x = input;
			if(x >= 0 && x < 0.9){
				result = x * 10 / 8;
			}else{
				result = getInterpolation((float) (1.8 - x));
			}
			return result;
		}
	}
	
	/**
	 * Property-animator fly for one scene container. Out: starts shift pixels away at half size
	 * and half opacity, and lands at its current x and y at full size and opacity. In: shrinks
	 * from 1.2 to half size while moving by shift. All five animators run together for 200 ms on
	 * the overshoot curve.
	 */
	private void startAnimator(final View view,final boolean out,
			int shiftX, int shiftY){
		if(out){
			view.setVisibility(View.VISIBLE);
		}
		Animator alphaAnimator = getAlphaAnimator(view,out);
		Animator translateXAnimator = getTranslateXAnimator(view,out,shiftX);
		Animator translateYAnimator = getTranslateYAnimator(view,out,shiftY);
		Animator scaleXAnimator = getScaleAnimatorX(view,out);
		Animator scaleYAnimator = getScaleAnimatorY(view,out);
		
		AnimatorSet set = new AnimatorSet();
		set.play(alphaAnimator)
		.with(scaleXAnimator)
		.with(scaleYAnimator)
		.with(translateXAnimator)
		.with(translateYAnimator);
		set.setDuration(200);
		set.setInterpolator(new MSmallInterplator());
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// After shrinking away, the container snaps back by -shift. The next fly-out reads
				// getX() and getY() as its landing point, so it starts from the resting position;
				// cancel does the same so an interrupted exit leaves no drift.
				if(!out){
					resetLocation(view);
					view.setVisibility(View.INVISIBLE);	
				}else{
					// All six containers re-enable the buttons, so the first fly-out to finish
					// unlocks them.
					btnCancle.setClickable(true);
					btnOk.setClickable(true);
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				if(!out){
					resetLocation(view);
					view.setVisibility(View.INVISIBLE);	
				}else{
					btnCancle.setClickable(true);
					btnOk.setClickable(true);
				}
				
			}

			
		});
		set.start();
	}
	
	private Animator getAlphaAnimator(View view,boolean out){
		Animator alpha;
		
		if(out){
			alpha = ObjectAnimator.ofFloat(view, "alpha", 0.5f,1.0f);
		}else{
			alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f,0.5f);
		}
		return alpha;
	}

	/**
	 * Animates this view's backgroundColor between transparent and 0xCC000000 with ArgbEvaluator,
	 * so each channel blends. No duration is set, so the animator default applies.
	 */
	private void startBgAnimator(final boolean out){
		ObjectAnimator animator;
		int beginColor;
		int endColor;
		if(out){
			beginColor = Color.TRANSPARENT;
			endColor = 0xCC000000;
		}else{
			beginColor = 0xCC000000;
			endColor = Color.TRANSPARENT;
		}
		animator = ObjectAnimator.ofObject(this, "backgroundColor", new ArgbEvaluator(), beginColor, endColor);
		animator.start();
	}
	
	/**
	 * Start and end come from getX() at call time: out moves from x + shiftX back to x, and in
	 * moves from x to x + shiftX. Example: shiftX -100 with x 300 flies in from 200.
	 */
	private Animator getTranslateXAnimator(View view,boolean out,int shiftX){
		Animator traAnimator;
		if(out){
			traAnimator = ObjectAnimator.ofFloat(view, "x", view.getX() + shiftX,view.getX());
		}else{
			traAnimator = ObjectAnimator.ofFloat(view, "x",view.getX(), view.getX() + shiftX);
		}
		return traAnimator;
	}
	
	private Animator getTranslateYAnimator(View view,boolean out,int shiftY){
		Animator traAnimator;
		if(out){
			traAnimator = ObjectAnimator.ofFloat(view, "y",view.getY()+shiftY, view.getY());
		}else{
			traAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(),view.getY()+shiftY);
		}
		return traAnimator;
	}
	/**
	 * Moves the view back by its tag offset in a 1 ms animator, undoing the translation left by
	 * the in animation.
	 */
	private void resetLocation(View v){
		int []shift = getShifting(v);
		Animator dismissTranslateX = ObjectAnimator.ofFloat(v, "x", v.getX(),v.getX()-shift[0]);
		Animator dismissTranslateY = ObjectAnimator.ofFloat(v, "y", v.getY(),v.getY()-shift[1]);
		AnimatorSet dismissAnimator = new AnimatorSet();
		dismissAnimator.play(dismissTranslateX).with(dismissTranslateY);
		dismissAnimator.setDuration(1);
		dismissAnimator.start();
	}
	/**
	 * The in variant starts at 1.2, so a container jumps slightly larger before shrinking to half
	 * size.
	 */
	private Animator getScaleAnimatorX(View view,boolean out){
		Animator anim1;
		if(out){
			anim1 = ObjectAnimator.ofFloat(view, "scaleX", 0.5f,1.0f);
		}else{
			anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f,0.5f);
		}
		return anim1;
	}
	private Animator getScaleAnimatorY(View view,boolean out){
		Animator anim1;
		if(out){
			anim1 = ObjectAnimator.ofFloat(view, "scaleY", 0.5f,1.0f);
		}else{
			anim1 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f,0.5f);
		}
		return anim1;
	}
	
}
