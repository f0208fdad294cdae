/*
 * Builds a bottom action bar of tappable text items, each identified by an Integer tag and
 * reported to an OnItemClickListener when clicked. Every added item is cached in insertion order
 * in mCacheItems. Its view goes into mContainer until four visible items are there. The next one
 * adds a "more" image (tag ITEM_MORE_ID) to mContainer, and it and later items go into
 * mMoreContainer, which that image shows and hides. setVisiableItems and updateBottomItems clear
 * both containers and rebuild them from the cache, so the cache, not the views, records which
 * items exist.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ActionBottomBar extends LinearLayout implements View.OnClickListener{
	/**
	 * Tag reserved for the "more" toggle image. An item given -1 would be treated as the toggle in
	 * onClick and skipped when counting and enabling items.
	 */
	private static final int ITEM_MORE_ID = -1;
	private LinearLayout mContainer;
	private LinearLayout mMoreContainer;
	private OnItemClickListener mOnItemClickListener;
	private boolean isWithText;
	/**
	 * Keyed by tag with insertion order kept, so rebuilds lay items out in the order they were
	 * first added. Putting an existing tag again replaces its Item but keeps its original
	 * position.
	 */
	private LinkedHashMap<Integer,Item> mCacheItems = new LinkedHashMap<Integer,Item>();
	public ActionBottomBar(Context context) {
		super(context);
		inflateView(context);
	}

	public ActionBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(context);
	}
	
	private void inflateView(Context context){
		View.inflate(context, R.layout.action_bottom_bar_layout, this);
		mContainer = (LinearLayout)findViewById(R.id.ll_container);
		mMoreContainer = (LinearLayout)findViewById(R.id.ll_more_container);
	}
	
	public void setOnItemClickListener(ActionBottomBar.OnItemClickListener listener){
		mOnItemClickListener = listener;
	}

	/**
	 * count is the caller's total item count, and more than 3 picks the vertical item layout. The
	 * view is added at once, so adding a tag twice leaves the older view in the bar while the
	 * cache holds only the newer Item.
	 */
	public void addItem(Integer mTag,String secondText,String mText,boolean isShow,int count){
		Item mItem = new Item(mTag,secondText,mText,isShow);
		mCacheItems.put(mTag, mItem);
		addToView(mItem,count > 3);
	}
	
	public void addToView(Item mItem,boolean isVertical){
		Integer mTag = mItem.mTag;
		String mSecondText = mItem.mSecondText;
		String mText = mItem.mText;
		boolean isShow = mItem.isShow;
		// Counts only visible items, so items added hidden (GONE) do not push later items into the
		// overflow.
		int childCount = getVisiableChildCount();
		// Up to four visible items sit in the main row. An empty mText throws
		// IllegalArgumentException in either branch.
		if(childCount < 4){
			if(TextUtils.isEmpty(mText)){
				throw new IllegalArgumentException("Content must include 'mText' when items count more than 4");
			}
			// The layout params set in newTextItem are replaced by the ones setupView passes to
			// addView.
			View item = (View)newTextItem(isVertical);
			TextView operationType = (TextView)((LinearLayout)item).findViewById(R.id.operation_type);
			TextView chooseCount = (TextView)((LinearLayout)item).findViewById(R.id.choose_count);
			operationType.setText(mText);
			chooseCount.setText(mSecondText);
			setupView(mTag,isShow,item, false,isVertical);
		}else{
			if(TextUtils.isEmpty(mText)){
				throw new IllegalArgumentException("Content must include 'mText' when items count more than 4");
			}
			// Only the fifth visible item (childCount exactly 4) creates the more image before
			// going into the overflow. The sixth sees 5 and goes straight to the overflow.
			if(childCount == 4){
				Drawable drawable = getResources().getDrawable(R.drawable.ic_handle_layout_more);
				ImageView more = newImageItem();
				more.setImageDrawable(drawable);
				// The image goes into mContainer with the fixed more width (hasMore false,
				// isVertical true) and is visible regardless of the item's own flag.
				setupView(ITEM_MORE_ID,true,more, false, true);
			}
			View item = (View)newTextMoreItem();
			TextView mMoreItem = (TextView)item.findViewById(R.id.actionbar_bottom_more_item_text);
			mMoreItem.setText(mText);
			setupView(mTag,isShow,item, true, true);
		}
	}

	/**
	 * The more image in mContainer is left out by its tag. Every child must carry an Integer tag,
	 * which setupView sets, or the cast fails.
	 */
	private int getVisiableChildCount(){
		int count = 0;
		for(int i = 0;i < mContainer.getChildCount();i++){
			View child = mContainer.getChildAt(i);
			if(child.getVisibility() == View.VISIBLE && (ITEM_MORE_ID != ((Integer)child.getTag()).intValue())){
				count++;
			}
		}
		for(int i = 0;i < mMoreContainer.getChildCount();i++){
			View child = mMoreContainer.getChildAt(i);
			if(child.getVisibility() == View.VISIBLE){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * hasMore chooses the overflow container, which takes the view with default params. In the
	 * main row, horizontal items get width 0 and weight 1 so they split the row equally. In
	 * vertical mode the more image has a fixed width, while text items take the
	 * action_bottom_bar_item_height dimension as their width, wrap their height and also get
	 * weight 1.
	 */
	private void setupView(Integer tag,boolean isShowDefault, View item, boolean hasMore, boolean isVertical) {
		if(item != null){
			item.setTag(tag);
			item.setOnClickListener(this);
			item.setVisibility(isShowDefault ? View.VISIBLE : View.GONE);
			if(!hasMore){
				LinearLayout.LayoutParams params;
				if (!isVertical) {
					// Inside this branch isVertical is false, so width is always 0 and the weight
					// alone sizes the item.
					int width = isVertical ? getContext().getResources()
							.getDimensionPixelSize(R.dimen.action_bottom_bar_item_width) : 0;
					params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
					params.gravity = Gravity.CENTER;
					params.weight = 1f;
				} else {
					if (ITEM_MORE_ID == tag) {
						int moreWidth = getContext().getResources().getDimensionPixelSize(R.dimen.handle_layout_more_width);
						params = new LinearLayout.LayoutParams(moreWidth, LayoutParams.MATCH_PARENT);
					} else {
						int height = getContext().getResources().getDimensionPixelSize(R.dimen.action_bottom_bar_item_height);
						params = new LinearLayout.LayoutParams(height, LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER_VERTICAL;
						params.weight = 1f;
					}
				}
				mContainer.addView(item, params);
			}else{
				mMoreContainer.addView(item);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Toggling flips the overflow between GONE and VISIBLE and marks the image selected while
		// the overflow is open. That open state is not reset when the containers are rebuilt.
		if (ITEM_MORE_ID == ((Integer)v.getTag()).intValue()) {
			boolean isShowing = mMoreContainer.getVisibility() == View.VISIBLE ? true : false;
			mMoreContainer.setVisibility(isShowing ? View.GONE : View.VISIBLE);
			((ImageView) v).setSelected(isShowing ? false : true);
		} else if(mOnItemClickListener != null){
			mOnItemClickListener.OnItemClick((Integer)v.getTag(),v);
		}
	}
	
	/**
	 * Searches the main row, then the overflow, and returns the first view whose tag equals the
	 * given one. It returns null for a null tag or no match. Items hidden by setVisiableItems are
	 * never added back to the containers, so they are not found.
	 */
	public View getItemByTag(Integer tag){
		if(tag != null){
			for(int i = 0;i < mContainer.getChildCount();i++){
				View childAt = mContainer.getChildAt(i);
				if(childAt != null && tag.equals(childAt.getTag())){
					return childAt;
				}
			}
			for(int i = 0;i < mMoreContainer.getChildCount();i++){
				View childAt = mMoreContainer.getChildAt(i);
				if(childAt != null && tag.equals(childAt.getTag())){
					return childAt;
				}
			}
		}
		return null;
	}

	private LinearLayout newTextItem(boolean isVertical) {
		LinearLayout linearLayout = (LinearLayout)View.inflate(getContext(), isVertical ? R.layout.action_bottom_bar_item_v : R.layout.action_bottom_bar_item_h, null);
		int width = isVertical ? getContext().getResources().getDimensionPixelSize(R.dimen.action_bottom_bar_item_width) : 0;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		if (!isVertical) {
			params.gravity = Gravity.CENTER;
			params.weight = 1f;
		}
		linearLayout.setLayoutParams(params);
		return linearLayout;
	}

	private View newTextMoreItem() {
		View inflateView = (View)View.inflate(getContext(), R.layout.action_bottom_bar_more_item, null);
		return inflateView;
	}

	private ImageView newImageItem() {
		ImageView view = (ImageView) View.inflate(getContext(), R.layout.action_bottom_bar_item_img, null);
		int width = getContext().getResources().getDimensionPixelSize(R.dimen.handle_layout_more_width);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		return view;
	}

	public boolean isWithText() {
		return isWithText;
	}

	public void setWithText(boolean isWithText) {
		this.isWithText = isWithText;
	}
	/**
	 * set entries clicked enabled
	 * @param tags
	 */
	public void setEnableItems(Integer...tags){
		// A null varargs array leaves the set empty, which disables every item except the more
		// image.
		Set<Integer> sets = new HashSet<Integer>();
		if (tags != null) {
			Collections.addAll(sets, tags);
		}
		for(int i = 0;i < mContainer.getChildCount();i++){
			View view = mContainer.getChildAt(i);
			Integer tag = (Integer)view.getTag();
			// Comparing the Integer tag with the int constant unboxes it, so values, not
			// references, are compared.
			if(tag != ITEM_MORE_ID){
				TextView operationType = (TextView)view.findViewById(R.id.operation_type);
				TextView chooseCount = (TextView)view.findViewById(R.id.choose_count);
				view.setEnabled(tag == null ? false : sets.contains(tag));
				operationType.setEnabled(tag == null ? false : sets.contains(tag));
				chooseCount.setEnabled(tag == null ? false : sets.contains(tag));
			}
			// The more image is always enabled so the overflow can still be opened. Overflow items
			// are updated only on reaching that image, so they are handled only once it exists.
			if(tag == ITEM_MORE_ID){
				view.setEnabled(true);
				for(int j = 0;j < mMoreContainer.getChildCount();j++){
					View moreItem = mMoreContainer.getChildAt(j);
					Integer moreTag = (Integer)moreItem.getTag();
					TextView mMoreItem = (TextView)moreItem.findViewById(R.id.actionbar_bottom_more_item_text);
					moreItem.setEnabled(tag == null ? false : sets.contains(moreTag));
					mMoreItem.setEnabled(tag == null ? false : sets.contains(moreTag));
				}
			}
		}
	}
	
	/**
	 * set second text of entries
	 * @param secondText
	 */
	public void setItemsSecondText(String secondText){
		// Only main-row items are updated and overflow items are skipped. The cached
		// Item.mSecondText is unchanged, so a later rebuild shows the text first given to addItem.
		for(int i = 0;i < mContainer.getChildCount();i++){
			View childAt = mContainer.getChildAt(i);
			Integer tag = (Integer)childAt.getTag();
			if(tag != ITEM_MORE_ID){
				TextView chooseCount = (TextView)((LinearLayout)childAt).findViewById(R.id.choose_count);
				chooseCount.setText(secondText);
			}
		}
	}
	
	/**
	 * set the items with the tag of visible
	 * 
	 * @param tags
	 */
	public void setVisiableItems(Integer...tags){
		// Rebuilds both containers from the cache in insertion order, not in the order of tags,
		// and marks each cached item shown or hidden; tags not in the cache are ignored. The
		// vertical layout is chosen from tags.length, so duplicate or unknown tags count too. For
		// example, tags 1,2,3,4 give vertical even if tag 4 was never added.
		Set<Integer> sets = new HashSet<Integer>();
		Collections.addAll(sets, tags);
		mContainer.removeAllViews();
		mMoreContainer.removeAllViews();
		
		boolean isVertical = tags.length > 3 ? true : false;
		for(Item item : mCacheItems.values()){
			if(sets.contains(item.mTag)){
				item.isShow = true;
				addToView(item,isVertical);
			}else{
				item.isShow = false;
			}
		}
	}
	
	/**
	 * return the tags of visible items
	 * 
	 * @return
	 */
	public List<Integer> getVisiableItems(){
		// Reads the isShow flags of the cached items in insertion order, as last set by addItem or
		// setVisiableItems.
		List<Integer> sets = new ArrayList<Integer>();
		for(Item item : mCacheItems.values()){
			if(item.isShow){
				sets.add(item.mTag);
			}
		}
		return sets;
	}
	
	/**
	 * update entries
	 */
	public void updateBottomItems(List<Integer> hiddenItems, List<Integer> showItems) {
		// remove(Integer) removes by value, not by index, because the argument is an Integer
		// object. For example, visible [1,2,3] with hidden [2] and show [4,5] becomes [1,3,4,5],
		// which has four tags and so rebuilds in vertical layout. A shown tag that is already
		// visible is added again and counts twice toward that length.
		List<Integer> visiableItems = getVisiableItems();
		
		if(hiddenItems != null && hiddenItems.size() > 0){
			for (Integer integer : hiddenItems) {
				visiableItems.remove(integer);
			}
		}
		
		if(showItems != null && showItems.size() > 0){
			for (Integer integer : showItems) {
				visiableItems.add(integer);
			}
		}
		setVisiableItems(visiableItems.toArray(new Integer[visiableItems.size()]));
	}
	
	public static interface OnItemClickListener {
		public void OnItemClick(Integer tag, View v);
	}
	
	/**
	 * Cached description of one item. isShow is rewritten by setVisiableItems and read by
	 * getVisiableItems.
	 */
	public static class Item{
		Integer mTag;
		String mText;
		String mSecondText;
		boolean isShow;

		public Item(Integer mTag, String mSecondText, String mText, boolean isShow) {
			this.mTag = mTag;
			this.mSecondText = mSecondText;
			this.mText = mText;
			this.isShow = isShow;
		}
	}
}
