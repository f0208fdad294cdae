/*
 * Shows the images of one folder as a grid of cells with per-image check boxes. getCount reports
 * three more cells than there are images; for those extra positions getItem returns null and they
 * render as hidden placeholders. Selection is held in each ImageInfo's flag. Tapping either the
 * check box or the image toggles it and reports the new state to the fragment's listener, and
 * setSelectedAll sets every flag and redraws.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.fragment.SelectUploadPictureFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class UploadPictureDetailAdapter extends BaseAdapter {

	/**
	 * setImageInfo replaces this reference, so the caller's ImageInfo objects carry the check
	 * flags.
	 */
	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	private Context mContext;
	private RelativeLayout.LayoutParams lp;
	private int imageViewWidth = 0;
	private FileIconHandler handler;
	private SelectUploadPictureFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;

	private final static String TAG = "UploadPictureDetailAdapter";

	public UploadPictureDetailAdapter(Context context, int imageWidth) {
		mContext = context;
		handler = FileIconHandler.getInstance(mContext);
		imageViewWidth = imageWidth;
		// Square cell size from the constructor width, shared by every real image cell.
		lp = new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth);
	}

	public void setImageInfo(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
	
	public void setOnCheckBoxChangedListener(SelectUploadPictureFilesFragment.MyCheckBoxChangedListener listener) {
		checkBoxChangedListener = listener;
	}

	/**
	 * Returns a new list of the checked ImageInfo objects in grid order, empty if none are
	 * checked.
	 */
	public List<ImageInfo> getSelectImageInfo() {
		List<ImageInfo> selectImageInfos = new ArrayList<ImageInfo>();
		for (ImageInfo imageInfo : imageInfos) {
			if (imageInfo.isChecked()) {
				selectImageInfos.add(imageInfo);
			}
		}
		return selectImageInfos;
	}

	/**
	 * One listener call for the batch, then notifyDataSetChanged rebinds cells so the boxes match
	 * the flags.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (ImageInfo imageInfo : imageInfos) {
			imageInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stops at the first unchecked image; an empty list yields true.
	 */
	public boolean isCheckedAll() {
		for (ImageInfo imageInfo : imageInfos) {
			if (!imageInfo.isChecked()) {
				return false;
			}
		}
		return true;
	}

	public void setImageViewWidth(int imageViewWidth) {
		this.imageViewWidth = imageViewWidth;
	}

	// Three extra empty cells are appended after the images
	@Override
	public int getCount() {
		// With 10 images this reports 13 cells, and positions 10 to 12 become placeholders.
		return imageInfos.size() + 3;
	}

	@Override
	public ImageInfo getItem(int arg0) {
		// Code that calls this must first check the position against imageInfos.size(), because
		// padding positions give null.
		return arg0 >= imageInfos.size() ? null : imageInfos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_picture_detail_adapter, null);
		}
		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.upload_picture_detail_image);
		final CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.upload_picture_detail_checkbox);
		// Only real image positions are bound; the shared model is never read for padding cells.
		if (position < imageInfos.size()) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(lp);
			// A new loader is created per bind, showing the default picture while loading and
			// after a failure.
			BitmapUtils bm = new BitmapUtils(mContext);
			bm.configDefaultLoadFailedImage(R.drawable.ic_pic_default);
			bm.configDefaultLoadingImage(R.drawable.ic_pic_default);
			bm.display(imageView,
					getItem(position).getFilePath(),
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
							LogUtil.d(TAG, uri + " onLoadCompleted");
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							LogUtil.d(TAG, uri + " onLoadFailed");
						}
					}, false);
			// Made visible again because a recycled view may have been a placeholder with its box
			// GONE.
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(getItem(position).isChecked());
			// Flips the model flag; the CheckBox toggles its own display on click.
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = getItem(position).isChecked();
					getItem(position).setChecked(!isChecked);
					if (checkBoxChangedListener != null) {
						checkBoxChangedListener.onCheckBoxChangerListener(!isChecked);
					}
				}
			});
			// Tapping the image computes the inverted state and sets the CheckBox widget
			// explicitly, since this click does not pass through the box.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = false;
					if (!getItem(position).isChecked()) {
						isChecked = true;
					}
					checkBox.setChecked(isChecked);
					getItem(position).setChecked(isChecked);
					if (checkBoxChangedListener != null) {
						checkBoxChangedListener
								.onCheckBoxChangerListener(isChecked);
					}
				}
			});
		} else {
			// Padding cell: the box is removed, and the image is hidden with INVISIBLE so the cell
			// keeps its grid space.
			checkBox.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.ic_pic_default);
			imageView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
