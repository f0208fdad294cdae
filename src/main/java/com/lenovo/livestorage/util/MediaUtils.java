/*
 * Opens files picked from a list and shows their details. playMedia checks the index and
 * dispatches on the same 0, 1, 2, 3, 6 codes that FormatUtil.getFileInfoTypeByFileType returns.
 * Video disconnects the music service and starts a player; music and pictures start their
 * activities with a window of the list in a Bundle. Documents are downloaded as a temporary copy
 * and opened in a viewer when the download callback fires. Pictures, music and video are then
 * recorded as recent through visitFile, documents are not, and showDetailsDialog builds an ordered
 * label-to-value map through getDetailsMap using FormatUtil formatting.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.MusicPlayerActivity;
import com.lenovo.livestorage.activity.VideoPlayActivity;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.picture.PicturePlayerActivity;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.utils.FileOperationHelper;
import com.lenovo.livestorage.utils.IntentBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 播放媒体文件帮助类
 *
 */
public class MediaUtils {

	private final static String TAG = "MediaUtils";

	/* 播放器传输给子页面的"媒体类型 和 文件列表" 数据最大列表大小*/
	private final static int TRANSFER_DATA_LIMIT = 600;
	/* 播放器传输给子页面的"媒体类型 和 文件列表" 数据发给子页面的 上下 列表偏移量 */
	private final static int TRASNSFER_DATA_OFFSET = 300;

	/* 媒体类型定义*/
	public final static int MEDIATYPE_PIC = 0;// 图片
	public final static int MEDIATYPE_MUSIC = 1;// 音乐
	public final static int MEDIATYPE_VIDEO = 2;// 视频
	public final static int MEDIATYPE_DOC = 3;// 文档
	/**
	 * The APK code 4 from FormatUtil has no constant here, so playMedia ignores it and
	 * getDetailsMap gives it the default rows.
	 */
	public final static int MEDIATYPE_OTHER = 6;// 其他

	/**
	 * 播放媒体文件 入口
	 * @param mediaType 		媒体类型
	 * @param play_pos 			当前媒体文件的下标
	 * @param searchInfoList 	要播放的文件列表
	 */
	public static void playMedia(Context context, int mediaType, int play_pos, ArrayList<FileInfo> searchInfoList) {
		// A null list or an index outside 0..size-1 returns silently, which keeps the later
		// get(play_pos) calls in range. A code other than the four handled cases does nothing.
		if (searchInfoList == null || play_pos >= searchInfoList.size() || play_pos < 0) return;
		LogUtil.d(TAG, "playMedia old type=" + mediaType + " curIndex=" + play_pos + " datas=" + searchInfoList.size() + " clickInfo=" + searchInfoList.get(play_pos));
		switch (mediaType) {
			case MEDIATYPE_VIDEO:
				// The music service is disconnected before the video player starts.
				MusicServiceManager instence = MusicServiceManager.getInstence(context);
				instence.disconnectService();
				playVideo(context, play_pos, searchInfoList);
				// The recent-file record uses the item from the full list, not from any window.
				MediaUtils.visitFile(context, searchInfoList.get(play_pos));
				break;
			case MEDIATYPE_MUSIC:
				playMusic(context, play_pos, searchInfoList);
				MediaUtils.visitFile(context, searchInfoList.get(play_pos));
				break;
			case MEDIATYPE_PIC:
				playPic(context, play_pos, searchInfoList);
				MediaUtils.visitFile(context, searchInfoList.get(play_pos));
				break;
			case MEDIATYPE_DOC:
				playDoc(context, play_pos, searchInfoList);
				break;
		}
	}

	/**
	 * Only onDownLoadFinish acts, handing the local path to IntentBuilder.viewFile. Errors and the
	 * other callbacks are only logged, so a failed download shows the user nothing from here.
	 */
	private static void playDoc(Context context, int play_pos, ArrayList<FileInfo> searchInfoList) {
		FileOperationHelper fileOperationHelper = new FileOperationHelper(new FileOperationHelper.IOperationProgressListener() {
			@Override
			public void onRequestFinish(RequestBase mRequestBase) {
				LogUtil.d("OpenFile", "onRequestFinish ");
			}

			@Override
			public void onRequestError(RequestBase mRequestBase) {
				LogUtil.d("OpenFile", "onRequestError ");
			}

			@Override
			public void onFileChanged(String path) {
				LogUtil.d("OpenFile", "onFileChanged ");
			}

			@Override
			public void onDownLoadFinish(FileInfo lFileInfo, String filePath) {
				LogUtil.d("OpenFile", "onDownLoadFinish filePath=" + filePath);
				IntentBuilder.viewFile(context, filePath);
			}

			@Override
			public void onDownLoadError() {
				LogUtil.d("OpenFile", "onDownLoadError ");
			}
		}, context);
		fileOperationHelper.loadDownTem(searchInfoList.get(play_pos));
	}

	private static void playVideo(Context context, int index, ArrayList<FileInfo> searchInfoList) {
		FileInfo info = searchInfoList.get(index);
		String videoUrl = "";
		// The whole file path, slashes included, is URL-encoded before NetUtils builds the stream
		// URL; if encoding throws, the raw path is used. With no item or no path, the URL stays
		// empty.
		if (info != null && info.filePath != null) {
			String path = info.filePath;
			try {
				path = URLEncoder.encode(info.filePath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			videoUrl = NetUtils.getVideoPlayUrl(path);
		}
		Uri uri = Uri.parse(videoUrl);
		LogUtil.d(TAG, "goplay video  uri = " + uri);
		if (MyConstants.SHOW_PRIVATE) {
			Intent intent = new Intent(context, VideoPlayActivity.class);
			intent.putExtra("videoName", info.fileName);
			intent.putExtra("videoPath", videoUrl);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			try {
				context.startActivity(intent);
			} catch (Exception e) {// 启动失败时不闪退
				LogUtil.e(TAG, "crash -- playVideo e : " + e.getMessage());
			}
		}
	}

	private static void playMusic(Context context, int play_pos, ArrayList<FileInfo> searchInfoList) {
		ArrayList<FileInfo> media_datas = new ArrayList<>();
		// Lists over 600 items are cut to up to 300 items before and 300 from the chosen item (end
		// exclusive), and the index is rebased into that window. With 1000 items: index 500 gives
		// start 200, end 800, new index 300; index 900 gives start 600, end 1000, new index 300;
		// index 100 gives start 0, end 400, index 100.
		if (searchInfoList.size() > TRANSFER_DATA_LIMIT) {
			int curIndex = play_pos;
			int end = curIndex + (TRASNSFER_DATA_OFFSET) >= searchInfoList.size() ? searchInfoList.size() : curIndex + TRASNSFER_DATA_OFFSET;
			int start = curIndex - (TRASNSFER_DATA_OFFSET) < 0 ? 0 : curIndex - TRASNSFER_DATA_OFFSET;
			play_pos = play_pos - start;
			LogUtil.d(TAG, "start = " + start + " end = " + end);
			media_datas.addAll(searchInfoList.subList(start, end));
		} else {
			// Lists of 600 or fewer are passed whole, without a copy.
			media_datas = searchInfoList;
		}
		LogUtil.d(TAG,"playPic -- new curIndex=" + play_pos + " transferDatas=" + media_datas.size() + " fileInfo="+ searchInfoList.get(play_pos));
		Intent intent = new Intent(context, MusicPlayerActivity.class);
		Bundle bn = new Bundle();
		// The music player reads these keys, which differ from the picture viewer's keys.
		bn.putInt("index_key", play_pos);
		bn.putParcelableArrayList("itemlist_key", media_datas);
		intent.putExtras(bn);
		context.startActivity(intent);
	}

	/**
	 * Same windowing as playMusic, but it passes the result under player_index and player_itemlist
	 * for the picture viewer.
	 */
	private static void playPic(Context context, int curIndex, ArrayList<FileInfo> searchInfoList) {
		ArrayList<FileInfo> media_datas = new ArrayList<>();
		if (searchInfoList.size() > TRANSFER_DATA_LIMIT) {
			int end = curIndex + (TRASNSFER_DATA_OFFSET) >= searchInfoList.size() ? searchInfoList.size() : curIndex + TRASNSFER_DATA_OFFSET;
			int start = curIndex - (TRASNSFER_DATA_OFFSET) < 0 ? 0 : curIndex - TRASNSFER_DATA_OFFSET;
			curIndex = curIndex - start;
			LogUtil.d(TAG, "start = " + start + " end = " + end);
			media_datas.addAll(searchInfoList.subList(start, end));
		} else {
			media_datas = searchInfoList;
		}
		LogUtil.d(TAG, "playPic -- new curIndex=" + curIndex + " transferDatas=" + media_datas.size() + " fileInfo=" + searchInfoList.get(curIndex));
		// 启动滑动赏析界面
		Intent intent = new Intent(context, PicturePlayerActivity.class);
		Bundle bn = new Bundle();
		bn.putInt("player_index", curIndex);
		bn.putParcelableArrayList("player_itemlist", media_datas);
		intent.putExtras(bn);
		context.startActivity(intent);
	}

	// 同步到 最近使用
	public static void visitFile(Context context, FileInfo fileInfo) {
		if (fileInfo != null) {
			RecentVisitFileDao fileDao = RecentVisitFileDao.getInstance(context);
			// The visit time is the current clock; the other fields are copied from the file item.
			// The insert-or-update result is only logged.
			RecentFileInfo info = new RecentFileInfo(fileInfo.fileType, fileInfo.fileName, fileInfo.clientId, fileInfo.createTime, System.currentTimeMillis(), fileInfo.fileUrl, fileInfo.thumbnailUrl, fileInfo.filePath);
			boolean insertOrUpdate = fileDao.insertOrUpdate(info);
			LogUtil.d("VisitFile", "visitFile : info = " + info + " ;; insertOrUpdate=" + insertOrUpdate);
		}
	}


	// 显示详细信息对话框（类型 7 不显示）
	public static void showDetailsDialog(Context context, int mediatype, FileInfo fileInfo) {
		LogUtil.d(TAG, "showDetailsDialog -- context=" + context + " mediatype=" + mediatype + " fileinfo=" + fileInfo);
		LiveStorageAlertDialog dialog = null;
		// Code 7 shows nothing; every other code, unknown ones included, gets a dialog.
		if (mediatype != 7) {
			LinkedHashMap<String, String> dialogMap = getDetailsMap(context, mediatype, fileInfo);
			dialog = new LiveStorageAlertDialog.Builder(context).
					setTitle(R.string.dialog_details_title).
					setFileDetailView(dialogMap).
					setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.show();
		}
	}

	public static LinkedHashMap<String, String> getDetailsMap(Context context, int mediatype, FileInfo fileInfo) {
		String value = null;
		// LinkedHashMap keeps insertion order, so rows appear in the order of the put calls, which
		// differs per media type.
		LinkedHashMap<String, String> dialogMap = new LinkedHashMap<String, String>();

		// 公有属性
		// 文件名
		if (TextUtils.isEmpty(fileInfo.fileName)) {
			value = context.getString(R.string.common_unknown_file);
		} else {
			value = fileInfo.fileName;
		}

		switch (mediatype) {
			case MEDIATYPE_PIC:
				dialogMap.put(context.getString(R.string.dialog_details_name), value);
				dialogMap.put(context.getString(R.string.dialog_details_create_time), FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1));
				dialogMap.put(context.getString(R.string.dialog_details_type), FormatUtil.getFileSuffix(fileInfo.fileName));
				dialogMap.put(context.getString(R.string.dialog_details_size), String.valueOf(Formatter.formatFileSize(context, fileInfo.size)));
				// A frame such as 1920x1080 is shown as 1920*1080, and an empty frame shows the
				// unknown text. Size comes from Android's Formatter, which picks units such as KB
				// or MB.
				dialogMap.put(context.getString(R.string.dialog_details_dimension), TextUtils.isEmpty(fileInfo.frame) ? context.getString(R.string.common_unknown) : fileInfo.frame.replace("x", "*"));
				dialogMap.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath));
				break;

			case MEDIATYPE_MUSIC:
				dialogMap.put(context.getString(R.string.dialog_details_name), value);
				// 歌手
				dialogMap.put(context.getString(R.string.dialog_details_singer), TextUtils.isEmpty(fileInfo.artist) ? context.getString(R.string.common_unknown_singer) : fileInfo.artist);
				// 专辑
				dialogMap.put(context.getString(R.string.dialog_details_album), TextUtils.isEmpty(fileInfo.album) ? context.getString(R.string.common_unknown_album) : fileInfo.album);
				// 播放时长
				dialogMap.put(context.getString(R.string.dialog_details_duration), FormatUtil.getDurationString(fileInfo.duration));
				// 文件大小
				dialogMap.put(context.getString(R.string.dialog_details_size), String.valueOf(Formatter.formatFileSize(context, fileInfo.size)));
				// 文件类型
				dialogMap.put(context.getString(R.string.dialog_details_type), FormatUtil.getFileSuffix(fileInfo.fileName));
				// 创建时间
				dialogMap.put(context.getString(R.string.dialog_details_create_time), FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1));
				// 文件路径
				dialogMap.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath));
				break;

			case MEDIATYPE_VIDEO:
				dialogMap.put(context.getString(R.string.dialog_details_name), value);
				// 播放时长
				dialogMap.put(context.getString(R.string.dialog_details_duration), FormatUtil.getDurationString(fileInfo.duration));
				// 创建时间
				dialogMap.put(context.getString(R.string.dialog_details_create_time), FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1));
				// 文件类型
				dialogMap.put(context.getString(R.string.dialog_details_type), FormatUtil.getFileSuffix(fileInfo.fileName));
				// 文件大小
				dialogMap.put(context.getString(R.string.dialog_details_size), String.valueOf(Formatter.formatFileSize(context, fileInfo.size)));
				// 画面分辨率
				dialogMap.put(context.getString(R.string.dialog_details_dimension), TextUtils.isEmpty(fileInfo.frame) ? context.getString(R.string.common_unknown) : fileInfo.frame.replace("x","*"));
				// 文件路径
				dialogMap.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath));
				break;

			case MEDIATYPE_DOC:
				dialogMap.put(context.getString(R.string.dialog_details_name), value);
				// 创建时间
				dialogMap.put(context.getString(R.string.dialog_details_create_time), FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1));
				// 文件大小
				dialogMap.put(context.getString(R.string.dialog_details_size), String.valueOf(Formatter.formatFileSize(context, fileInfo.size)));
				// 文件类型
				dialogMap.put(context.getString(R.string.dialog_details_type), FormatUtil.getFileSuffix(fileInfo.fileName));
				// 文件路径
				dialogMap.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath));
				break;

			// MEDIATYPE_OTHER and any unlisted code get the generic rows: name, creation time,
			// size, type and path.
			default:
				dialogMap.put(context.getString(R.string.dialog_details_name), value);
				// 创建时间
				dialogMap.put(context.getString(R.string.dialog_details_create_time), FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1));
				// 文件大小
				dialogMap.put(context.getString(R.string.dialog_details_size), String.valueOf(Formatter.formatFileSize(context, fileInfo.size)));
				// 文件类型
				dialogMap.put(context.getString(R.string.dialog_details_type), FormatUtil.getFileSuffix(fileInfo.fileName));
				// 文件路径
				dialogMap.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath));
				break;
		}
		return dialogMap;
	}

	/**
	 * URL添加时间戳
	 * @return url
	 */
	public static String wrapUrl(String url, long timestamp) {
		// The parameter is always joined with &, so url must already have a query string; for
		// example "list?id=1" with 5 gives "list?id=1&timestamp=5".
		return new StringBuilder(url)
				.append("&timestamp=")
				.append(timestamp).toString();
	}
}
