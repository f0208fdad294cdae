/*
 * Drives a list in which group header rows and file rows are interleaved, with each group's files
 * fetched page by page only when their rows are drawn or selected. A subclass turns each group's
 * declared file count into a row count, and mGroupViewPositions records the adapter position of
 * every header, so getView can tell headers from file rows and map a file row back to its group
 * and file index. A row whose file has not arrived shows a placeholder and calls getNextPageData,
 * which asks the host listener for 25-file pages and records the requested range in
 * mFileCountIncludeLoading; refreshData later merges each returned page into mFileInfosMap.
 * Multi-select state is kept as "group-file" index strings plus a list of fully selected group
 * indexes, and each change is reported back through the listener. Header positions and row totals
 * are rebuilt only by resetData, so it has to run after a new group list is set.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the loading icon, the media type handed to playback, and how many rows a
 * group's file count occupies.
 */
public abstract class BaseContentAdapter extends BaseAdapter {

	private static final String TAG = "BaseContentAdapter";
	/**
	 * Shown in the size column when a file's size is negative, which is the case for the loading
	 * placeholder built in getFileView.
	 */
	static final String LOADING_SIZE = "3.0M";
	/**
	 * These hint strings are static and reassigned from resources by the constructor, so every
	 * adapter instance shares the values of the most recently constructed one.
	 */
	static String LOADING_HINT;
	static String LOADING_ERROR_NAME;
	static String LOADING_DURATION = "00:00";
	static final String LOADING_DATE = "1970.01.01";
	/**
	 * Static, so a sort type set through one instance changes the header layout and the paging
	 * rule of all instances; 6 and 1 use the single-line header, 4 and 5 fill the two-line header.
	 */
	static int SORT_TYPE = 2;

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<GroupInfo> mGroupInfoList;
	/**
	 * Adapter position of each group header in order, or a single -1 entry when hasGroups() is
	 * false; updateGroupIndexList only appends to it.
	 */
	protected List<Integer> mGroupViewPositions;
	static String unknown_file_hint;
	static String unknown_singer_hint;
	static String unknown_album_hint;
	static String unknown_device_hint;
	static String unknown_author_hint;
	/**
	 * Selected files as "groupIndex-fileIndex" keys from getSelectedFileId, e.g. "1-3" for the
	 * fourth file of the second group; indexes follow declared file counts, so a key can exist
	 * before its file has loaded.
	 */
	protected HashSet<String> mSelectedFileIndexSet;
	/**
	 * Indexes into mGroupInfoList of fully selected groups; entries are removed through the
	 * Integer overload of remove so a value, not a list position, is dropped.
	 */
	protected List<Integer> mSelectedGroupIndexList;
	protected AdapterToFragmentListener mAdapterToFragmentListener;
	/**
	 * Loaded files per groupId in arrival order; a group has no entry until its first non-empty
	 * page arrives.
	 */
	protected Map<String, List<FileInfo>> mFileInfosMap;
	/**
	 * 记录每个目录已经获得的FileInfo的数量
	 */
	protected Map<String, Integer> mFileCountIncludeLoading = new HashMap<String, Integer>();
	/**
	 * One flag for all groups: false collapses every group to its header row. It is ignored while
	 * hasGroups() is false, since showFiles() then returns true.
	 */
	public boolean mShowFiles = true;
	public boolean mIsMultiMode;
	static String unknown_groupName_hint;
	/**
	 * Set by updateFileCountInGroup as the sum over groups of
	 * transFileNumToRowNumInGroup(fileNum).
	 */
	protected int mFileRowsNum;// 文件在UI中占有的行数
	protected int mOtherGroupNum;
	/**
	 * Sum of the declared fileNum of all groups, not of files actually loaded.
	 */
	protected int mFilesNum;
	/**
	 * Maps a file path to its unread flag; replaced as a whole on each refreshData call.
	 */
	protected Map<String, Boolean> mUnreadFileId;
	protected long mServerTime;// 服务器当前时间
	protected ImageLoader mImageLoader;
	protected List<Integer> mNoFileOutGroupPostions;// 顶部没有文件的目录标示位置
	/**
	 * Groups keyed by year string; read only when an image adapter sorted by date toggles a group
	 * checkbox.
	 */
	protected HashMap<String, ArrayList<GroupInfo>> mYearGroups;

	public BaseContentAdapter(Context context, List<GroupInfo> groupInfoList,
			List<FileInfo> fileInfos, AdapterToFragmentListener listener,int sortType) {
		// mGroupViewPositions starts empty and mFileRowsNum at zero here; header positions and
		// getCount's file rows exist only after resetData runs.
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		LogUtil.d(TAG, " BaseContentAdapter  groupInfoList --- ");
		this.mGroupInfoList = new ArrayList<GroupInfo>(groupInfoList);

		this.mFileInfosMap = new HashMap<String, List<FileInfo>>();

		this.mAdapterToFragmentListener = listener;
		SORT_TYPE = sortType;
		this.mGroupViewPositions = new ArrayList<Integer>();

		// 缓存图片
		mImageLoader = ImageLoader.getInstance();
		mSelectedGroupIndexList = new ArrayList<Integer>(4);
		mSelectedFileIndexSet = new HashSet<String>();

		// The shared static hints are reloaded from the resources of the given context;
		// LOADING_DURATION is overwritten with the generic unknown string.
		Resources res = context.getResources();
		unknown_groupName_hint = res.getString(R.string.common_unknown);
		LOADING_HINT = unknown_groupName_hint;
		LOADING_ERROR_NAME = unknown_groupName_hint;
		
		unknown_author_hint =res.getString(R.string.common_unknown_singer);
		unknown_file_hint = res.getString(R.string.common_unknown_file);
		unknown_singer_hint = res.getString(R.string.common_unknown_singer);
		unknown_album_hint = res.getString(R.string.common_unknown_album);
		unknown_device_hint = res.getString(R.string.common_unknown_devices);
		LOADING_DURATION = res.getString(R.string.common_unknown);
	}

	/**
	 * 刷新目录列表
	 * 
	 * @param groupInfoList
	 */
	public void setGroupInfoList(List<GroupInfo> groupInfoList) {
		LogUtil.d(TAG, "setGroupInfoList --- ");
		// The list is copied so the caller's later edits cannot shift group indexes; positions and
		// row totals are not recomputed here, only in resetData.
		this.mGroupInfoList = new ArrayList<GroupInfo>(groupInfoList);
	}

	public void setServerTime(long serverTime) {
		this.mServerTime = serverTime;
	}

	public void resetData() {
		// Collections are replaced rather than cleared; updateGroupIndexList only appends, so it
		// needs the fresh empty position list created just above it.
		this.mFileInfosMap = new HashMap<String, List<FileInfo>>();
		mGroupViewPositions = new ArrayList<Integer>();
		mSelectedGroupIndexList = new ArrayList<Integer>(4);
		mSelectedFileIndexSet = new HashSet<String>();
		mFileCountIncludeLoading.clear();
		mFileRowsNum = 0;
		mFilesNum = 0;
		mOtherGroupNum = 0;
		updateGroupIndexList();
		updateFileCountInGroup();
	}

	public void setSortType(int SORT_TYPE) {
		BaseContentAdapter.SORT_TYPE = SORT_TYPE;
	}

	public void refreshData(String groupId, int startIndex, int count,
			List<FileInfo> fileInfos, Map<String, Boolean> unreadFileId) {
		LogUtil.d("GetData", "adapter dataerror refreshData -- groupId="
				+ groupId + " startIndex=" + startIndex);
		// The unread map is replaced before the null check, so it changes even when nothing is
		// merged.
		this.mUnreadFileId = unreadFileId;
		if (this.mFileInfosMap == null) {
			return;
		}
		// A page shorter than count, or an empty page, marks the end of that group's data, and
		// mFileCountIncludeLoading is then set to the real size held so the recorded count matches
		// what arrived.
		ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>(fileInfos);
		if (fileInfoList != null && fileInfoList.size() > 0) {
			List<FileInfo> list = this.mFileInfosMap.get(groupId);
			if (list == null) {
				this.mFileInfosMap.put(groupId, fileInfoList);
				LogUtil.d("GetData", "refreshdata dataerror mFileInfosMap.put("
						+ groupId + ",fileInfoList : " + fileInfoList.size()
						+ ")");
			} else {
				// Clamps the insert point so addAll cannot go past the end: with 25 files held and
				// a page for start 50, the page is appended at 25.
				int insert = Math.min(startIndex, list.size());
				list.addAll(insert, fileInfoList);
				LogUtil.d("GetData",
						"refreshdata dataerror addlist --- addAll startIndex="
								+ startIndex + " size=" + list.size()
								+ " insert=" + insert);
			}

			if (fileInfoList.size() < count) {
				int size = this.mFileInfosMap.get(groupId).size();
				LogUtil.d("GetData",
						"BaseContentAdapter.refreshData() mFileInfosMap = "
								+ mFileInfosMap.size() + " groupId=" + groupId
								+ " : filesize = " + size
								+ " mFileCountIncludeLoading.put(" + groupId
								+ "," + size + ")");
				this.mFileCountIncludeLoading.put(groupId, size);
			}
			// After select-all in multi mode, getSelectFileInfos returns only files already
			// loaded; once it resolves as many files as there are selected keys, every page needed
			// has arrived and the progress indicator is hidden.
			notifyDataSetChanged();
			// 如果正在显示progress,多选状态
			if (mIsMultiMode) {
				// 多选状态并加载完所有文件后，关闭进度条
				if (mSelectedFileIndexSet != null) {// 全选
					List<FileInfo> selectFileInfos = this.getSelectFileInfos();
					LogUtil.d("BaseActivity", " ------- multiMode selectFileInfos="
							+ selectFileInfos.size()
							+ " ; "
							+ mSelectedFileIndexSet.size());
					if (selectFileInfos.size() == mSelectedFileIndexSet.size()) {
						this.mAdapterToFragmentListener.showProgress(false);
					}
				}
			}
		} else {
			// Empty page: the recorded count falls back to what is held, which is 0 for a group
			// that has never loaded.
			int size = 0;
			List<FileInfo> list = this.mFileInfosMap.get(groupId);
			if (list != null) {
				size = list.size();
			}
			this.mFileCountIncludeLoading.put(groupId, size);
			LogUtil.d("GetData", "BaseContentAdapter.refreshData() else --- "
					+ "mFileInfosMap = " + mFileInfosMap.size() + " groupId="
					+ groupId + " mFileCountIncludeLoading.put(" + groupId
					+ "," + size + ")");
		}
	}

	private void updateFileCountInGroup() {
		// Example: fileNum 5, 0 and 12 with row counts of 2, 0 and 3 from the subclass give
		// mFileRowsNum 5 and mFilesNum 17.
		int fileRowSize = 0;
		int fileNum = 0;
		List<GroupInfo> groupInfoList = this.mGroupInfoList;
		for (int i = 0; i < groupInfoList.size(); i++) {
			int fileSum = groupInfoList.get(i).fileNum;
			fileNum += fileSum;
			fileRowSize += this.transFileNumToRowNumInGroup(fileSum);
		}
		this.mFileRowsNum = fileRowSize;
		this.mFilesNum = fileNum;
	}

	public int getFilesNum() {
		return mFilesNum;
	}

	/**
	 * Returns the declared total across all groups, the same value as getFilesNum.
	 */
	public int getFilesNumInPage() {
		return getFilesNum();
	}

	/**
	 * 用每个目录所占的行数更新目录index列表
	 */
	protected void updateGroupIndexList() {
		// Example: groups taking 3, 2 and 4 file rows get headers at 0, 4 and 7; each header is
		// followed by its rows, so the next header sits rows + 1 further on. The last group's rows
		// are skipped because no header follows them.
		List<GroupInfo> groupInfoList = this.mGroupInfoList;
		int groupCount = groupInfoList.size();
		// 没有目录时用-1标示
		if (!hasGroups()) {
			// The lone -1 lets getGroupIdWithPosition put every row in group 0 with groupPos -1,
			// so fileIndex equals the position.
			this.mGroupViewPositions.add(-1);
		} else {
			if (groupCount > 0) {
				this.mGroupViewPositions.add(0);
			}
			int index = 0;
			for (int i = 0; i < groupCount - 1; i++) {// 保存目录分割线位置
				int folderFileNum = groupInfoList.get(i).fileNum;// 求出目录的文件个数
				index += transFileNumToRowNumInGroup(folderFileNum) + 1;// 求出目录所占的行数
				this.mGroupViewPositions.add(index);
			}
		}
	}

	/**
	 * 已知分割线index，通过分割线位置index查找出对应的目录index
	 * 
	 * @param position
	 * @return index
	 */
	protected int getGroupIndex(int position) {
		// Expanded, a position is a header only if it appears in mGroupViewPositions, giving its
		// group index, otherwise -1; collapsed, each row is a header and the position itself is
		// the group index.
		return showFiles() ? this.mGroupViewPositions.indexOf(position)
				: position;
	}

	protected int getGroupPos(int groupIndex) {
		// Inverse of getGroupIndex for the expanded layout; an index past the list falls back to
		// position 0.
		return groupIndex >= mGroupViewPositions.size() ? 0
				: this.mGroupViewPositions.get(groupIndex);
	}

	/**
	 * 根据GridView位置计算相对该目录第一项的Position
	 * 
	 * @param position
	 * @return
	 */
	protected int[] getFileIndex(int position) {
		// For a position strictly between headers i and i+1, subtracts the i+1 headers at or above
		// it: with headers 0, 4 and 7, position 5 gives 3. Header positions and positions after
		// the last header give 0.
		int[] info = { 0 };
		for (int i = 0; i < this.mGroupViewPositions.size() - 1; i++) {
			if (position > this.mGroupViewPositions.get(i)
					&& position < this.mGroupViewPositions.get(i + 1)) {
				info[0] = position - (i + 1);
				break;
			}
		}
		return info;
	}

	protected GroupInfo getGroupInfoByGroupId(String groupId) {
		// Matches by suffix (endsWith), not equality, and returns the first match in list order,
		// or null when none matches.
		List<GroupInfo> groupInfoList = mGroupInfoList;
		GroupInfo gInfo = null;
		Iterator<GroupInfo> iterator = groupInfoList.iterator();
		while (iterator.hasNext()) {
			gInfo = iterator.next();
			if (gInfo.groupId != null
					&& (gInfo.groupId.endsWith(groupId))) {
				break;
			} else
				gInfo = null;
		}
		return gInfo;
	}

	protected int getGroupIndexByGid(String groupId) {
		GroupInfo gInfo = getGroupInfoByGroupId(groupId);
		// indexOf of a null result is -1 when no group matches, as long as the list holds no null
		// entry.
		int indexOf = mGroupInfoList.indexOf(gInfo);
		return indexOf;
	}

	/**
	 * GridView中一个位置有三种结果 1,该位置要显示目录行 此时，需要返回该目录的id 2，该位置要显示文件 此时可以利用目录的index计算
	 * 3,该位置在最后一个目录对应的FileRows的后面 这个时候需要修正目录index的计算结果
	 * 
	 * @param position
	 * @return
	 */
	protected GroupPositionInfo getGroupIdWithPosition(int position) {
		// With headers 0, 4 and 7, position 5 lies between 4 and 7 and gives group 1 with groupPos
		// 4; position 9 lies past the last header and gives the last group with groupPos 7. A
		// position equal to a header matches no interval and returns the defaults, but getView
		// sends headers to getGroupView first.
		List<Integer> groupViewPosList = this.mGroupViewPositions;
		GroupPositionInfo info = new GroupPositionInfo();
		if (groupViewPosList.size() == 0) {
			return info;
		}
		if (mGroupInfoList.size() == 0) {
			return info;
		}
		int size = groupViewPosList.size();
		// A single entry is either one real group with its header at 0, or the -1 marker when
		// hasGroups() is false, where groupPos -1 makes fileIndex equal the position.
		if (size == 1) {
			GroupInfo groupInfo = mGroupInfoList.get(0);
			info.groupId = groupInfo.groupId;
			info.groupIndex = 0;
			info.groupPos = groupViewPosList.get(0);
		} else {
			int _GridviewFileEndPos = groupViewPosList.get(size - 1);
			if (position <= _GridviewFileEndPos) {
				for (int i = 0; i < groupViewPosList.size() - 1; i++) {
					int prePos = groupViewPosList.get(i);
					int nextPos = groupViewPosList.get(i + 1);
					if (position > prePos && position < nextPos) {
						GroupInfo groupInfo = mGroupInfoList.get(i);
						info.groupId = groupInfo.groupId;
						info.groupIndex = i;
						info.groupPos = prePos;
						return info;
					}
				}
			} else {
				int groupinfoIndex = mGroupInfoList.size() - 1;
				GroupInfo groupInfo = mGroupInfoList.get(groupinfoIndex);
				info.groupId = groupInfo.groupId;
				info.groupIndex = groupinfoIndex;
				info.groupPos = _GridviewFileEndPos;
				return info;
			}
		}

		return info;
	}

	private int getFileIndexInGroup(int position, int groupPos) {
		return 0;
	}

	/**
	 * 判断当前是否要显示目录
	 * 
	 * @return
	 */
	protected boolean hasGroups() {
		// One group whose id is "0" counts as no groups: no header is drawn and its files fill the
		// list from position 0.
		if (this.mGroupInfoList == null || this.mGroupInfoList.size() == 0)
			return false;
		else {
			if (this.mGroupInfoList.size() <= 1
					&& "0".equals(mGroupInfoList.get(0).groupId)) {
				return false;
			}
		}
		return true;
	}

	protected boolean showFiles() {
		return hasGroups() ? mShowFiles : true;
	}

	public boolean getShowFile() {
		return showFiles();
	}

	@Override
	public int getCount() {
		// Example: three groups taking 3, 2 and 4 file rows give 3 + 9 = 12 rows expanded and 3
		// rows collapsed; with no groups only file rows are counted.
		if (this.mGroupInfoList == null)
			return 0;
		int templateNum = 0;
		if (hasGroups()) {
			templateNum = this.mGroupInfoList.size();
		}
		if (showFiles()) {
			templateNum += this.mFileRowsNum;
		}
		return templateNum;
	}

	@Override
	public View getItem(int position) {
		// Rows are resolved from mFileInfosMap inside getFileView rather than through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.d(TAG, "getview -- position=" + position
				+ " convertView==null ? " + (convertView == null));
		// getGroupView returns null for any position that is not a header, which routes it to
		// getFileView; headers are inflated fresh and never reuse convertView.
		View groupView = this.getGroupView(position, parent);
		if (groupView == null)
			groupView = this.getFileView(position, convertView, parent);
		return groupView;
	}

	/**
	 * 设置目录布局样式
	 * 
	 * @param position
	 * @param parent
	 * @return
	 */
	protected View getGroupView(int position, ViewGroup parent) {
		int groupIndex = getGroupIndex(position);

		View view = null;
		if (!this.hasGroups() || groupIndex == -1) {
			view = null;
		} else {
			GroupInfo groupInfo = mGroupInfoList.get(groupIndex);

			TextView groupName2Tv = null;
			TextView groupNameTv = null;
			TextView fileNumTv = null;
			CheckBox checkBox = null;
			ImageView openStausBtn = null;

			// 排序方式6和1使用单行目录布局，其余使用两行目录布局
			if (SORT_TYPE == 6 || SORT_TYPE == 1) {
				view = mInflater.inflate(
						R.layout.audio_fragment_listview_item_group, parent,
						false);
			} else {
				view = mInflater.inflate(
						R.layout.audio_fragment_listview_item_group_two, parent,
						false);
				// Only the two-line layout has the second name view, so groupName2Tv stays null
				// for sort types 6 and 1 and is written only under 4 and 5.
				groupName2Tv = (TextView) view
						.findViewById(R.id.tv_music_item_group_name_2);
			}

			groupNameTv = (TextView) view
					.findViewById(R.id.tv_music_item_group_name);
			fileNumTv = (TextView) view
					.findViewById(R.id.tv_music_item_group_filenum);
			checkBox = (CheckBox) view
					.findViewById(R.id.cb_audio_item_group_multi);
			openStausBtn = (ImageView) view
					.findViewById(R.id.item_group_expand);
			this.initGroupCheckbox(position, groupIndex, groupInfo, checkBox);
			LogUtil.d("AndroidRuntime", "SORT_TYPE = " + SORT_TYPE
					+ " groupInfo.groupName=" + groupInfo.groupName);

			// Sort types other than 1, 4, 5 and 6 leave both name views as the layout inflates
			// them; only the file count and the expand icon are set.
			if (SORT_TYPE == 6 || SORT_TYPE == 1) {
				if (SORT_TYPE == 6) {
					// Empty names fall back to the unknown-author hint.
					String groupName = TextUtils.isEmpty(groupInfo.groupName) ? unknown_author_hint
							: groupInfo.groupName;
					groupNameTv.setText(groupName);
				} else {
					String gName =TextUtils.isEmpty(groupInfo.groupName) ? unknown_device_hint
                            : groupInfo.groupName;
					if (mContext != null) {
						LiveStorageApplication app = (LiveStorageApplication)mContext.getApplicationContext();
						ServerInfo serverInfo = app.getServerInfo();
						// A device group whose name equals the connected server's UUID is shown
						// with the unknown-device hint instead of the raw id.
						if (serverInfo != null && serverInfo.serverUUID != null
								&& serverInfo.serverUUID.equals(gName)) {
							gName = unknown_device_hint;
						}
					}
					groupNameTv.setText(gName);
				}
			} else {
				if (SORT_TYPE == 4) {
					// 按目录：第一行显示最后一级目录名，第二行显示完整路径
					String firstname = groupInfo.groupName;
					// Without a name both lines show the raw groupName as it is, possibly empty.
					String str = firstname;
					if (!TextUtils.isEmpty(groupInfo.groupName)) {
						LogUtil.d(TAG, "secondName 0 = " + str
								+ " ; firstname=" + firstname);
						// Example: a shown path "a/b/c" puts "c" on the first line and the full
						// path on the second. The contains() test looks for one backslash
						// character, and the split pattern is a regex matching one.
						str = ClientInfosHelper
								.getInstance().getShowPath(groupInfo.groupName);
						firstname = getLastStr(str, "/");
						LogUtil.d(TAG, "secondName 1 = " + str
								+ " ; firstname=" + firstname);
						if (firstname.contains("\\"))
							firstname = getLastStr(firstname, "\\\\");
						LogUtil.d(TAG, "secondName 2 = " + str
								+ " ; firstname=" + firstname);
					}
					groupNameTv.setText(firstname);
					groupName2Tv.setText(str);
				} else if (SORT_TYPE == 5) {
					// groupName holds album and singer separated by '|': "Album|Singer" fills both
					// lines, "Album" alone shows the unknown-singer hint, and "|Singer" shows the
					// unknown-album hint because split keeps the leading empty piece.
					String groupName = groupInfo.groupName;
					String name = null;
					String name2 = null;
					if (!TextUtils.isEmpty(groupName)) {
						String[] split = groupName.split("\\|");
						if (split.length > 0)
							name = split[0];
						if (split.length > 1)
							name2 = split[1];
					}
					groupNameTv
							.setText(TextUtils.isEmpty(name) ? unknown_album_hint
									: name);
					groupName2Tv
							.setText(TextUtils.isEmpty(name2) ? unknown_singer_hint
									: name2);
				}
			}

			// Shows the declared fileNum, not how many files have loaded; the icon reflects the
			// adapter-wide showFiles() state.
			fileNumTv.setText(String.valueOf(groupInfo.fileNum));
			openStausBtn
					.setBackgroundResource(this.showFiles() ? R.drawable.ic_common_merge
							: R.drawable.ic_common_expand);
			// A null tag stops getFileView from recycling this header as a file row, since it
			// reuses only RelativeLayouts that carry a holder tag.
			view.setTag(null);

			// 点击目录,收缩展开目录
			this.initGroupClickListener(view, position, groupIndex);
		}
		return view;
	}

	private String getLastStr(String firstname, String string) {
		// Splits on a regex and keeps the last piece; String.split drops trailing empty pieces, so
		// "a/b/" gives "b", and "/" splits to nothing and gives "".
		String[] split = firstname.split(string);
		if (split.length > 0)
			firstname = split[split.length - 1];
		else
			firstname = "";
		return firstname;
	}

	/**
	 * 获取目录的显示名字
	 * 
	 * @param groupName
	 * @return
	 */
	protected String getGroupName(String groupName) {
		return groupName;
	}

	/**
	 * 设置文件布局样式
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	protected View getFileView(int position, View convertView, ViewGroup parent) {
		GroupPositionInfo groupPosInfo = this.getGroupIdWithPosition(position);
		String groupId = groupPosInfo.groupId;
		int groupIndexR = groupPosInfo.groupIndex;// 目录index
		int groupPos = groupPosInfo.groupPos;// 当前目录的gridview的位置
		// With headers 0, 4 and 7, position 9 resolves to group 2 with groupPos 7, so fileIndex is
		// 1; the row offset is used directly as the file index, one file per row.
		int fileIndex = position - groupPos - 1;// 文件相对于组头的位置

		FileInfo fileInfo = null;
		List<FileInfo> fileInfos = this.mFileInfosMap.get(groupId);
		// A missing group list or an index past the loaded files requests 25 files from fileIndex
		// and shows a placeholder; getNextPageData returns early if that range is already
		// requested, so redraws do not repeat requests.
		if (fileInfos != null && fileIndex < fileInfos.size()) {
			fileInfo = fileInfos.get(fileIndex);
		} else {
			this.getNextPageData(groupId, fileIndex, 25);
			// The -1 size makes showFileViewIcon skip the thumbnail and the size column show
			// LOADING_SIZE; the -1 duration shows LOADING_DURATION.
			fileInfo = new FileInfo();
			fileInfo.fileName = LOADING_HINT;
			fileInfo.duration = -1;
			fileInfo.size = -1;
			fileInfo.createTime = -1;
		}

		View fileView = null;
		FileViewHolder photoViewHoler = null;
		// Reuse requires the holder tag set below, so header views, whose tag is null, are never
		// bound as file rows.
		if (convertView != null && convertView.getTag() != null
				&& (convertView instanceof RelativeLayout)) {
			fileView = convertView;
			photoViewHoler = (FileViewHolder) fileView.getTag();
		} else {
			fileView = mInflater.inflate(
					R.layout.audio_fragment_listview_item_file, parent, false);
			View fileImg = fileView.findViewById(R.id.iv_music_item_file_icon);
			View fileNameTV = fileView
					.findViewById(R.id.tv_music_item_file_name);
			View fileSecondTV = fileView
					.findViewById(R.id.tv_music_item_file_duration);
			View fileThirdTV = fileView
					.findViewById(R.id.tv_music_item_file_size);
			View unreadFileIcon = fileView.findViewById(R.id.file_unread_view);

			photoViewHoler = new FileViewHolder();
			photoViewHoler.fileIcon = (ImageView) fileImg;
			photoViewHoler.unreadFileIcon = (ImageView) unreadFileIcon;
			photoViewHoler.fileNameTV = (TextView) fileNameTV;
			photoViewHoler.fileSecondTV = (TextView) fileSecondTV;
			photoViewHoler.fileThirdTV = (TextView) fileThirdTV;
			photoViewHoler.fileSelectCBox = (CheckBox) fileView
					.findViewById(R.id.cb_audio_item_file_select);

			fileView.setTag(photoViewHoler);
		}

		ImageView iconView = photoViewHoler.fileIcon;
		this.showFileViewIcon(fileInfo, iconView, position);

		this.showFileViewContent(fileInfo, photoViewHoler);

		// 单击打开文件
		this.initFileClickListener(fileView, groupIndexR, fileIndex, fileInfo);
		// 多选文件
		this.initFileCheckbox(groupIndexR, fileIndex,
				photoViewHoler.fileSelectCBox);
		// 多选模式下单击整行切换选中状态
		if (mIsMultiMode) {
			final int groupIndex = groupIndexR;
			final CheckBox checkBox = photoViewHoler.fileSelectCBox;
			final String fileStr = this.getSelectedFileId(groupIndex, fileIndex);
			fileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClickFileInMultiMode(groupIndex, fileStr);
					// Refreshes this row's checkbox directly, because doClickFileInMultiMode
					// redraws the list only when the group's selected state changes.
					checkBox.setChecked(mSelectedFileIndexSet.contains(fileStr));
				}
			});
		}

		return fileView;
	}

	protected void showFileViewIcon(FileInfo fileInfo, ImageView iconView,
			final int position) {
		String thumUrl = NetUtils.getRecentFileInfothumbnailUrl(fileInfo.thumbnailUrl);
		int icon = this.getIcon(fileInfo.fileName);
		// Cancels any load still bound to a recycled view, shows the file-type icon at once, and
		// tags the view with its position for the completion check below.
		mImageLoader.cancelDisplayTask(iconView);
		iconView.setImageResource(icon);
		iconView.setTag(position);
		LogUtil.d("ImageLoader", "position=" + position + " name="
				+ fileInfo.fileName);
		// Only real files get a thumbnail, since placeholders carry size -1.
		if (fileInfo.size >= 0 && !TextUtils.isEmpty(thumUrl)) {
			LogUtil.d("GetData", "getview Url = " + thumUrl);
			DisplayImageOptions imageOption = DisplayImageOptionsFactory
					.getImageOption(icon);

			LiveStorageApplication app = LiveStorageApplication.getInstance();
			mImageLoader.displayImage(MediaUtils.wrapUrl(thumUrl, fileInfo.uploadTime),
					iconView, imageOption, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							LogUtil.d("ImageLoader", "onLoadingFailed  imageUri="
									+ imageUri);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Sets the bitmap only if the view's tag still holds this row's
							// position; if the view was rebound to another row during the load,
							// the image is dropped.
							Object tag2 = view.getTag();
							int pos = -1;
							if (tag2 instanceof Integer)
								pos = (Integer) tag2;
							if (position == pos)
								((ImageView) view).setImageBitmap(loadedImage);
							else
								LogUtil.d("ImageLoader",
										"onLoadingComplete --- position="
												+ position + " new=" + pos);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
	}

	/**
	 * 根据文件名称获取图标Icon
	 * 
	 * @param filename
	 * @return
	 */
	protected int getIcon(String filename) {
		LogUtil.d("Type", "filename=" + filename);
		// Empty names use the subclass's loading icon; others are mapped by file type through
		// FormatUtil.
		return TextUtils.isEmpty(filename) ? getDefaulLoadingtIcon()
				: FormatUtil.getResIdByFileType(filename); // 设置图标
	}

	protected abstract int getDefaulLoadingtIcon();

	/**
	 * Description: 设置Grid的Summary项
	 */
	private void showFileViewContent(FileInfo fileInfo,
			FileViewHolder photoViewHoler) {
		// 设置文件名称
		photoViewHoler.fileNameTV.setText(TextUtils.isEmpty(fileInfo.fileName) ? unknown_file_hint
				: fileInfo.fileName);
		photoViewHoler.fileSecondTV
				.setText(fileInfo.size > -1 ? String.valueOf(Formatter
						.formatFileSize(mContext, fileInfo.size)) : LOADING_SIZE);

		// Shows the unread marker only when the map holds true for the file's path; it is hidden
		// when the map is absent or lacks the path.
		if (mUnreadFileId != null
				&& mUnreadFileId.containsKey(fileInfo.filePath + "")) {
			photoViewHoler.unreadFileIcon
					.setVisibility(mUnreadFileId.get(fileInfo.filePath) ? View.VISIBLE
							: View.GONE);
		} else {
			photoViewHoler.unreadFileIcon.setVisibility(View.GONE);
		}

		showThirdTV(photoViewHoler.fileThirdTV, fileInfo);

	}

	protected void showThirdTV(TextView fileThirdTV, FileInfo fileInfo) {
		// Non-positive durations, including the placeholder's -1, show LOADING_DURATION, which the
		// constructor sets to the unknown string.
		fileThirdTV.setText(fileInfo.duration > 0 ? String.valueOf(FormatUtil
				.getDurationString(fileInfo.duration))
				: LOADING_DURATION);
	}

	/**
	 * 从分组的Map里面获取所有有序的FileInfo
	 * 
	 * @return 有序的FileInfo集合
	 */
	protected List<FileInfo> getFileInfosInOrderList() {
		// Concatenates only loaded files in group order, so a partly loaded group shifts later
		// indexes: with group 0 holding 25 of its 30 files, the first file of group 1 is at 25
		// here but at 30 in getMediaIndex.
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		Map<String, List<FileInfo>> fileInfosMap = this.mFileInfosMap;
		List<GroupInfo> groupInfoList = this.mGroupInfoList;
		for (int i = 0; i < groupInfoList.size(); i++) {
			GroupInfo groupInfo = groupInfoList.get(i);
			List<FileInfo> list = fileInfosMap.get(groupInfo.groupId);
			if (list != null) {
				fileInfos.addAll(list);
			}
		}
		return fileInfos;
	}

	protected int getMediaIndex(int groupIndex, int fileIndex) {
		// Counts declared files of earlier groups: with fileNum 5 and 3 before it, fileIndex 2 in
		// group 2 gives 10.
		int mediaIndex = 0;
		List<GroupInfo> groupInfoList = this.mGroupInfoList;
		for (int i = 0; i < groupIndex; i++) {
			GroupInfo groupInfo = groupInfoList.get(i);
			mediaIndex += groupInfo.fileNum;
		}
		mediaIndex += fileIndex;
		return mediaIndex;
	}

	/**
	 * Handed to MediaUtils.playMedia by clickOpenFile.
	 */
	protected abstract int getMediaType();

	/**
	 * GridView选择全部文件
	 * 
	 * @param isSelectAll
	 */
	public void selectAllFiles(boolean isSelectAll) {
		// Requests whatever each group still lacks, the whole group or just the tail, and shows
		// progress if any request went out; refreshData hides it once all selected keys resolve to
		// loaded files.
		if (isSelectAll) {
			for (GroupInfo groupInfo : mGroupInfoList) {
				int fileNum = groupInfo.fileNum;
				if (fileNum > 0) {
					List<FileInfo> list = this.mFileInfosMap
							.get(groupInfo.groupId);
					boolean needShowProgress = false;
					if (list == null) {
						needShowProgress = this.getNextPageData(
								groupInfo.groupId, 0, fileNum);
					} else if (fileNum > list.size()) {
						needShowProgress = this.getNextPageData(
								groupInfo.groupId, list.size(), fileNum
										- list.size());
					}

					if (needShowProgress) {
						mAdapterToFragmentListener.showProgress(true);
					}
				}
			}
			selectAllGroups();

			// A key is added for each declared file, loaded or not, so the selected count is
			// complete at once.
			HashSet<String> fileIndexSet = this.mSelectedFileIndexSet;
			List<GroupInfo> groupInfoList = this.mGroupInfoList;
			int groupinfoSize = groupInfoList.size();
			for (int index = 0; index < groupinfoSize; index++) {
				GroupInfo groupInfo = groupInfoList.get(index);
				for (int i = 0; i < groupInfo.fileNum; i++) {
					StringBuffer sb = new StringBuffer();
					sb.append(index).append("-").append(i);
					fileIndexSet.add(sb.toString());
				}
			}
		} else {
			this.mSelectedGroupIndexList.clear();
			this.mSelectedFileIndexSet.clear();
		}
		changeSelectListview();
	}

	/** GridView选择全部目录 */
	protected void selectAllGroups() {
		// Expanded, each header position maps back to its group index; with no groups the list is
		// only -1, and indexOf(-1) gives 0, so group 0 is selected. Collapsed, indexes 0 to size-1
		// are added.
		List<Integer> selectedGroupIndexList = this.mSelectedGroupIndexList;
		selectedGroupIndexList.clear();
		if (showFiles()) {
			List<Integer> groupViewPosition = this.mGroupViewPositions;
			LogUtil.d("SelectFile", " selectAllGroups selectedGroupIndexList = "
					+ selectedGroupIndexList.size() + " groupViewPosition="
					+ groupViewPosition.size());
			for (Integer position : groupViewPosition) {
				LogUtil.d("SelectFile", " selectAllGroups position = "
						+ position + " ; " + getGroupIndex(position));
				selectedGroupIndexList.add(getGroupIndex(position));
			}
		} else {
			List<GroupInfo> groupInfoList = this.mGroupInfoList;
			LogUtil.d("SelectFile", " selectAllGroups selectedGroupIndexList = "
					+ selectedGroupIndexList.size() + " groupInfoList="
					+ groupInfoList.size());
			for (int i = 0; i < groupInfoList.size(); i++) {
				selectedGroupIndexList.add(i);
			}
		}
	}

	/**
	 * 切换到/退出多选模式
	 */
	public void changeSelectMode() {
		// Leaving multi mode hides progress and clears both selections before the host is told the
		// new counts.
		mIsMultiMode = !mIsMultiMode;
		if (!mIsMultiMode) {
			this.mAdapterToFragmentListener.showProgress(false);
			this.mSelectedGroupIndexList.clear();
			this.mSelectedFileIndexSet.clear();
		}
		this.changeSelectListview();
	}

	/**
	 * 多选模式切换  更新EditActionBar
	 */
	protected void changeSelectListview() {
		// Redraws and reports the mode with the selected file and group counts, so the host's edit
		// bar stays in step.
		notifyDataSetChanged();
		this.mAdapterToFragmentListener.mutilSelectModeChanged(mIsMultiMode,
				this.mSelectedFileIndexSet.size(),
				this.mSelectedGroupIndexList.size());
	}

	/**
	 * 单击目录，收缩展开内容
	 * 
	 * @param groupView
	 * @param position
	 * @param groupIndex
	 */
	private void initGroupClickListener(View groupView, final int position,
			final int groupIndex) {
		groupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking any header collapses or expands all groups together. The host then gets
				// the clicked group's new row: its header position when expanded, e.g. 4 for group
				// 1 with headers 0, 4 and 7, or its index when collapsed, where each row is a
				// header.
				mShowFiles = !mShowFiles;
				LogUtil.d("ClickGroup", "showFiles = " + mShowFiles
						+ " position=" + position + " groupIndex=" + groupIndex);
				notifyDataSetChanged();

				int x = mShowFiles ? getGroupPos(groupIndex) : groupIndex;
				mAdapterToFragmentListener.clickGroup(x);
			}
		});
	}

	/**
	 * 单击打开文件
	 * 
	 * @param view
	 * @param groupIndex
	 * @param fileIndex
	 * @param fileInfo
	 */
	protected void initFileClickListener(View view, final int groupIndex,
			final int fileIndex, final FileInfo fileInfo) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsMultiMode) {
					// Passes the whole loaded, group-ordered list together with the clicked file's
					// position in it, found by indexOf.
					ArrayList<FileInfo> fileInfos = (ArrayList<FileInfo>) BaseContentAdapter.this
							.getFileInfosInOrderList();
					if (fileInfo != null && fileInfos != null
							&& fileInfos.size() != 0) {
						int mediaIndex = fileInfos.indexOf(fileInfo);
						BaseContentAdapter.this
								.clickOpenFile(mediaIndex, fileInfos);
					}
				}
			}
		});
		// Long-press toggles multi mode in either direction and consumes the event.
		view.setLongClickable(true);
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				changeSelectMode();
				return true;
			}
		});

	}

	/**
	 * 单击打开文件
	 * 
	 * @param mediaId
	 * @param fileInfos
	 */
	protected void clickOpenFile(int mediaId, ArrayList<FileInfo> fileInfos) {
		LogUtil.d("GetData", "clickOpenFile index=" + mediaId);
		if (fileInfos != null)
			LogUtil.d("GetData", "clickOpenFile fileInfos.size()="
					+ fileInfos.size());
		else
			LogUtil.d("GetData", "clickOpenFile fileInfos=null");
		// The media type comes from the subclass, so each adapter opens its files with its own
		// player type.
		MediaUtils.playMedia(mContext, getMediaType(), mediaId, fileInfos);
	}

	/**
	 * 多选模式下单击选中文件
	 * 
	 * @param groupIndex
	 * @param fileIndex
	 * @param checkBox
	 */
	protected void initFileCheckbox(final int groupIndex, final int fileIndex,
			final CheckBox checkBox) {
		if (mIsMultiMode) {
			checkBox.setVisibility(View.VISIBLE);
			// The checkbox toggles its own checked state on click, so the listener only updates
			// the selection set and group status.
			final String fileStr = this
					.getSelectedFileId(groupIndex, fileIndex);
			LogUtil.d("SelectFile", "fileStr = " + fileStr);
			checkBox.setChecked(this.mSelectedFileIndexSet.contains(fileStr));
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doClickFileInMultiMode(groupIndex, fileStr);
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	protected void doClickFileInMultiMode(final int groupIndex,
			final String fileStr) {
		// remove() both tests and clears the key, so one call tells whether the file was selected;
		// if it was not, it is added.
		final boolean isChecked = mSelectedFileIndexSet.remove(fileStr);
		if (!isChecked)
			mSelectedFileIndexSet.add(fileStr);

		// A group is kept in mSelectedGroupIndexList exactly when all its declared files are
		// selected; a group with fileNum 0 counts as fully selected. The list is redrawn only when
		// that status changes.
		boolean checkAllFilesSelectedInGroup = checkAllFilesSelectedInGroup(groupIndex);
		if (checkAllFilesSelectedInGroup) {
			if (!this.mSelectedGroupIndexList.contains(groupIndex)) {
				this.mSelectedGroupIndexList.add(groupIndex);
				notifyDataSetChanged();
			}
		} else {
			// The Integer cast selects remove(Object); remove(int) would instead drop whatever
			// entry sits at that list position.
			if (this.mSelectedGroupIndexList.remove((Integer) groupIndex))
				notifyDataSetChanged();
		}

		LogUtil.d("SelectFile", "onCheckedChanged  fileStr=" + fileStr
				+ " isChecked=" + !isChecked + " mSelectedFileInfoList="
				+ this.mSelectedFileIndexSet.size());
		mAdapterToFragmentListener.mutilSelectModeChanged(mIsMultiMode,
				this.mSelectedFileIndexSet.size(),
				this.mSelectedGroupIndexList.size());
	}

	/**
	 * 多选模式下单击选中目录
	 * 
	 * @param position
	 * @param groupIndex
	 * @param groupInfo
	 * @param checkBox
	 */
	protected void initGroupCheckbox(final int position, final int groupIndex,
			final GroupInfo groupInfo, CheckBox checkBox) {
		if (mIsMultiMode) {
			LogUtil.d("SelectFile", "position = " + position + " groupIndex="
					+ groupIndex + " groupInfo=" + groupInfo);
			checkBox.setVisibility(View.VISIBLE);
			// The Integer cast makes contains compare the group index as a value in the list.
			checkBox.setChecked(this.mSelectedGroupIndexList
					.contains((Integer) groupIndex));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (groupInfo != null) {
						// For an image adapter sorted by date, a year returned by isCurrentYear
						// that has an entry in mYearGroups toggles each group of that year; in
						// every other case only the clicked group is toggled.
						if (BaseContentAdapter.this instanceof ImageAdapter
								&& ((ImageAdapter) BaseContentAdapter.this)
										.sortByDate()) {
							// 按时间排序时需要选择当年其他月份
							String currentYear = ((ImageAdapter) BaseContentAdapter.this)
									.isCurrentYear(groupInfo.groupName);
							LogUtil.i(TAG, "mYearGroups = " + mYearGroups);
							if (!TextUtils.isEmpty(currentYear)
									&& mYearGroups != null
									&& mYearGroups.size() != 0) {
								if (mYearGroups.containsKey(currentYear)) {
									// 某年，将该年其他月份组也一并选择
									ArrayList<GroupInfo> arrayList = mYearGroups
											.get(currentYear);
									// Selects each of the year's groups at its own index in
									// mGroupInfoList, one per entry in mYearGroups.
									for (GroupInfo gi : arrayList) {
										int x = mGroupInfoList.indexOf(gi);
										selectOrUnSelectGroup(x, gi);
									}
								} else {
									selectOrUnSelectGroup(groupIndex, groupInfo);
								}
							} else {
								selectOrUnSelectGroup(groupIndex, groupInfo);
							}
						} else {
							// 非图片或者非按时间排序
							selectOrUnSelectGroup(groupIndex, groupInfo);
						}
					}
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	private void selectOrUnSelectGroup(int groupIndex, GroupInfo groupInfo) {
		// Removing the index both tests and unselects the group. Selecting requests the files not
		// yet loaded, then adds the group and a key per declared file; unselecting removes those
		// keys. Example: group 1 with fileNum 3 adds or removes "1-0", "1-1" and "1-2".
		boolean isChecked = this.mSelectedGroupIndexList.remove((Integer) groupIndex);
		int fileNum = groupInfo.fileNum;
		LogUtil.d("SelectFile", "getnext removed = " + isChecked + " fileNum = "
				+ fileNum + " groupInfo=" + groupInfo);
		if (!isChecked) {
			if (fileNum > 0) {
				List<FileInfo> list = this.mFileInfosMap
						.get(groupInfo.groupId);
				if (list == null) {
					LogUtil.d("SelectFile", " 1 getnext removed = "
							+ isChecked + " fileNum = " + fileNum
							+ " list = null " );
					this.getNextPageData(groupInfo.groupId, 0, fileNum);
				} else if (fileNum > list.size()) {
					LogUtil.d("SelectFile", " 2 getnext removed = "
							+ isChecked + " fileNum = " + fileNum + " list = "
							+ list.size());
					this.getNextPageData(groupInfo.groupId,
							list.size(), fileNum - list.size());
				}
			}
		}

		HashSet<String> fileIndexSet = new HashSet<String>();
		for (int i = 0; i < fileNum; i++) {
			String selectedFileId = getSelectedFileId(groupIndex, i);
			fileIndexSet.add(selectedFileId);
			LogUtil.d("SelectFile", " --- " + selectedFileId);
		}
		if (!isChecked) {
			this.mSelectedGroupIndexList.add(groupIndex);
			this.mSelectedFileIndexSet.addAll(fileIndexSet);
		} else
			this.mSelectedFileIndexSet.removeAll(fileIndexSet);
		changeSelectListview();
	}

	protected String getSelectedFileId(final int groupIndex, final int fileIndex) {
		// getSelectFileInfos splits this key on "-" to recover both indexes.
		StringBuffer sb = new StringBuffer();
		sb.append(groupIndex).append("-").append(fileIndex);
		return sb.toString();
	}

	/**
	 * 检查某个组的所有文件是否都被选中
	 * 
	 * @param groupIndex
	 * @return
	 */
	protected boolean checkAllFilesSelectedInGroup(int groupIndex) {
		// True when fileNum is 0, since the loop has nothing to check.
		boolean checkAllFilesSelectedInGroup = true;
		GroupInfo groupInfo = mGroupInfoList.get(groupIndex);
		int fileNum = groupInfo.fileNum;
		for (int i = 0; i < fileNum; i++) {
			String fileStrInGroup = getSelectedFileId(groupIndex, i);
			if (!this.mSelectedFileIndexSet.contains(fileStrInGroup)) {
				checkAllFilesSelectedInGroup = false;
				break;
			}
		}
		return checkAllFilesSelectedInGroup;
	}

	/**
	 * Used by both updateGroupIndexList and updateFileCountInGroup, which keeps header positions
	 * and getCount consistent.
	 */
	protected abstract int transFileNumToRowNumInGroup(int folderFileNum);

	/**
	 * 获取下一页数据
	 * 
	 * @param groupId
	 * @param startIndex
	 * @param requestCount
	 * @return 是否发出了请求
	 */
	protected boolean getNextPageData(final String groupId, int startIndex,
			int requestCount) {
		LogUtil.d("GetData", "getNextPageData --- endIndex=" + startIndex
				+ " reqcount=" + requestCount + " mFileCountIncludeLoading="
				+ this.mFileCountIncludeLoading + " groupId=" + groupId);
		// mFileCountIncludeLoading holds how many files of the group are loaded or already
		// requested; a start below it is treated as covered and nothing is sent.
		Object _loadingCount = this.mFileCountIncludeLoading.get(groupId);
		int loadingCount = 0;
		if (_loadingCount != null) {
			loadingCount = (Integer) _loadingCount;// 当前目录下已加载的文件
			if (startIndex < loadingCount) {
				return false;// 如果已经加载过就不加载
			}
		}
		int start = 0;
		int count = 0;
		// An image adapter under sort type 4 requests exactly startIndex and requestCount, with no
		// gap filling.
		if (this instanceof ImageAdapter && SORT_TYPE == 4) {
			start = startIndex;
			count = requestCount;
		} else {
			// The request starts at the recorded count and runs to startIndex + requestCount,
			// filling any gap: recorded 25, startIndex 30 and requestCount 25 give start 25 and
			// count 30. With no record, start is 0 and count is startIndex + requestCount.
			start = Math.min(loadingCount, startIndex);
			count = startIndex + requestCount - loadingCount;
		}
		// Example: count 30 sends one 25-file page from 25 and a last page of 5 from 50, leaving
		// 55 recorded. The count is recorded before replies arrive, so repeated getView calls do
		// not ask again; refreshData lowers it when a group ends short.
		int reqCount = count / 25;// 总共需要分多少次来获取
		int lastCount = count % 25;// 最后一次要获取的文件个数
		
		LogUtil.d("GetData", "getNextPageData begin send --- start=" + start
				+ " count=" + count + " loadingCount=" + loadingCount
				+ " ; reqCount=" + reqCount + " lastCount=" + lastCount);
		for (int i = 0; i < reqCount; i++) {
			mAdapterToFragmentListener.getNextPageFiles(groupId,
					start, 25);
			this.mFileCountIncludeLoading.put(groupId, start
					+ 25);
			start += 25;
		}
		if (lastCount > 0) {
			mAdapterToFragmentListener.getNextPageFiles(groupId, start,
					lastCount);
			this.mFileCountIncludeLoading.put(groupId, start + lastCount);
			start += lastCount;
		}
		// Returns true whenever the early check passes, even if count works out to zero and no
		// page is sent.
		return true;
	}

	/**
	 * Result of getGroupIdWithPosition: group id, index into mGroupInfoList and the adapter
	 * position of that group's header, left at null, 0 and 0 when no group matches.
	 */
	class GroupPositionInfo {
		public String groupId;
		public int groupIndex;
		public int groupPos;

		@Override
		public String toString() {
			return "GroupPositionInfo [groupId=" + groupId + ", groupIndex="
					+ groupIndex + ", groupPos=" + groupPos + "]";
		}
	}

	/**
	 * Host callbacks. getNextPageFiles asks for a page of a group's files, and refreshData takes a
	 * group id, start index and count of the same shape to merge the page; showProgress and
	 * mutilSelectModeChanged report loading and selection state.
	 */
	public interface AdapterToFragmentListener {
		void getNextPageFiles(String folderPath, int starIndex, int reqFilesNum);

		void mutilSelectModeChanged(boolean isMutiSelectMode,
				int selectFileNum, int selectGroupNum);

		void clickGroup(int position);

		void initAlbumDir(String dir);

		void showTitle(String filename);

		void showProgress(boolean toShow);
	}

	public List<FileInfo> getSelectFileInfos() {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		HashSet<String> selectedFileIndexSet = this.mSelectedFileIndexSet;
		List<GroupInfo> groupInfoList = this.mGroupInfoList;
		Map<String, List<FileInfo>> fileInfosMap = this.mFileInfosMap;

		// Resolves each key to a loaded FileInfo and skips keys whose file has not arrived, so the
		// result can be smaller than the key set; refreshData uses that gap to detect when loading
		// has finished. Order follows HashSet iteration, not list order.
		Iterator<String> iterator2 = selectedFileIndexSet.iterator();
		while (iterator2.hasNext()) {
			String fileIndex = iterator2.next();
			String[] split = fileIndex.split("-");
			int groupIndex = Integer.valueOf(split[0]);
			int fileIndexInGroup = Integer.valueOf(split[1]);
			GroupInfo groupInfo = groupInfoList.get(groupIndex);
			if (groupInfo != null) {
				String groupId = groupInfo.groupId;
				List<FileInfo> list = fileInfosMap.get(groupId);
				if (list != null && fileIndexInGroup < list.size()) {
					FileInfo fileInfo = list.get(fileIndexInGroup);
					fileInfos.add(fileInfo);
				}
			}

		}
		return fileInfos;
	}

	public List<GroupInfo> getSelectedGroupInfos() {
		List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
		List<Integer> selectedGroupIndexList = this.mSelectedGroupIndexList;
		List<GroupInfo> groupInfoList = this.mGroupInfoList;
		// Skips indexes beyond the current group list, such as those left over after the list
		// shrank.
		for (int gIndex : selectedGroupIndexList) {
			if (gIndex < groupInfoList.size()) {
				GroupInfo groupInfo = mGroupInfoList.get(gIndex);
				groupInfos.add(groupInfo);
			}
		}
		return groupInfos;
	}

	/**
	 * Child views of a file row, stored as the row's tag so a recycled row skips findViewById.
	 */
	static class FileViewHolder {
		public ImageView fileIcon;
		public TextView fileNameTV;
		public TextView fileSecondTV;
		public TextView fileThirdTV;
		public ImageView unreadFileIcon;
		public CheckBox fileSelectCBox;
	}
}
