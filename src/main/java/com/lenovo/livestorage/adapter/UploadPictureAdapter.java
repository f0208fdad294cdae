/*
 * Shows picture folders as rows with a composite thumbnail, folder name and image count in
 * parentheses. The thumbnail size comes from the constructor's width and a dimension resource used
 * as an offset. display takes up to three image paths from the set, has BitmapOverlapUtils combine
 * them with that width and offset into one path, and loads it through xUtils BitmapUtils.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.bean.ImageSet;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapOverlapUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class UploadPictureAdapter extends BaseAdapter {

	private List<ImageSet> imageSets = new ArrayList<ImageSet>();
	private Context mContext;
	/**
	 * A square of the constructor width, built once and shared by every row's image view.
	 */
	private LinearLayout.LayoutParams lp;
	private int imageViewWidth = 0;
	/**
	 * Pixel offset read from a dimension resource and passed to listToPath with the width.
	 */
	private int imageViewOffset = 0;
	private static final String TAG = "UploadPictureAdapter";

	public UploadPictureAdapter(Context context, int imageWidth) {
		mContext = context;
		imageViewOffset = context.getResources().getDimensionPixelSize(
				R.dimen.photo_listview_file_album_image_offset);
		imageViewWidth = imageWidth;
		lp = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
	}

	public void setDirectorys(List<ImageSet> imageSets) {
		this.imageSets = imageSets;
	}

	/**
	 * Thumbnails composed after this call use the new width in listToPath.
	 */
	public void setImageViewWidth(int imageViewWidth) {
		this.imageViewWidth = imageViewWidth;
	}

	@Override
	public int getCount() {
		return imageSets.size();
	}

	@Override
	public ImageSet getItem(int arg0) {
		return imageSets.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_picture_adapter, null);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.upload_picture_image);
		// Forces each thumbnail view to the square size, whatever the layout file declares.
		image.setLayoutParams(lp);
		display(position, image);
		TextView folderName = (TextView) convertView
				.findViewById(R.id.upload_picture_directory);
		folderName.setText(getItem(position).getParentName());
		TextView imageCount = (TextView) convertView
				.findViewById(R.id.upload_picture_count);
		// A set of 12 images shows "(12)".
		imageCount.setText("(" + getItem(position).getImageCount() + ")");
		return convertView;
	}

	// Shows up to three images of the set overlapped in one thumbnail
	private void display(int postion, ImageView iv) {
		// count is the smaller of 3 and the image count: 2 images give 2 paths and 10 give 3. The
		// loop reads that many entries from getImages(), so the set must hold at least imageCount
		// images.
		int count = 3;
		if (getItem(postion).getImageCount() <= 3) {
			count = getItem(postion).getImageCount();
		}
		String[] paths = new String[count];
		for (int i = 0; i < count; i++) {
			paths[i] = ((ImageInfo) getItem(postion).getImages().get(i)).getFilePath();
		}
		String path = BitmapOverlapUtils.listToPath(paths, imageViewWidth,
				imageViewOffset);
		// A new BitmapUtils is created on each bind, with the default picture set for both the
		// loading and the failed state.
		BitmapUtils bm = new BitmapUtils(mContext);
		bm.configDefaultLoadFailedImage(R.drawable.ic_pic_default);
		bm.configDefaultLoadingImage(R.drawable.ic_pic_default);
		bm.display(iv, path, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// On success the bitmap goes straight into the view; a failure is only logged.
				container.setImageBitmap(bitmap);
				LogUtil.d(TAG, "thumbnailUrl onLoadCompleted");
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				LogUtil.d(TAG, "onLoadFailed");
			}
		}, false);

	}
}
