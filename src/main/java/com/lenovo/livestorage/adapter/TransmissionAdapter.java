/*
 * Shows the upload and download tasks that LoadManager is working on as list rows. Each row's
 * LoadItemViewHolder draws the task's name, direction, destination, progress, state and icon, and
 * handles the pause/resume and delete buttons. The adapter keeps its own copy of the manager's
 * loading list and rebuilds it only in notifyData. Each getView gives the task a fresh
 * LoadRequestCallBack that holds a weak reference to the row's holder, so transfer events redraw
 * that row on the main thread. A row drawn in SUCCESS state makes the listener update and the list
 * reload, then calls the listener's add-complete hook.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.NotifyTranferCompleteListUpdateListener;
import com.lenovo.livestorage.utils.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TransmissionAdapter extends BaseAdapter {
	private static final String TAG = TransmissionAdapter.class.getSimpleName();
	private Context context;
	/**
	 * A copy of the manager's list, not the list itself. getCount and getItem read this copy, so
	 * tasks added or removed in the manager appear only after notifyData rebuilds it.
	 */
	private List<LoadTaskInfo> mLoadTaskInfoList = new ArrayList<LoadTaskInfo>();
	private LoadManager loadManager;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private FileIconHandler handler;
	private DisplayImageOptions imageOptions;

	private NotifyTranferCompleteListUpdateListener mNotifyListUpdateListener;
	/**
	 * Read once in the constructor and kept as an empty string when the application has no server
	 * info. It is shown as the destination of upload rows.
	 */
	private String serviceName;

	private Drawable drawableNormal;
	private Drawable drawableFailed;

	public TransmissionAdapter(Context context, LoadManager loadManager,
			NotifyTranferCompleteListUpdateListener l) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.loadManager = loadManager;
		this.mLoadTaskInfoList = new ArrayList<LoadTaskInfo>(
				loadManager.getLoadingInfoList());
		this.mImageLoader = ImageLoader.getInstance();
		handler = FileIconHandler.getInstance(context);
		this.mNotifyListUpdateListener = l;
		ServerInfo serverInfo = LiveStorageApplication.getInstance()
				.getServerInfo();
		serviceName = "";
		if (serverInfo != null) {
			serviceName = serverInfo.serviceName;
		}

		drawableNormal = context.getResources().getDrawable(
				R.drawable.transfer_seekbar_img);
		drawableFailed = context.getResources().getDrawable(
				R.drawable.transfer_failed_seekbar_img);
	}

	/**
	 * Once the listener is cleared, notifyUpdateData, remove and a SUCCESS refresh only reload
	 * this adapter.
	 */
	public void removeNotifyListUpdateListener() {
		this.mNotifyListUpdateListener = null;
	}

	@Override
	public int getCount() {
		return mLoadTaskInfoList.size();
	}

	@Override
	public LoadTaskInfo getItem(int position) {
		return mLoadTaskInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LoadTaskInfo loadInfo = mLoadTaskInfoList.get(position);

		LoadItemViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.transmission_item, null);
			holder = new LoadItemViewHolder(loadInfo);
			ViewUtils.inject(holder, view);
			view.setTag(holder);
			holder.refresh();
		} else {
			holder = (LoadItemViewHolder) view.getTag();
			holder.update(loadInfo);
		}

		// Each call replaces the task's callback, so only the most recently drawn row gets the
		// task's events. The weak reference lets a dropped holder be collected, and then
		// refreshListItem does nothing. A callback left on a task whose row was recycled redraws
		// whatever task that holder shows now.
		loadInfo.setCallback(new LoadRequestCallBack());
		loadInfo.getCallback().setUserTag(
				new WeakReference<LoadItemViewHolder>(holder));

		return view;
	}

	/**
	 * The listener is told first, then the row list is copied again from the manager.
	 */
	public void notifyUpdateData() {
		if (mNotifyListUpdateListener != null) {
			mNotifyListUpdateListener.onNotifyUpdateListener();
		}
		notifyData();
	}

	/**
	 * The snapshot must be replaced before notifyDataSetChanged, or the list would redraw with the
	 * old count.
	 */
	public void notifyData() {
		mLoadTaskInfoList = new ArrayList<LoadTaskInfo>(
				loadManager.getLoadingInfoList());
		notifyDataSetChanged();
	}

	/**
	 * Every transfer event posts refreshListItem to the main looper, so views change on the UI
	 * thread whichever thread reports the event. The row reads progress from its LoadTaskInfo, so
	 * the counts passed to onLoading are only logged.
	 */
	private class LoadRequestCallBack extends RequestCallBack<File> {
		/**
		 * Set only inside refreshListItem, so log lines before the first redraw show null.
		 */
		private String name;

		private void refreshListItem() {
			LogUtil.d("TAG", "usertag = " + userTag);
			if (userTag != null) {
				// userTag is the weak holder reference that getView attaches to this callback.
				WeakReference<LoadItemViewHolder> tag = (WeakReference<LoadItemViewHolder>) userTag;
				LoadItemViewHolder holder = tag.get();
				LogUtil.d("TAG", "holder = " + holder);
				if (holder != null) {
					this.name = holder.loadInfo.getFilePath();
					LogUtil.d("TAG", "name = " + name);
					holder.refresh();
				}
			}
		}

		@Override
		public void onStart() {
			LogUtil.d("TAG", "onStart()..." + name);
			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					refreshListItem();
				}
			});
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtil.d("TAG", "onLoading()..." + name + " : isUploading : "
					+ isUploading + ";; total : " + total + ";; current : "
					+ current);

			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					refreshListItem();
				}
			});
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogUtil.d("TAG", "onSuccess()..." + name);
			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					refreshListItem();
				}
			});
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtil.d("TAG", "onFailure()..." + name + " : error : "
					+ (error == null ? "null" : error.getMessage())
					+ ";; msg : " + msg);
			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					refreshListItem();
				}
			});
		}

		@Override
		public void onCancelled() {
			LogUtil.d("TAG", "onCancelled()..." + name);
			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					refreshListItem();
				}
			});
		}
	}

	public class LoadItemViewHolder {

		@ViewInject(R.id.tranfer_seekbar)
		ProgressBar seekBar;

		@ViewInject(R.id.tranfer_fail_seekbar)
		ProgressBar failSeekBar;

		@ViewInject(R.id.transfer_contral)
		ImageView stopBtn;

		@ViewInject(R.id.transfer_delete)
		ImageView removeBtn;

		@ViewInject(R.id.iv_item_group_icon)
		ImageView mIcon;

		@ViewInject(R.id.file_name)
		TextView mFileName;

		@ViewInject(R.id.file_size)
		TextView size;

		@ViewInject(R.id.transfer_type)
		ImageView mTransferTypeIcon;

		@ViewInject(R.id.trafer_message)
		TextView state;

		private LoadTaskInfo loadInfo;

		public LoadItemViewHolder(LoadTaskInfo loadInfo) {
			this.loadInfo = loadInfo;
		}

		/**
		 * Waiting, started and loading tasks are stopped through the manager. Cancelled or failed
		 * tasks are queued again only while logged in; otherwise a network-interrupt toast is
		 * shown. SUCCESS and any other state match no case, so the click does nothing.
		 */
		@OnClick(R.id.transfer_contral)
		public void stop(View view) {
			HttpHandler.State state = loadInfo.getState();

			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:
				try {
					loadManager.stopLoad(loadInfo);
				} catch (DbException e) {
					// A database error is logged and swallowed, and the row keeps its state.
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case CANCELLED:
			case FAILURE:
				/* 网络重新连接 */
				if (LoginService.getInstance() != null
						&& LoginService.getInstance().isLogined()) {
					// The task is marked WAITING before the manager is asked to deal with its
					// tasks. notifyData then redraws the list.
					loadInfo.setState(HttpHandler.State.WAITING);
					loadManager.dealLoadTask();
					notifyData();
				} else {
					ToastUtils.showLong(context,
							R.string.common_error_network_interrupt);
				}
				break;
			}
		}

		/**
		 * If removeLoading throws a DbException, both the listener call and the reload are
		 * skipped, so the row stays shown.
		 */
		@OnClick(R.id.transfer_delete)
		public void remove(View view) {
			try {
				loadManager.removeLoading(loadInfo);
				if (mNotifyListUpdateListener != null)
					mNotifyListUpdateListener.onNotifyUpdateListener();
				notifyData();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Used when a recycled row is rebound to another task. Every view is redrawn so nothing
		 * from the old task remains.
		 */
		public void update(LoadTaskInfo loadInfo) {
			this.loadInfo = loadInfo;
			refresh();
		}

		/**
		 * Every view is reset first: visible pause button, normal bar, hidden failed bar and grey
		 * text. The state switch then overrides those defaults, so a recycled holder never keeps
		 * another task's look.
		 */
		public void refresh() {
			String fileName = this.loadInfo.getFileName();
			mFileName.setText(fileName);

			mTransferTypeIcon
					.setImageResource(loadInfo.isUpload() ? R.drawable.ic_transfer_type_upload
							: R.drawable.ic_transfer_type_download);

			// A download's destination is its local parent folder name; for example,
			// /sdcard/Download/a.jpg shows Download. An empty path or a path with no parent keeps
			// the unknown string. Uploads show serviceName instead.
			String downLoadFileParentName = context
					.getString(R.string.common_unknown);

			if (!loadInfo.isUpload()) {
				String downloadName = loadInfo.getFilePath();
				if (!TextUtils.isEmpty(downloadName)) {
					File file = new File(downloadName);
					File parentFile = file.getParentFile();
					if (parentFile != null) {
						downLoadFileParentName = parentFile.getName();
					}
				}
			}
			state.setText(loadInfo.isUpload() ? context
					.getString(R.string.transferpage_upload_to)
					+ " "
					+ serviceName
					: context
							.getString(R.string.transferpage_download_to)
							+ " " + downLoadFileParentName);
			state.setTextColor(context.getResources().getColor(
					R.color.trasfer_list_item_gary));

			// Percent is computed in long before the int cast. For example, progress 512000 of
			// length 2048000 gives 25. A length of 0 or less avoids the division and shows 0 with
			// an unknown size. Both bars get the same value, so showing the failed bar keeps the
			// same position.
			if (this.loadInfo.getFileLength() > 0) {
				seekBar.setProgress((int) (this.loadInfo.getProgress() * 100 / this.loadInfo
						.getFileLength()));
				failSeekBar
						.setProgress((int) (this.loadInfo.getProgress() * 100 / this.loadInfo
								.getFileLength()));
				size.setText(Util.convertStorage(this.loadInfo.getFileLength()));
			} else {
				seekBar.setProgress(0);
				failSeekBar.setProgress(0);
				size.setText(R.string.common_unknown);
			}
			stopBtn.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			failSeekBar.setVisibility(View.GONE);

			stopBtn.setImageResource(R.drawable.transfer_btn_pause);

			HttpHandler.State stateValues = this.loadInfo.getState();
			switch (stateValues) {
			case WAITING:
				stopBtn.setImageResource(R.drawable.transfer_btn_pause);
				break;
			case STARTED:
				stopBtn.setImageResource(R.drawable.transfer_btn_pause);
				break;
			case LOADING:
				stopBtn.setImageResource(R.drawable.transfer_btn_pause);
				break;
			case CANCELLED:
				stopBtn.setImageResource(R.drawable.transfer_btn_play);
				break;
			// The red failed bar is made visible, and the text switches to the failure string in
			// red.
			case FAILURE:
				failSeekBar.setVisibility(View.VISIBLE);
				stopBtn.setImageResource(R.drawable.transfer_btn_failed);
				state.setText(this.loadInfo.isUpload() ? R.string.transferpage_upload_failed
						: R.string.transferpage_download_failed);
				state.setTextColor(context.getResources().getColor(
						R.color.trasfer_list_item_red));
				break;
			// A finished row hides its controls, and notifyUpdateData rebuilds the list from the
			// manager. The task's row therefore stays only if the manager still lists it.
			case SUCCESS:
				LogUtil.d("TAG", "success -- ");
				failSeekBar.setVisibility(View.GONE);
				stopBtn.setVisibility(View.INVISIBLE);
				seekBar.setVisibility(View.INVISIBLE);
				notifyUpdateData();

				if (mNotifyListUpdateListener != null) {
					mNotifyListUpdateListener.onNotifyAddCompleteListListener();
				}
				break;
			}

			// The type's resource icon is set first as a placeholder. Uploads then get a local
			// file icon. Downloads of types 0, 1 and 2 load the server thumbnail over it, and
			// other types keep the placeholder.
			int id = FormatUtil.getResIdByFileType(fileName);
			int type = FormatUtil.getFileInfoTypeByFileType(fileName);
			mIcon.setImageResource(id);
			if (this.loadInfo.isUpload()) {
				handler.setFileIcon(this.loadInfo.getFilePath(), 0, 0, mIcon, 0);

			} else if (type == 1 || type == 2 || type == 0) {
				// File types that have a server-side thumbnail
				String thumbnail = this.loadInfo.getThumbnailUrl();

				if (thumbnail != null) {
					// 对文件名进行URLEncoder转码
					thumbnail = FormatUtil.encodeXUtilsUrl(thumbnail);
				}

				// A null thumbnail skips encoding but is still passed on to build the address.
				thumbnail = NetUtils.getRecentFileInfothumbnailUrl(thumbnail);
				LogUtil.d(TAG, "thumbnail : " + thumbnail);

				if (mImageLoader != null) {
					LogUtil.d(TAG, "mImageLoader != null");
					LiveStorageApplication lsApp = LiveStorageApplication
							.getInstance();
					// The placeholder and fallback image for the load is chosen by the file type's
					// icon resource.
					imageOptions = DisplayImageOptionsFactory
							.getImageOption(FormatUtil
									.getResIdByFileType(loadInfo.getFileName()));
					mImageLoader.displayImage(thumbnail,
							mIcon, imageOptions);
				}

			}
		}
	}
}
