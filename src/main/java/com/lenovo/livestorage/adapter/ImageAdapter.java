/*
 * Supplies an Android list with rows of three photo thumbnails, extending BaseContentAdapter with
 * layouts chosen by SORT_TYPE and the album flags. With SORT_TYPE 2, updateGroupIndexList folds
 * groups from other years under one header row per year and gives each current-year group its own
 * dated header. getCount, getGroupView and getFileView then read the position maps it builds. With
 * SORT_TYPE 4 and no album open, each row shows three groups as covers made from up to three
 * downloaded thumbnails, and tapping a cover sets mAlbumEntered so the same adapter lists that one
 * group's files. reloadData, setFileInfo, getSelectFileInfo and resetScene form a scene mode that
 * swaps a group's file list in the shared mFileInfosMap and puts it back afterwards.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.util.BitmapUtil;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.view.MTextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseContentAdapter {

	/**
	 * Photos per row. getFileIndex, getFileCommonView and transFileNumToRowNumInGroup use it, so
	 * row 2 of a group (counting from 0) starts at file 6.
	 */
	final static int LINE_NUM = 3;
	/**
	 * Cap on thumbnails stacked into one album cover, and also the number of groups per album row
	 * in getFileAlbumView. The album-mode row count in getCount divides by LINE_NUM instead, so
	 * changing one without the other makes the row count disagree with the groups shown.
	 */
	final static int ALBUM_PIC_NUM = 3;

	/**
	 * Cached child views of one three-photo row, stored as the row view's tag so a recycled
	 * convertView skips findViewById; getFileCommonView reuses a view only if its tag is this
	 * type.
	 */
	class PhotoViewHolder {
		public ImageView picIV1;
		public ImageView picIV2;
		public ImageView picIV3;
		public CheckBox checkBox1;
		public CheckBox checkBox2;
		public CheckBox checkBox3;
		public ImageView unReadPicIV1;
		public ImageView unReadPicIV2;
		public ImageView unReadPicIV3;
	}

	/**
	 * Cached views of one album row (cover, checkbox, name and size for each of three groups);
	 * getFileAlbumView checks the tag type so rows from other layouts are inflated anew.
	 */
	class PhotoAlbumHolder {
		public ImageView picIV1;
		public ImageView picIV2;
		public ImageView picIV3;
		public CheckBox checkBox1;
		public CheckBox checkBox2;
		public CheckBox checkBox3;
		public TextView tvName1;
		public TextView tvName2;
		public TextView tvName3;
		public TextView tvSize1;
		public TextView tvSize2;
		public TextView tvSize3;
	}

	/**
	 * Extra positions owed to the next header step in updateGroupIndexList. addFutureCount adds
	 * one per group whose stamp is later than mServerTime, and each loop step adds the pending
	 * count and then lowers it by one.
	 */
	private int futureYearCount = 0;
	/**
	 * Set to 1 by updateGroupIndexList when the first group belongs to a year other than the
	 * current one and there are at least two groups; getCount subtracts it from the inner-header
	 * count.
	 */
	private int isFirstCurrentYear = 0;

	/**
	 * Group ids whose overlapping cover has been composed. A finished download triggers a refresh
	 * only for groups not in here, so a drawn cover causes no further refreshes; cleared by
	 * resetData.
	 */
	private HashSet<String> mAlbumGroupIdCreateBMOK = new HashSet<String>();
	// album position offset
	private int albumOffset;
	// album bitmap width
	private int albumImageWidth;

	// groups whose album files have been requested
	private ArrayList<String> mAlbumGroupIdLoading;

	/**
	 * Top padding for every file row except the first row in sort types 8 and 9 and in an open
	 * album, which gets mFirstViewPaddingTop instead.
	 */
	private int mContainerPaddingTop;
	private int mFirstViewPaddingTop;
	public boolean mAlbumEntered; // 是否进入了人物相册，与SORTTYPE区分开
	/**
	 * Group id, index and GroupInfo of the open album are set together when a cover is tapped or
	 * reloadData runs, and are read by getFileView, getCount and the scene methods.
	 */
	private String mAlbumGroupId;
	private int mAlbumGroupIndex;
	private GroupInfo mSelectGroup;

	private HashMap<String, Integer> mGroupBigYearPositions; // <outerGroupName，position>
	private HashMap<String, Integer> mGroupBigFileNum; // <outerGroupName，num>
	private HashMap<String, List<String>> mGroupOuter2Inner; // <outerGroupName，List<groupId>>
	/**
	 * Number of outer headers that are single current-year groups; getCount subtracts it so only
	 * groups folded under a year header count as inner headers.
	 */
	private int mCurYearGroupNum;
	/**
	 * Outer header names in first-seen order: a year string for other-year groups or a formatted
	 * date for current-year ones. When files are collapsed, a list position is an index into this
	 * list.
	 */
	protected List<String> mGroupNameBigStrs;
	/**
	 * Outer header names selected as a whole through the outer checkbox; whether a name is present
	 * decides if the next click selects or deselects.
	 */
	protected List<String> mSelectedGroupNameOuterList = new ArrayList<String>();

	// 非本年份相册内容距离左边的padding
	private int mNotCurYearGroupPaddingLeft;

	// true while a scene loaded by reloadData is shown
	private boolean loadScene = false;
	/**
	 * List of the opened group that reloadData took out of mFileInfosMap, kept so resetScene can
	 * put it back; null when nothing was saved.
	 */
	private List<FileInfo> groupFileList;

	/**
	 * init reads the dimensions first. mYearGroups and mNoFileOutGroupPostions are created here
	 * before loadYearGroups fills them from mGroupInfoList.
	 */
	public ImageAdapter(Context context, List<GroupInfo> groupInfoList,
			List<FileInfo> commonFiles, AdapterToFragmentListener listener,
			int sortType) {
		super(context, groupInfoList, commonFiles, listener, sortType);
		init();

		mYearGroups = new HashMap<String, ArrayList<GroupInfo>>();
		mNoFileOutGroupPostions = new ArrayList<Integer>();
		loadYearGroups();
	}

	/**
	 * Rebuilds the per-year grouping whenever the group list is replaced, since mYearGroups and
	 * mNoFileOutGroupPostions are derived from it.
	 */
	@Override
	public void setGroupInfoList(List<GroupInfo> list){
		super.setGroupInfoList(list);
		loadYearGroups();
	}
	/**
	 * Splits mGroupInfoList with isCurrentYear. Groups from another year go into mYearGroups under
	 * their year, in list order. mNoFileOutGroupPostions records the index of each group that
	 * starts a new other-year run, and of each current-year or unparsable group. Example: years
	 * [current, A, A, B] give [0, 1, 3]. orgYear changes only on other-year groups, so [A,
	 * current, A] gives [0, 1]. Synchronized so two calls on this adapter don't interleave their
	 * clears and adds.
	 */
	private synchronized void loadYearGroups(){ 
		mYearGroups.clear();
		mNoFileOutGroupPostions.clear();
		
		String orgYear = null;
		if (mGroupInfoList != null && mGroupInfoList.size() > 0) {
			int i = 0;
			for (GroupInfo gi : mGroupInfoList) {
				String year = isCurrentYear(gi.groupName);
				if (!TextUtils.isEmpty(year)) {
					if (!year.equals(orgYear)) {
						orgYear = year;
						mNoFileOutGroupPostions.add(i);
					}
					ArrayList<GroupInfo> groups = null;
					if(mYearGroups.containsKey(year)){
						// Removing and re-putting keeps the same list object, so the year's groups
						// accumulate in list order.
						groups = mYearGroups.remove(year);
					}else{
						groups = new ArrayList<GroupInfo>();
					}
					groups.add(gi);
					mYearGroups.put(year, groups);
				}else{
					mNoFileOutGroupPostions.add(i);
				}
				i++;
			}
		}
	}
	
	/**
	 * Pixel sizes come from dimension resources. albumOffset and albumImageWidth feed
	 * createOverlappingBitmap; the paddings go to file rows and inner headers.
	 */
	private void init() {
		Resources resources = mContext.getResources();
		albumOffset = resources
				.getDimensionPixelSize(R.dimen.photo_listview_file_album_image_offset);
		albumImageWidth = resources
				.getDimensionPixelSize(R.dimen.photo_listview_file_album_image_width);
		mNotCurYearGroupPaddingLeft = resources
				.getDimensionPixelSize(R.dimen.photo_listview_group_notcuryear_padding_left);
		mFirstViewPaddingTop = mContext.getResources().getDimensionPixelSize(
				R.dimen.photo_listview_padding_top);
		mContainerPaddingTop = mContext
				.getResources()
				.getDimensionPixelSize(R.dimen.photo_listview_file_item_padding_top);
	}

	/**
	 * Empties every derived year map and the album cover bookkeeping before the base reset, so the
	 * next updateGroupIndexList starts from zero. The null checks cover maps that are created only
	 * lazily, in date mode or in showAlbumItemView.
	 */
	@Override
	public void resetData() {
		mAlbumGroupIdCreateBMOK.clear();
		if (null != mAlbumGroupIdLoading) {
			mAlbumGroupIdLoading.clear();
		}
		if (mGroupBigYearPositions != null) {
			mGroupBigYearPositions.clear();
		}
		if (mGroupBigFileNum != null) {
			mGroupBigFileNum.clear();
		}
		if (mGroupNameBigStrs != null) {
			mGroupNameBigStrs.clear();
		}
		if (mGroupOuter2Inner != null) {
			mGroupOuter2Inner.clear();
		}

		mCurYearGroupNum = 0;
		super.resetData();
	}

	/**
	 * Maps a list position to up to three flat file indexes across all groups. It finds the group
	 * i whose header lies strictly before the position and whose next header lies strictly after
	 * it. It then takes curPos = (rows past the header) × 3 and adds pre, the file count of all
	 * earlier groups. Example: headers at 0 and 3, with 5 files in group 0; position 2 gives
	 * curPos 3 and indexes {3, 4, -1}. A position on a header or past the last header leaves all
	 * three at -1.
	 */
	@Override
	protected int[] getFileIndex(int position) {
		int[] fileIndex = { -1, -1, -1 };
		int pre = 0;
		for (int i = 0; i < mGroupViewPositions.size() - 1; i++) {
			if (position > mGroupViewPositions.get(i)
					&& position < mGroupViewPositions.get(i + 1)) {
				int curPos = (position - mGroupViewPositions.get(i) - 1)
						* LINE_NUM;
				fileIndex[0] = pre + curPos;
				fileIndex[1] = curPos + 1 < mGroupInfoList.get(i).fileNum ? pre
						+ curPos + 1 : -1;
				fileIndex[2] = curPos + 2 < mGroupInfoList.get(i).fileNum ? pre
						+ curPos + 2 : -1;
				break;
			}
			pre += mGroupInfoList.get(i).fileNum;
		}
		return fileIndex;
	}

	/**
	 * In date order, walks the groups once and assigns each a header position. The first group
	 * goes through doUpdate at position 0. Each later group's position is the previous one plus
	 * that group's row count, plus 1 for its header, plus any futureYearCount. A group from
	 * another year whose year has no header yet places the year header there and pushes its own
	 * header one row down; later groups of that year only add their file count. Other sort types
	 * use the base index list.
	 */
	@Override
	protected void updateGroupIndexList() {
		if (sortByDate()) {
			isFirstCurrentYear = 0;
			if (mGroupBigYearPositions == null) {
				mGroupBigYearPositions = new HashMap<String, Integer>(); // <outerGroupName，position>
			}
			if (mGroupNameBigStrs == null) {
				mGroupNameBigStrs = new ArrayList<String>();
			}

			if (mGroupBigFileNum == null) {
				mGroupBigFileNum = new HashMap<String, Integer>();
			}

			if (mGroupOuter2Inner == null) {
				mGroupOuter2Inner = new HashMap<String, List<String>>();
			}
			List<GroupInfo> groupInfoList = mGroupInfoList;
			int groupCount = groupInfoList.size();

			int position = 0;
			GroupInfo groupInfo = null;
			// 特殊处理第一个相册
			if (groupCount > 0) {
				groupInfo = groupInfoList.get(0);
				doUpdate(position, groupInfo);
			}

			for (int i = 0; i < groupCount - 1; i++) {
				groupInfo = groupInfoList.get(i);
				if (i == 0 && !TextUtils.isEmpty(isCurrentYear(groupInfo.groupName))) {
					isFirstCurrentYear ++;
				}
				
				// Example: group 0 in the current year with 4 files sits at 0. ceil(4/3) = 2 rows
				// plus its header puts group 1 at 3, leaving rows 1 and 2 for group 0's photos.
				position += transFileNumToRowNumInGroup(groupInfo.fileNum) + 1
						+ futureYearCount;
				// The whole pending count is added and then lowered by one, so a pending count of
				// 2 adds 2 at this step and 1 at the next.
				if (futureYearCount > 0) {
					futureYearCount--;
				}
				GroupInfo nextgroupInfo = groupInfoList.get(i + 1);

				String showGroupName = "";
				String year = isCurrentYear(nextgroupInfo.groupName); // 判断相册年份是否属于本年
				if (!TextUtils.isEmpty(year)) { // 非本年相册
					showGroupName = year;
					if (!mGroupBigYearPositions.containsKey(year)) {
						mGroupBigYearPositions.put(year, position);
						mGroupBigFileNum.put(year, nextgroupInfo.fileNum);
						if (!mGroupNameBigStrs.contains(year)) {
							mGroupNameBigStrs.add(year);
						}
						// This increment persists in the running position, so the inner group
						// header sits one row below the new year header.
						position++;
					} else {
						int num = mGroupBigFileNum.get(year)
								+ nextgroupInfo.fileNum;
						mGroupBigFileNum.put(year, num);
					}
					addFutureCount(nextgroupInfo);
				} else {
					// A current-year group gets its own outer header, named by getGroupName, and
					// counts toward mCurYearGroupNum.
					showGroupName = getGroupName(nextgroupInfo.groupName);
					mGroupNameBigStrs.add(showGroupName);
					mGroupBigFileNum.put(showGroupName, nextgroupInfo.fileNum);
					mGroupBigYearPositions.put(showGroupName, position);
					mCurYearGroupNum++;
				}
				mGroupViewPositions.add(position);

				// Every group is listed under its outer header name; initGroupCheckbox uses this
				// to select everything under an outer header at once.
				List<String> curGroupIdList = mGroupOuter2Inner
						.get(showGroupName);
				if (curGroupIdList == null) {
					curGroupIdList = new ArrayList<String>();
				}
				curGroupIdList.add(nextgroupInfo.groupId);
				mGroupOuter2Inner.put(showGroupName, curGroupIdList);
				LogUtil.d("GroupYear", "check 2 " + showGroupName + " -- "
						+ nextgroupInfo.groupId);
			}

			// Debug dump of the four maps; it does not change them.
			LogUtil.d("GroupYear", "mCurYearGroupNum = " + mCurYearGroupNum);
			LogUtil.d("GroupYear", "----start----");
			for (Map.Entry<String, Integer> entry : mGroupBigYearPositions
					.entrySet()) {
				String groupName = entry.getKey();
				Integer pos = entry.getValue();
				LogUtil.d("GroupYear", "mGroupBigYearPositions : groupName = "
						+ groupName + " ; position=" + pos);
			}
			LogUtil.d("GroupYear", "--------");

			for (Map.Entry<String, List<String>> entry : mGroupOuter2Inner
					.entrySet()) {
				String groupName = entry.getKey();
				List<String> list = entry.getValue();
				LogUtil.d("GroupYear", "mGroupOuter2Inner : groupName = "
						+ groupName + " ; size=" + list.size());
				for (String s : list) {
					LogUtil.d("GroupYear", "      groupId=" + s);
				}
			}
			LogUtil.d("GroupYear", "--------");

			for (int i = 0; i < mGroupNameBigStrs.size(); i++) {
				String groupName = mGroupNameBigStrs.get(i);
				LogUtil.d("GroupYear", "mGroupNameBigStrs : index=" + i
						+ " ; groupName = " + groupName);
			}
			LogUtil.d("GroupYear", "--------");

			for (Map.Entry<String, Integer> entry : mGroupBigFileNum.entrySet()) {
				String groupName = entry.getKey();
				Integer num = entry.getValue();
				LogUtil.d("GroupYear", "mGroupBigFileNum : groupName = "
						+ groupName + " ; num=" + num);
			}
			LogUtil.d("GroupYear", "-----end---");
		} else {
			super.updateGroupIndexList();
		}
	}

	/**
	 * Linear search by group id, returning -1 when nothing matches; a null id matches only a group
	 * whose id is also null.
	 */
	private int getGroupIndex(String groupId) {
		int index = -1;
		List<GroupInfo> groupInfoList = mGroupInfoList;
		for (int i = 0; i < groupInfoList.size(); i++) {
			GroupInfo groupInfo = groupInfoList.get(i);
			if (TextUtils.equals(groupId, groupInfo.groupId)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Registers the first group the same way the loop in updateGroupIndexList registers later
	 * ones. position is a local copy, so the increment after a new year header only moves this
	 * group's own header to position + 1 and does not carry into the caller's running position.
	 */
	private void doUpdate(int position, GroupInfo groupInfo) {
		String year;
		String showGroupName = "";
		year = isCurrentYear(groupInfo.groupName); // 判断相册年份是否属于本年
		if (!TextUtils.isEmpty(year)) { // 非本年相册
			showGroupName = year;
			if (!mGroupBigYearPositions.containsKey(year)) {
				mGroupBigYearPositions.put(year, position);
				mGroupBigFileNum.put(year, groupInfo.fileNum);
				if (!mGroupNameBigStrs.contains(year)) {
					mGroupNameBigStrs.add(year);
				}
				position++;
			} else {
				int num = mGroupBigFileNum.get(year) + groupInfo.fileNum;
				mGroupBigFileNum.put(year, num);
			}
			addFutureCount(groupInfo);
		} else {
			showGroupName = getGroupName(groupInfo.groupName);
			mGroupNameBigStrs.add(showGroupName);
			mGroupBigFileNum.put(showGroupName, groupInfo.fileNum);
			mGroupBigYearPositions.put(showGroupName, position);
			mCurYearGroupNum++;
		}
		mGroupViewPositions.add(position);

		List<String> curGroupIdList = mGroupOuter2Inner.get(showGroupName);
		if (curGroupIdList == null) {
			curGroupIdList = new ArrayList<String>();
		}
		curGroupIdList.add(groupInfo.groupId);
		mGroupOuter2Inner.put(showGroupName, curGroupIdList);

		LogUtil.d("GroupYear", "check 1 " + showGroupName + " -- "
				+ groupInfo.groupId);
	}

	/**
	 * Counts a group whose numeric stamp is later than mServerTime. Callers pass only groups that
	 * isCurrentYear has already parsed as a number, so Long.valueOf gets no non-numeric name from
	 * them.
	 */
	private void addFutureCount(GroupInfo gi) {
		if(sortByDate()){
			if(gi != null && gi.groupName != null){
			if (Long.valueOf(gi.groupName) > mServerTime) {
				LogUtil.d("GroupYear", "add future year count");
				futureYearCount += 1;
			}
		}
		}
	}

	/**
	 * Drops any pending future-year offset so it does not carry into the next index build.
	 */
	@Override
	public void setSortType(int sortType) {
		super.setSortType(sortType);
		futureYearCount = 0;
	}

	/**
	 * SORT_TYPE 2 is the mode with year headers built by updateGroupIndexList.
	 */
	public boolean sortByDate() {
		return SORT_TYPE == 2;
	}

	/**
	 * Returns the year string of a stamp only when it differs from the current year. A
	 * current-year stamp, or one that does not parse as a long, gives an empty string. The current
	 * year comes from mServerTime, or from the device clock while mServerTime is 0. Callers treat
	 * a non-empty result as belonging under a year header.
	 */
	public String isCurrentYear(String stamp) {
		long input = 0;
		String year = "";
		try {
			input = Long.parseLong(stamp);
		} catch (Exception ex) {
			return year;
		}

		String curYear = FormatUtil.getYearStr(mServerTime);
		if (mServerTime == 0) {
			curYear = FormatUtil.getYearStr(System.currentTimeMillis());
		}

		year = FormatUtil.getYearStr(input);
		LogUtil.d("GroupYear", "curYear = " + curYear + " ; year=" + year);
		if (TextUtils.equals(curYear, year)) { // 同一年
			year = "";
		}

		return year;
	}

	/**
	 * Formats a current-year group's stamp as a header label: yyyy-MM-dd when it falls on or after
	 * the start of the current month, otherwise yyyy-MM. A null, empty or non-numeric stamp is
	 * returned unchanged. The month and year boundaries are taken from mServerTime.
	 */
	protected String getGroupName(String stamp) {
		String groupName = stamp;
		if (!TextUtils.isEmpty(stamp)) {
			long input = 0;
			try {
				input = Long.parseLong(stamp);
			} catch (Exception ex) {
				return groupName;
			}

			String strFormat;
			long curYear = FormatUtil.getDateYearStamp(mServerTime);
			long curMonth = FormatUtil.getDateMonthStamp(mServerTime);
			LogUtil.d("ImageAdapter", "groupDate=" + input + " curYear="
					+ curYear + " " + curMonth + " mServerTime=" + mServerTime);
			if (input >= curMonth) {// 属于本月
				strFormat = "yyyy-MM-dd";
			} else if (input >= curYear) {// 本年内
				strFormat = "yyyy-MM";
			} else { // 之前年份
				strFormat = "yyyy-MM";
			}
			LogUtil.d("ImageAdapter", "strFormat = " + strFormat);
			groupName = FormatUtil.getDateString(input, strFormat);
		}
		return groupName;
	}

	/**
	 * True for the album grid, which is SORT_TYPE 4 before any album has been opened; once
	 * mAlbumEntered is set, the same sort type lists one group's files.
	 */
	public boolean showAlbumMode() {
		return SORT_TYPE == 4 && !mAlbumEntered;
	}

	/**
	 * Neither album layout shows group headers.
	 */
	protected boolean hasGroups() {
		if (showAlbumMode() || mAlbumEntered) {
			return false;
		} else {
			return super.hasGroups();
		}
	}

	/**
	 * Album grid: one row per three groups, so 7 groups give 3 rows. Open album: rows for that
	 * group's file count, or mFileRowsNum while a scene is shown. Date order: outer headers, plus,
	 * when files are expanded, inner headers for groups folded under a year, plus the file rows.
	 */
	@Override
	public int getCount() {
		int result = 0;
		if (showAlbumMode()) {
			return transFileNumToRowNumInGroup(mGroupInfoList.size());
		} else if (mAlbumEntered) {
			// An out-of-range album index is reset to 0 instead of failing at the get below.
			if (mAlbumGroupIndex >= mGroupInfoList.size() || mAlbumGroupIndex <0) {
				LogUtil.d("ImageAdapter", "mAlbumGroupIndex = " + mAlbumGroupIndex + "," + mGroupInfoList.size());
				mAlbumGroupIndex = 0;
			}
			GroupInfo groupInfo = mGroupInfoList.get(mAlbumGroupIndex);
			if (groupInfo != null) {
				LogUtil.d("AlbumClick", " groupInfo.fileNum = "
						+ groupInfo.fileNum);
				if (loadScene) {
					return mFileRowsNum;
				} else {
					return transFileNumToRowNumInGroup(groupInfo.fileNum);
				}
			} else {
				LogUtil.d("AlbumClick", "list == null or groupInfo == null");
			}
		}
		if (sortByDate()) {
			if (mGroupInfoList != null) {
				int groupBigYearNum = mGroupBigYearPositions.size();
				int notCurYearNum = 0;
				int fileRowsNum = 0;
				if (showFiles()) {
					if (hasGroups()) {
						// Inner headers count only groups folded under a year header: all groups,
						// minus those with their own current-year header, minus
						// isFirstCurrentYear.
						notCurYearNum = mGroupInfoList.size()
								- mCurYearGroupNum - isFirstCurrentYear;
					}
					fileRowsNum = mFileRowsNum;
				}
				int groupNum = groupBigYearNum + notCurYearNum;
				result = groupNum + fileRowsNum;
			}
			LogUtil.d("GroupYear", "getCount=" + result);
			return result;
		}
		return super.getCount();
	}

	/**
	 * In date order, decides whether a position is an outer header and builds the matching row.
	 * With files shown, the position must equal a value in mGroupBigYearPositions; with files
	 * collapsed, each position indexes mGroupNameBigStrs. Other positions that resolve to a group
	 * become a plain inner header with the group's formatted date, indented by
	 * mNotCurYearGroupPaddingLeft.
	 */
	protected View getGroupView(final int position, ViewGroup parent) {
		View convertView = null;
		if (sortByDate()) {
			String year = null;
			int num = 0;
			if (showFiles()) {
				for (Map.Entry<String, Integer> entry : mGroupBigYearPositions.entrySet()) {
					String tmpYear = entry.getKey();
					Integer tmpPos = entry.getValue();
					if (tmpPos == position) {
						year = tmpYear;
						int tmpNum = mGroupBigFileNum.get(year);
						num = tmpNum;
						break;
					}
				}
			}else{
				year = mGroupNameBigStrs.get(position);
				num = mGroupBigFileNum.get(year);
			}
			
			if(year!=null){
				LogUtil.d("GroupYear", " ------ out getGroupView year = "
						+ year);
				convertView = mInflater.inflate(
						R.layout.audio_fragment_listview_item_group, parent,
						false);

				TextView groupTV1 = (TextView) convertView.findViewById(R.id.tv_music_item_group_name);
				TextView groupTV2 = (TextView) convertView.findViewById(R.id.tv_music_item_group_filenum);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_audio_item_group_multi);
				ImageView expandIV = (ImageView) convertView.findViewById(R.id.item_group_expand);
				
				groupTV1.setText(year);
				String st = String.valueOf(num);
				groupTV2.setText(st);

				expandIV.setBackgroundResource(showFiles() ? R.drawable.ic_common_merge
						: R.drawable.ic_common_expand);
				
				// A null tag keeps getFileCommonView and getFileAlbumView from reusing this header
				// view as a file row.
				convertView.setTag(null); // 避免错乱

				// The int overload of getGroupIndex finds the group under this header. It uses the
				// position itself when expanded, or the list index stored in
				// mNoFileOutGroupPostions when collapsed, and retries position + 1 on -1. If no
				// group is found, the outer name is looked up instead so the checkbox acts on the
				// whole outer header.
				int groupIndex = showFiles() ? getGroupIndex(position) :  getGroupIndex(mNoFileOutGroupPostions.get(position));
				if (groupIndex == -1) {
					groupIndex = getGroupIndex(position+1);
				}
				String showGroupName = "";
				GroupInfo groupInfo = null;
				if (groupIndex >= 0 && groupIndex < mGroupInfoList.size()) {
					groupInfo = mGroupInfoList.get(groupIndex);
				} else {
					for (Map.Entry<String, Integer> entry : mGroupBigYearPositions
							.entrySet()) {
						String tmpYear = entry.getKey();
						Integer tmpPos = entry.getValue();
						if (tmpPos == position) {
							showGroupName = tmpYear;
							break;
						}
					}
				}
				
				LogUtil.d(
						"GroupYear",
						" ------ mGroupInfoList.size()="
								+ mGroupInfoList.size() + "  groupIndex = "
								+ groupIndex + " groupInfo=" + groupInfo);

				initGroupCheckbox(position, groupIndex, groupInfo, checkBox,
						showGroupName);

				final String showDate = year;
				// Toggles between expanded and collapsed and refreshes. It then passes the
				// fragment a row index: the stored position of this outer header, or else
				// getGroupPos when expanding, or else the tapped position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mShowFiles = !mShowFiles;
						notifyDataSetChanged();

						Integer pos = mGroupBigYearPositions.get(showDate);
						int selectIndex;
						if (pos != null) {
							selectIndex = pos;
						} else {
							int i = getGroupPos(position);
							if (i != -1 && mShowFiles) {
								selectIndex = i;
							} else {
								selectIndex = position;
							}
						}
						mAdapterToFragmentListener.clickGroup(selectIndex);
					}
				});
				return convertView;
			}
			
			
			int groupIndex = getGroupIndex(position);
			if (!hasGroups() ||  groupIndex==-1) { // 没有管理相册 或者 position的前面无法推算出groupIndex
				return convertView;
			}
			
			GroupInfo groupInfo = mGroupInfoList.get(groupIndex);
			// 非本年相册
			LogUtil.d("GroupYear", " ------ inner getGroupView year = "
					+ groupInfo.groupName);
			// Inner headers are plain text views built fresh on each call; no convertView is
			// reused here.
			MTextView groupTV = new MTextView(mContext);
			groupTV.setText(TextUtils.isEmpty(groupInfo.groupName) ? unknown_groupName_hint
					: getGroupName(groupInfo.groupName));
			groupTV.setTextColor(mContext.getResources().getColor(R.color.textcolor_photo_group_notcuryear));

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			groupTV.setLayoutParams(params);
			groupTV.setPadding(mNotCurYearGroupPaddingLeft, 0, 0, 0);
			groupTV.setTag(null); // 避免错乱

			return groupTV;
		} else {
			return super.getGroupView(position, parent);
		}
	}

	/**
	 * A negative groupIndex marks an outer header with no single group behind it. In multi-select
	 * mode its checkbox stands for every group listed under showGroupName in mGroupOuter2Inner,
	 * and it shows checked only when each of those groups is in mSelectedGroupIndexList. Other
	 * cases go to the base four-argument version.
	 */
	protected void initGroupCheckbox(final int position, final int groupIndex,
			final GroupInfo groupInfo, final CheckBox checkBox,
			final String showGroupName) {

		if (groupIndex < 0 && mIsMultiMode) {
			checkBox.setVisibility(View.VISIBLE);

			final List<String> innerGroupIdList = mGroupOuter2Inner
					.get(showGroupName);
			LogUtil.d("SelectFile", " showGroupName = " + showGroupName);
			boolean checked = true;
			for (String groupId : innerGroupIdList) {
				int indexTmp = getGroupIndex(groupId);
				checked = checked && mSelectedGroupIndexList.contains(indexTmp);
				LogUtil.d(
						"SelectFile",
						" groupId = " + groupId + " index=" + indexTmp
								+ " checked="
								+ mSelectedGroupIndexList.contains(indexTmp)
								+ " isChecked=" + checked);
			}
			checkBox.setChecked(checked);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean removed = mSelectedGroupNameOuterList
							.remove(showGroupName);
					LogUtil.d("SelectFile",
							"------------------- removed = " + removed);
					for (String groupId : innerGroupIdList) {
						GroupInfo g = getGroupInfoByGroupId(groupId);
						int gIndex = mGroupInfoList.indexOf(g);
						LogUtil.d("SelectFile", "  ++     gIndex = " + gIndex
								+ " gInfo=" + g);

						int fNum = g.fileNum;

						LogUtil.d("SelectFile", "getnext removed = " + removed
								+ " fileNum = " + fNum);
						if (!removed && fNum > 0) {
							List<FileInfo> list = mFileInfosMap.get(g.groupId);
							if (list == null) {
								LogUtil.d("SelectFile", " 1 getnext removed = "
										+ removed + " fileNum = " + fNum
										+ " list = null ");
								getNextPageData(g.groupId, 0, fNum);
							} else if (fNum > list.size()) {
								LogUtil.d("SelectFile", " 2 getnext removed = "
										+ removed + " fileNum = " + fNum
										+ " list = " + list.size());
								getNextPageData(g.groupId, list.size(), fNum
										- list.size());
							}
						}

						HashSet<String> tmpFileStr = new HashSet<String>();
						for (int i = 0; i < fNum; i++) {
							String str = getSelectedFileId(gIndex, i);
							tmpFileStr.add(str);
							LogUtil.d("SelectFile", " --- " + str);
						}

						if (!removed) {
							mSelectedGroupIndexList.add(gIndex);
							mSelectedFileIndexSet.addAll(tmpFileStr);
							mSelectedGroupNameOuterList.add(showGroupName);
						} else {
							mSelectedFileIndexSet.removeAll(tmpFileStr);
							mSelectedGroupIndexList.remove((Integer) gIndex);
							mSelectedGroupNameOuterList.remove(showGroupName);
						}
					}
					// Selection state is refreshed once, after all inner groups have been updated.
					changeSelectListview();
				}
			});

		} else {
			super.initGroupCheckbox(position, groupIndex, groupInfo, checkBox);
		}
	}

	/**
	 * In an open album, the row arithmetic uses the opened group with groupPos -1, so row 0 holds
	 * files 0 to 2. Otherwise the base class maps the position to its group and header position.
	 */
	protected View getFileView(int position, View convertView, ViewGroup parent) {
		if (showAlbumMode()) { // 显示人物相册
			return getFileAlbumView(position, convertView, parent);
		} else {
			GroupPositionInfo groupPosInfo;
			if (mAlbumEntered) {
				groupPosInfo = new GroupPositionInfo();
				groupPosInfo.groupId = mAlbumGroupId;
				groupPosInfo.groupIndex = mAlbumGroupIndex;
				groupPosInfo.groupPos = -1;
			} else {
				groupPosInfo = getGroupIdWithPosition(position);
			}
			return getFileCommonView(position, convertView, parent, groupPosInfo);
		}
	}

	/**
	 * Fills one row with three files of one group. The first index is (rows since the header) × 3,
	 * and the next two become -1 past the file count, which hides those cells. Example: groupPos
	 * -1, position 2 and 7 files give 6, -1, -1. In scene mode the count set by reloadData
	 * replaces the listed group's fileNum.
	 */
	private View getFileCommonView(int position, View convertView,
			ViewGroup parent, GroupPositionInfo groupPosInfo) {
		String groupId = groupPosInfo.groupId;
		int groupIndex = groupPosInfo.groupIndex;
		int groupPos = groupPosInfo.groupPos;
		GroupInfo groupInfo = mGroupInfoList.get(groupIndex);

		int fileNum = groupInfo.fileNum;
		if (loadScene) {
			fileNum = mFilesNum;
		}
		int fileIndex1 = (position - groupPos - 1) * LINE_NUM;
		int fileIndex2 = fileIndex1 + 1 >= fileNum ? -1 : fileIndex1 + 1;
		int fileIndex3 = fileIndex1 + 2 >= fileNum ? -1 : fileIndex1 + 2;
		int[] fileIndex = { fileIndex1, fileIndex2, fileIndex3 };

		FileInfo file1 = getFileInfo(groupId, fileIndex[0]);
		FileInfo file2 = getFileInfo(groupId, fileIndex[1]);
		FileInfo file3 = getFileInfo(groupId, fileIndex[2]);
		FileInfo[] fileInfo = { file1, file2, file3 };
		LogUtil.d("AlbumClick", "getFileViewByGroup position = " + position
				+ " groupPosInfo = " + groupPosInfo + " groupInfo=" + groupInfo
				+ " fileIndex=" + fileIndex1 + " " + fileIndex2 + " "
				+ fileIndex3);
		PhotoViewHolder photoViewHolder;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof PhotoViewHolder) {
			photoViewHolder = (PhotoViewHolder) convertView.getTag();
		}

		else {
			convertView = mInflater.inflate(
					R.layout.photo_fragment_listview_file, parent, false);
			photoViewHolder = new PhotoViewHolder();
			photoViewHolder.picIV1 = (ImageView) convertView
					.findViewById(R.id.iv_photo_item_file_pic1);
			photoViewHolder.picIV2 = (ImageView) convertView
					.findViewById(R.id.iv_photo_item_file_pic2);
			photoViewHolder.picIV3 = (ImageView) convertView
					.findViewById(R.id.iv_photo_item_file_pic3);
			photoViewHolder.unReadPicIV1 = (ImageView) convertView
					.findViewById(R.id.file_unread_view1);
			photoViewHolder.unReadPicIV2 = (ImageView) convertView
					.findViewById(R.id.file_unread_view2);
			photoViewHolder.unReadPicIV3 = (ImageView) convertView
					.findViewById(R.id.file_unread_view3);
			photoViewHolder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.cb_photo_item_file_select1);
			photoViewHolder.checkBox2 = (CheckBox) convertView
					.findViewById(R.id.cb_photo_item_file_select2);
			photoViewHolder.checkBox3 = (CheckBox) convertView
					.findViewById(R.id.cb_photo_item_file_select3);
			convertView.setTag(photoViewHolder);
		}

		showPhotoIV(groupIndex, fileInfo[0], photoViewHolder.picIV1,
				fileIndex[0], photoViewHolder.checkBox1,
				photoViewHolder.unReadPicIV1);
		showPhotoIV(groupIndex, fileInfo[1], photoViewHolder.picIV2,
				fileIndex[1], photoViewHolder.checkBox2,
				photoViewHolder.unReadPicIV2);
		showPhotoIV(groupIndex, fileInfo[2], photoViewHolder.picIV3,
				fileIndex[2], photoViewHolder.checkBox3,
				photoViewHolder.unReadPicIV3);

		// Only the first row of sort types 8 and 9 and of an open album gets the larger top
		// padding. Every other row is set back to mContainerPaddingTop because recycled views keep
		// the padding they had.
		if (position == 0
				&& (SORT_TYPE == 9 || SORT_TYPE == 8 || (SORT_TYPE == 4 && mAlbumEntered))) {
			LogUtil.d("MarginTop", "paddingtop=" + mFirstViewPaddingTop
					+ " sort_type=" + SORT_TYPE + " mAlbumEntered="
					+ mAlbumEntered);
			convertView.setPadding(convertView.getPaddingLeft(),
					mFirstViewPaddingTop, convertView.getPaddingRight(),
					convertView.getPaddingBottom());
		} else {
			convertView.setPadding(convertView.getPaddingLeft(),
					mContainerPaddingTop, convertView.getPaddingRight(),
					convertView.getPaddingBottom());
		}

		return convertView;
	}

	/**
	 * Row n shows groups 3n, 3n+1 and 3n+2; showAlbumItemView hides slots past the last group.
	 */
	private View getFileAlbumView(int position, View convertView,
			ViewGroup parent) {
		PhotoAlbumHolder photoAlbumHolder;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof PhotoAlbumHolder) {
			LogUtil.d("Album", " convertview -- position=" + position);
			photoAlbumHolder = (PhotoAlbumHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.photo_fragment_listview_album, parent, false);
			photoAlbumHolder = new PhotoAlbumHolder();
			photoAlbumHolder.picIV1 = (ImageView) convertView
					.findViewById(R.id.iv_photo_item_file_album_pic1);
			photoAlbumHolder.picIV2 = (ImageView) convertView
					.findViewById(R.id.iv_photo_item_file_album_pic2);
			photoAlbumHolder.picIV3 = (ImageView) convertView
					.findViewById(R.id.iv_photo_item_file_album_pic3);
			photoAlbumHolder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.cb_photo_item_file_select1);
			photoAlbumHolder.checkBox2 = (CheckBox) convertView
					.findViewById(R.id.cb_photo_item_file_select2);
			photoAlbumHolder.checkBox3 = (CheckBox) convertView
					.findViewById(R.id.cb_photo_item_file_select3);
			photoAlbumHolder.tvName1 = (TextView) convertView
					.findViewById(R.id.tv_photo_item_album_name1);
			photoAlbumHolder.tvName2 = (TextView) convertView
					.findViewById(R.id.tv_photo_item_album_name2);
			photoAlbumHolder.tvName3 = (TextView) convertView
					.findViewById(R.id.tv_photo_item_album_name3);
			photoAlbumHolder.tvSize1 = (TextView) convertView
					.findViewById(R.id.tv_photo_item_album_size1);
			photoAlbumHolder.tvSize2 = (TextView) convertView
					.findViewById(R.id.tv_photo_item_album_size2);
			photoAlbumHolder.tvSize3 = (TextView) convertView
					.findViewById(R.id.tv_photo_item_album_size3);
			convertView.setTag(photoAlbumHolder);
		}

		int index = position * ALBUM_PIC_NUM;
		showAlbumItemView(photoAlbumHolder.picIV1, photoAlbumHolder.tvName1,
				photoAlbumHolder.tvSize1, photoAlbumHolder.checkBox1, index);
		showAlbumItemView(photoAlbumHolder.picIV2, photoAlbumHolder.tvName2,
				photoAlbumHolder.tvSize2, photoAlbumHolder.checkBox2, index + 1);
		showAlbumItemView(photoAlbumHolder.picIV3, photoAlbumHolder.tvName3,
				photoAlbumHolder.tvSize3, photoAlbumHolder.checkBox3, index + 2);

		return convertView;
	}

	/**
	 * Builds one album cover. When some of the group's files are loaded, it takes up to three
	 * thumbnails, reading each from its cache file or downloading it there. If every bitmap is
	 * available now, they are composed into one overlapping cover and the group is marked done.
	 * Otherwise each finished download adds its bitmap, and once the count is reached a refresh
	 * redraws the row, which then finds all files on disk. With no files loaded, the first three
	 * are requested once per group.
	 */
	private void showAlbumItemView(ImageView picIV, TextView tvName,
			TextView tvSize, CheckBox checkBox, final int groupIndex) {

		if (groupIndex < mGroupInfoList.size()) {
			picIV.setVisibility(View.VISIBLE);
			tvName.setVisibility(View.VISIBLE);
			tvSize.setVisibility(View.VISIBLE);

			final GroupInfo groupInfo = mGroupInfoList.get(groupIndex);
			picIV.setLongClickable(true);
			picIV.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					changeSelectMode();
					return true;
				}
			});
			// The group checkbox gets the group's own index for both arguments, since album rows
			// have no header positions.
			initGroupCheckbox(groupIndex, groupIndex, groupInfo, checkBox);

			List<FileInfo> list = mFileInfosMap.get(groupInfo.groupId);
			if (list != null && list.size() > 0) {
				int imageNum = Math.min(ALBUM_PIC_NUM,
						list.size());
				final List<Bitmap> bms = new ArrayList<Bitmap>(imageNum);
				final int picNum = imageNum;
				for (int i = 0; i < picNum; i++) {
					FileInfo fi = list.get(i);
					String url = NetUtils.getRecentFileInfothumbnailUrl(fi.thumbnailUrl);
					url = FormatUtil.encodeXUtilsUrl(url);
					// Cache file path is the external cache dir, then /thumb/, then the hash code
					// of the encoded URL, so the same URL maps to the same file.
					String target = mContext.getExternalCacheDir()
							.getAbsolutePath() + "/thumb/"
							+ String.valueOf(url.hashCode());
					LogUtil.d("GetData", "album target=" + target);
					final File file = new File(target);
					if (file != null && file.exists()) {
						Bitmap bt = BitmapFactory.decodeFile(target);
						bms.add(bt);
						LogUtil.d("GetData", "exists ----  : groupId="
								+ groupInfo.groupId + " bms.size=" + bms.size()
								+ " picNum=" + picNum);
					} else {
						// Downloads with a 5-second timeout, passing the application's client id,
						// session and token to liveStorageDownload.
						HttpUtils httpUtils = new HttpUtils(5 * 1000);
						LiveStorageApplication application = LiveStorageApplication.getInstance();
						LogUtil.d("GetData", "not exists download-- url = "
								+ url + " tagert=" + target);
						httpUtils.liveStorageDownload(
								url,
								target,
								application.getClientId(),
								application.getLoginedSession(),
								application.getLoadToken(),
								new RequestCallBack<File>() {

									@Override
									public void onSuccess(
											ResponseInfo<File> responseInfo) {
										File result = responseInfo.result;
										Bitmap bt = BitmapFactory
												.decodeFile(result
														.getAbsolutePath());
										bms.add(bt);

										LogUtil.d("GetData",
												"download success : "
														+ groupInfo.groupId
														+ " bms.size="
														+ bms.size()
														+ " picNum=" + picNum
														+ "; onSuccess result="
														+ result
																.getAbsolutePath());

										// Refreshes only when all of this group's bitmaps are in
										// and no cover has been composed for it yet, so the redraw
										// finds every file cached.
										if (bms.size() == picNum
												&& !mAlbumGroupIdCreateBMOK
														.contains(groupInfo.groupId)) {
											notifyDataSetChanged();
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										LogUtil.d("GetData", "onFailure msg="
												+ msg);
									}

								});
					}

				}
				LogUtil.d("GetData", "for exit : groupId=" + groupInfo.groupId
						+ " bms.size=" + bms.size() + " picNum=" + picNum);
				if (bms.size() == picNum) {
					Bitmap showGroupBm = BitmapUtil.createOverlappingBitmap(bms,
							albumImageWidth, albumOffset);
					picIV.setBackgroundDrawable(new BitmapDrawable(mContext
							.getResources(), showGroupBm));
					mAlbumGroupIdCreateBMOK.add(groupInfo.groupId);
				}
			} else {
				// mAlbumGroupIdLoading limits the request for a group's first three files to one
				// per group; resetData clears it.
				if (mAlbumGroupIdLoading == null) {
					mAlbumGroupIdLoading = new ArrayList<String>();
				}
				if (!mAlbumGroupIdLoading.contains(groupInfo.groupId)) { // 未获取数据
					mAdapterToFragmentListener.getNextPageFiles(
							groupInfo.groupId, 0, ALBUM_PIC_NUM);
					mAlbumGroupIdLoading.add(groupInfo.groupId);
				}
				LogUtil.d("GetData",
						"mAlbumGroupIdLoading = "
								+ mAlbumGroupIdLoading.toArray().toString());
			}

			// The label is the last segment of the group's show path, and the count appears in
			// brackets, e.g. (12).
			final String showName = getAlbumShowName(groupInfo);
			tvName.setText(showName);
			StringBuffer sb = new StringBuffer().append("(")
					.append(groupInfo.fileNum).append(")");
			String showNum = sb.toString();
			tvSize.setText(showNum);

			// Tapping a cover opens that group: it sets the album fields and refreshes, after
			// which getCount and getFileView list that group's files.
			picIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("GetData", "groupInfo=" + groupInfo);
					mAdapterToFragmentListener.showTitle(showName);
					mAdapterToFragmentListener.initAlbumDir(groupInfo.groupName); 
					String groupId = groupInfo.groupId;
					mAlbumEntered = true;
					mAlbumGroupId = groupId;
					mAlbumGroupIndex = groupIndex;
					mSelectGroup = groupInfo;

					int albumSize = groupInfo.fileNum;
					LogUtil.d("GetData", "mAlbumGroupId = " + mAlbumGroupId
							+ " albumSize = " + albumSize);
					notifyDataSetChanged();
				}
			});
		} else {
			// Slots past the last group are hidden with INVISIBLE so the other slots keep their
			// place. They also lose their click listener, so a recycled slot cannot open a group
			// it no longer shows.
			picIV.setVisibility(View.INVISIBLE);
			tvName.setVisibility(View.INVISIBLE);
			tvSize.setVisibility(View.INVISIBLE);
			checkBox.setVisibility(View.INVISIBLE);
			picIV.setOnClickListener(null);
		}
	}

	/**
	 * Takes the text after the last '/' of the show path from ClientInfosHelper, or
	 * LOADING_ERROR_NAME when the path is null. String.split drops trailing empty parts, so a/b/
	 * yields b, while / yields no parts and keeps the error name.
	 */
	public String getAlbumShowName(GroupInfo groupInfo) {
		String userShowName = LOADING_ERROR_NAME;
		String showPath = ClientInfosHelper.getInstance().getShowPath(groupInfo.groupName);
		if (showPath != null) {
			String[] strs = showPath.split("/");
			if (strs.length >= 1) {
				userShowName = strs[strs.length - 1];
			}
		}
		return userShowName;
	}

	/**
	 * Binds one cell, and a null file hides it. Otherwise the cell is tagged with its file index,
	 * any pending load for the view is cancelled and the default icon is shown. The thumbnail is
	 * then requested unless the file is a loading placeholder (size -1) or has no thumbnail URL.
	 */
	private void showPhotoIV(final int groupIndex, FileInfo fi,
			ImageView imageview, final int fileIndex, final CheckBox checkBox,
			ImageView unReadIcon) {
		if (fi == null) {
			imageview.setVisibility(View.INVISIBLE);
			imageview.setClickable(false);
			checkBox.setVisibility(View.GONE);
			unReadIcon.setVisibility(View.GONE);
		} else {
			// The unread marker shows only when the file path is in mUnreadFileId with the value
			// true.
			if (mUnreadFileId != null
					&& mUnreadFileId.containsKey("" + fi.filePath)) {
				unReadIcon.setVisibility(mUnreadFileId.get(fi.filePath) ? View.VISIBLE
						: View.GONE);
			} else {
				unReadIcon.setVisibility(View.GONE);
			}
			imageview.setTag(fileIndex);
			imageview.setVisibility(View.VISIBLE);
			mImageLoader.cancelDisplayTask(imageview);
			imageview.setImageResource(getDefaulLoadingtIcon());
			String thumUrl = NetUtils.getRecentFileInfothumbnailUrl(fi.thumbnailUrl);
			if (fi.size >= 0 && !TextUtils.isEmpty(thumUrl)) {
				LogUtil.d("GetData",
						"showPhotoIV Url = " + thumUrl + " ---- hashcode="
								+ String.valueOf(thumUrl.hashCode()));
				thumUrl = MediaUtils.wrapUrl(thumUrl,fi.uploadTime);
				LogUtil.d("GetData", "showPhotoIV 2 Url = " + thumUrl);
				DisplayImageOptions options = DisplayImageOptionsFactory
						.getPicImageOption();
				LiveStorageApplication application = LiveStorageApplication.getInstance();
				mImageLoader.displayImage(thumUrl, imageview,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The view may have been recycled for another file while this load
								// ran, so the bitmap is applied only if the tag still holds the
								// same file index.
								int newFileIndex;
								Object tag = view.getTag();
								if (tag instanceof Integer) {
									newFileIndex = (Integer) tag;
								} else {
									newFileIndex = -1;
								}

								if (fileIndex == newFileIndex) {
									if (view instanceof ImageView) {
										((ImageView) view)
												.setImageBitmap(loadedImage);
									}
								} else {
									LogUtil.d("GetData",
											"    --- onLoadingComplete  oldfileIndex="
													+ fileIndex + " newtag="
													+ tag);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}

			imageview.setClickable(true);
			initFileClickListener(imageview, groupIndex, fileIndex, fi);
			initFileCheckbox(groupIndex, fileIndex, checkBox);

			// In multi-select mode, a tap toggles selection of the file id in place of the
			// listener set by initFileClickListener, and the checkbox then mirrors the set.
			if (mIsMultiMode) {
				final String fileStr = getSelectedFileId(groupIndex, fileIndex);
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doClickFileInMultiMode(groupIndex, fileStr);
						checkBox.setChecked(mSelectedFileIndexSet
								.contains(fileStr));
					}
				});
			}
		}
	}

	/**
	 * A negative index returns null, which hides the cell. A loaded index returns the file. An
	 * index past the loaded list requests 25 files from that index and returns a placeholder whose
	 * size of -1 stops showPhotoIV from loading a thumbnail.
	 */
	private FileInfo getFileInfo(String groupId, int fileIndex) {
		FileInfo fi = null;
		if (fileIndex < 0) {
			fi = null;
		} else {
			List<FileInfo> list = mFileInfosMap.get(groupId);
			if (list != null && fileIndex < list.size()) {
				fi = list.get(fileIndex);
			} else {
				getNextPageData(groupId, fileIndex, 25);
				fi = new FileInfo();
				fi.fileName = LOADING_HINT;
				fi.duration = -1;
				fi.size = -1;
				fi.createTime = -1;
			}
		}
		return fi;
	}

	/**
	 * In the album grid, every group index from 0 to size - 1 is selected, replacing the earlier
	 * list.
	 */
	@Override
	protected void selectAllGroups() {
		if (showAlbumMode()) {
			List<Integer> list = mSelectedGroupIndexList;
			list.clear();
			int len = mGroupInfoList.size();
			for (int i = 0; i < len; i++) {
				list.add(i);
			}
		} else {
			super.selectAllGroups();
		}
	}

	/**
	 * Inside an open album, selecting all first requests any unloaded files and shows progress
	 * when getNextPageData returns true. It then adds ids mAlbumGroupIndex-j for every j below the
	 * count, e.g. 0-0 to 0-9 for ten files. getSelectFileInfo later reads the number after the
	 * dash.
	 */
	@Override
	public void selectAllFiles(boolean select) {
		if (select && SORT_TYPE == 4 && mAlbumEntered) {
			if (mAlbumGroupIndex < mGroupInfoList.size()) {
				GroupInfo groupInfo = mGroupInfoList.get(mAlbumGroupIndex);
				int fileNum = loadScene ? mFilesNum : groupInfo.fileNum;
				String groupId = loadScene ? mAlbumGroupId : groupInfo.groupId;
				if (fileNum >= 0) {
					List<FileInfo> list = mFileInfosMap.get(groupId);
					boolean show = false;
					if (list == null) {
						show = getNextPageData(groupId, 0, fileNum);
					} else if (fileNum > list.size()) {
						show = getNextPageData(groupId, list.size(),
								fileNum - list.size());
					}
					if (show) {
						mAdapterToFragmentListener.showProgress(true);
					}
					HashSet<String> set = mSelectedFileIndexSet;
					for (int j = 0; j < fileNum; j++) {
						StringBuffer sb = new StringBuffer()
								.append(mAlbumGroupIndex).append("-")
								.append(j);
						String fileStr = sb.toString();
						set.add(fileStr);
					}
					changeSelectListview();
				}
			}
		} else {
			super.selectAllFiles(select);
		}
	}

	/**
	 * Inside an open album, the page holds that group's files, or the scene count while a scene is
	 * shown.
	 */
	@Override
	public int getFilesNumInPage() {
		int fileNum = 0;
		if (SORT_TYPE == 4 && mAlbumEntered) {
			GroupInfo groupInfo = mGroupInfoList.get(mAlbumGroupIndex);
			fileNum = loadScene ? mFilesNum : groupInfo.fileNum;
		} else {
			fileNum = super.getFilesNumInPage();
		}
		return fileNum;
	}

	/**
	 * ceil(fileNum / 3): 7 files need 3 rows and 0 files need 0 rows.
	 */
	@Override
	protected int transFileNumToRowNumInGroup(int fileNum) {
		return (int) Math.ceil(fileNum * 1.f / LINE_NUM);
	}

	@Override
	protected int getMediaType() {
		return 0;
	}

	@Override
	protected int getDefaulLoadingtIcon() {
		return R.drawable.ic_pic_default;
	}

	/**
	 * Inside an album, the ordered list is just that group's loaded files.
	 */
	protected List<FileInfo> getFileInfosInOrderList() {
		List<FileInfo> list = null;
		if (mAlbumEntered) {
			list = mFileInfosMap.get(mAlbumGroupId);
		} else {
			list = super.getFileInfosInOrderList();
		}
		return list;
	}

	/**
	 * Inside an album the files are not spread over groups, so the file index is already the index
	 * into the list from getFileInfosInOrderList.
	 */
	protected int getMediaIndex(int groupIndex, int fileIndex) {
		if (!mAlbumEntered) { // 根据时间 分享 收藏不会进入此处
			return super.getMediaIndex(groupIndex, fileIndex);
		} else {
			return fileIndex;
		}
	}

	/**
	 * Outside an open SORT_TYPE 4 album, the fragment's album directory is cleared before each
	 * refresh.
	 */
	public void notifyDataSetChanged() {
		LogUtil.d("Search", "notifyDataSetChanged SORT_TYPE=" + SORT_TYPE
				+ " mAlbumEntered=" + mAlbumEntered);
		if (SORT_TYPE != 4 || !mAlbumEntered) {
			mAdapterToFragmentListener.initAlbumDir(null);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Group last opened through a cover or through reloadData; null before either.
	 */
	public GroupInfo getGroupInfo() {
		return mSelectGroup;
	}

	// ----------------------------------场景
	public void resetScene() {
		// Scene mode is turned off first, so getCount and getFileCommonView go back to the group's
		// own fileNum.
		boolean sceneShown = loadScene;
		loadScene = false;
		// This puts back the list saved by reloadData. Without a saved list, the scene's list
		// is dropped from the map together with its loaded count.
		if (mFileInfosMap != null && mSelectGroup != null && (groupFileList != null || sceneShown)) {
			mFileInfosMap.remove(mSelectGroup.groupId);
			if (groupFileList != null) {
				mFileInfosMap.put(mSelectGroup.groupId, groupFileList);
			} else {
				mFileCountIncludeLoading.remove(mSelectGroup.groupId);
			}
			groupFileList = null;
		}
	}

	/**
	 * 加载场景
	 * 
	 * @param newGroupInfo
	 * @param fileCount
	 */
	public void reloadData(GroupInfo newGroupInfo, int fileCount) {
		// Scene mode is switched on first, so getCount and the file rows use mFileRowsNum and
		// mFilesNum, which are set below.
		loadScene = true;
		
		// 缓存当前的数据
		if(mFileInfosMap!=null && mFileInfosMap.size()>0){
			List<FileInfo> list = mFileInfosMap.get(newGroupInfo.groupId);
			// Only the first saved list is kept, so a second reloadData before resetScene still
			// leaves the earlier list to restore.
			if(groupFileList == null){
				groupFileList = list;
			}
			if(list!=null && list.size()>0){
				// Removing the list lets setFileInfo accept the scene's files, since it stores
				// only when the group has no list.
				mFileInfosMap.remove(newGroupInfo.groupId);
			}
		}
		
		// 进入相册
		String groupId = newGroupInfo.groupId;
		mAlbumEntered = true;
		mAlbumGroupId = groupId;
		// mAlbumGroupIndex is 0 here; in scene mode the row count, file count and group id come
		// from mFileRowsNum, mFilesNum and mAlbumGroupId rather than from that group.
		mAlbumGroupIndex = 0;
		mSelectGroup = newGroupInfo;

		int albumSize = fileCount;
		updateFileCountInGroupAtAlbum(albumSize);
		// Asks the fragment for the first 25 files of the scene group.
		mAdapterToFragmentListener.getNextPageFiles(groupId, 0, 25);
	}
	
	
	/**
	 * Stores a scene page only while scene mode is on and the group has no list yet, then sets the
	 * group's mFileCountIncludeLoading entry to 3 and refreshes. Returns whether it stored, so
	 * later pages for the same group are not stored by this method.
	 */
	public boolean setFileInfo(String groupId,List<FileInfo> list){
		boolean notify = false;
		if(mFileInfosMap==null){
			mFileInfosMap = new HashMap<String, List<FileInfo>>();
		}
		if(loadScene && mFileInfosMap.get(groupId) == null){
			notify = true;
			mFileInfosMap.put(groupId, list);
			mFileCountIncludeLoading.remove(groupId);
			mFileCountIncludeLoading.put(groupId, 3);
			notifyDataSetChanged();
		}
		
		return notify;
	}
	
	/**
	 * Example: 10 files give 4 rows and mFilesNum 10.
	 */
	private void updateFileCountInGroupAtAlbum(int fileNumInGroup) {
		mFileRowsNum = transFileNumToRowNumInGroup(fileNumInGroup);
		mFilesNum = fileNumInGroup;
	}
	
	/**
	 * Returns null outside scene mode. Otherwise each selected id such as 0-7 yields index 7 into
	 * the selected group's list, and indexes outside the loaded list are skipped. HashSet
	 * iteration order is unspecified, so the result is not in file order.
	 */
	public ArrayList<FileInfo> getSelectFileInfo() {
		ArrayList<FileInfo> result = null;
		if(loadScene && mFileInfosMap!=null && mSelectGroup!=null){
			result = new ArrayList<FileInfo>();
			HashSet<String> set = mSelectedFileIndexSet;
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				 String str = (String) iterator.next();
				int fileIndex = Integer.valueOf(str.split("-")[1]);
				List<FileInfo> list = mFileInfosMap.get(mSelectGroup.groupId);
				if(list!=null && fileIndex<list.size()&&fileIndex>=0){           
					result.add(list.get(fileIndex)); 
				}
			}
		}
		return result;
	}
}
