/*
 * Browses a folder tree under a root path given in the arguments and lets the user tick files and
 * folders to upload. selectedPath holds the ticked absolute paths, and addPath keeps entries
 * nested under another entry out of it. init rebuilds the rows of currentDirectory from disk,
 * marking rows that are in selectedPath or that lie under a selected folder. Row callbacks update
 * selectedPath and the activity's select-all box. Folder navigation, from a row or from the
 * activity, sets currentDirectory, updates the activity's path spinner and reruns init. On upload,
 * each selected file becomes one entry, and each selected folder is walked recursively, skipping
 * names that start with a dot.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.UploadFileDetailAdapter;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectUploadFileDetailFragment extends Fragment implements SelectUploadActivity.OnCheckedAllChangeListener {

	/**
	 * Argument keys for the root directory path and its display name, both read in onCreate.
	 */
	public static final String FILEROOT = "fileroot";
	public static final String FILENAME = "filename";
	private static final String TAG = SelectUploadFileDetailFragment.class.getSimpleName();

	private UploadFileDetailAdapter adapter;
	private Button updateButton;
	private ListView fiLeList;
	private String fileRootPath;
	private String currentDirectory;
	/**
	 * Absolute paths of ticked files and folders. The list survives folder navigation because init
	 * only reads it.
	 */
	private List<String> selectedPath = new ArrayList<String>();

	private MyCheckBoxChangedListener checkBoxChangedListener;
	private String fileRootName;

	public interface MyCheckBoxChangedListener {
		void onCheckBoxChangerListener(String path, boolean isChecked);

		void onDircetoryClickListener(String path);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = this.getArguments();
		// Both values are read only when the arguments contain FILEROOT.
		if (data != null && data.containsKey(FILEROOT)) {
			fileRootPath = data.getString(FILEROOT);
			fileRootName = data.getString(FILENAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_select_other_files_fragment, container, false);
		fiLeList = (ListView) view.findViewById(R.id.upload_other_files_list);
		View listFooter = new View(getActivity());
		listFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));

		fiLeList.addFooterView(listFooter, null, false);
		adapter = new UploadFileDetailAdapter(getActivity());
		fiLeList.setAdapter(adapter);
		updateButton = (Button) view.findViewById(R.id.upload_other_files_button);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled at once and is re-enabled on each path that does not hand
				// files to the activity.
				updateButton.setEnabled(false);
				List<SelectUploadFileInfo> fileInfos = new ArrayList<SelectUploadFileInfo>();
				if (selectedPath.size() == 0) {
					updateButton.setEnabled(true);
					ToastUtils.show(getActivity(), R.string.uploadpage_toast_no_selectedfile, Toast.LENGTH_LONG);
				} else {
					LiveStorageApplication application = (LiveStorageApplication) getActivity().getApplication();
					for (String s : selectedPath) {
						LogUtil.i(TAG, "s = " + s);
						File file = new File(s);
						// Selected paths that no longer exist on disk are skipped without notice.
						if (file.exists()) {
							String parent = file.getParent();
							if (file.isFile()) {
								FileInfo info = getFileInfo(file.getAbsolutePath(), application.getClientId());
								SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(info, parent,
										file.getAbsolutePath());
								fileInfos.add(selectUploadFileInfo);
							} else if (file.isDirectory()) {// 如果是文件夹，循环添加文件夹下的所有文件
								// A folder's contents are flattened into entries that all carry
								// the selected folder's parent, not each file's own parent.
								addAllFileInfos(parent, file, application.getClientId(), fileInfos);
							}
						}
					}
					if (getActivity() instanceof SelectUploadActivity) {
						// A selection holding only empty, unreadable or missing folders ends here
						// with the same no-file toast.
						if (fileInfos != null && fileInfos.size() > 0) {
							SelectUploadActivity activity = (SelectUploadActivity) getActivity();
							activity.uploadFiles(fileInfos);
						} else {
							updateButton.setEnabled(true);
							ToastUtils.show(getActivity(), R.string.uploadpage_toast_no_selectedfile, Toast.LENGTH_LONG);
						}

					} else {
						updateButton.setEnabled(true);
					}
				}
			}
		});
		checkBoxChangedListener = new MyCheckBoxChangedListener() {
			@Override
			public void onCheckBoxChangerListener(String path, boolean isChecked) {
				LogUtil.d(TAG, "onCheckBoxChangerListener()...isChecked = " + isChecked + " path = "
						+ path);
				// Unchecking any row clears the activity's select-all box. Checking a row sets it
				// only when the adapter reports every row checked.
				if (!isChecked) {
					if (getActivity() instanceof SelectUploadActivity) {
						((SelectUploadActivity) getActivity()).clearCheckedAll(false);
					}
				} else {
					if (adapter.isCheckedAll()) {
						if (getActivity() instanceof SelectUploadActivity) {
							((SelectUploadActivity) getActivity()).clearCheckedAll(true);
						}
					}
				}
				// An empty path stands for every row the adapter shows; see addSelectPath and
				// removeSelectPath.
				updateSelectList(path, isChecked);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDircetoryClickListener(String path) {
				// Takes the same steps as onDircetoryCheckListener, but is triggered by tapping a
				// folder row.
				currentDirectory = path;
				File f = new File(currentDirectory);
                 
				if (getActivity() instanceof SelectUploadActivity) {
					SelectUploadActivity activity = (SelectUploadActivity) getActivity();
					activity.setSpinner(fileRootPath, fileRootName, f.getAbsolutePath());
				}
				init();
			}
		};
		adapter.setOnCheckBoxChangedListener(checkBoxChangedListener);
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.setCheckedAllListener(this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// The first run, or a blank path, falls back to the root path.
		if (currentDirectory == null || "".equals(currentDirectory)) {
			currentDirectory = fileRootPath;
		}
		File f = new File(currentDirectory);
		List<FileRootInfo> fileRoot = new ArrayList<FileRootInfo>();
		File[] files = f.listFiles();
		// listFiles gives null for a path that is not a readable directory. An empty array then
		// yields an empty list.
		if (files == null) {
			files = new File[0];
		}
		boolean isSelected = false;
		// Entering a folder that lies under a selected path shows every row as selected. The test
		// matches the selected path itself or any path below it.
		for (String s : selectedPath) {
			if (currentDirectory.equals(s) || currentDirectory.startsWith(s + File.separator)) {
				isSelected = true;
			}
		}

		for (File file : files) {
			// Names starting with a dot are hidden.
			if (!file.getName().startsWith(".")) {
				FileRootInfo fileRootInfo = new FileRootInfo(file.getName(), file, isSelected);
				// A row is also checked when its own absolute path is in selectedPath.
				if (selectedPath.contains(file.getAbsolutePath())) {
					fileRootInfo.setChecked(true);
				}
				fileRoot.add(fileRootInfo);
			}
		}
		// Folders sort before files. Within each group names use String.compareTo, so uppercase
		// names come before lowercase ones.
		Collections.sort(fileRoot,new ShortFileRootInfo());
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.showCheckedAll(false);
			if (fileRoot == null || fileRoot.size() == 0) {
				activity.showCheckedAll(false);
			} else {
				activity.showCheckedAll(true);
			}
		}
		adapter.setFileRoots(fileRoot);
		adapter.notifyDataSetChanged();
		updateButtonText();

	}
	class ShortFileRootInfo implements Comparator<FileRootInfo>{

		@Override
		public int compare(FileRootInfo lhs, FileRootInfo rhs) {
			// When both sides are the same kind, the names decide. Otherwise the file side returns
			// 1, which places it after the folder.
			return lhs.getFile().isFile() == rhs.getFile().isFile() ? lhs.getName().compareTo(rhs.getName()) : ( lhs.getFile().isFile() ? 1 : -1);
		}
	}

	private void updateButtonText() {
		// Counts selectedPath entries, so a ticked folder counts once however many files it holds.
		int count = selectedPath.size();
		String uploadButtonText = getActivity().getResources().getString(R.string.uploadpage_btn_upload_selectedfiles);
		updateButton.setText(uploadButtonText + "(" + count + ")");
		if (count == 0) {
			updateButton.setEnabled(false);
		} else {
			updateButton.setEnabled(true);
		}
	}

	private void updateSelectList(String path, boolean isChecked) {
		if (isChecked) {
			addSelectPath(path);
		} else {
			removeSelectPath(path);
		}
		updateButtonText();
	}

	private void addSelectPath(String path) {
		// The empty path adds every row currently in the adapter that is not already selected.
		if ("".equals(path)) {
			List<FileRootInfo> temp = adapter.getFileRoots();
			for (int i = 0; i < temp.size(); i++) {
				String p = temp.get(i).getFile().getAbsolutePath();
				if (!selectedPath.contains(p)) {
					addPath(p);
				}
			}
		} else {
			addPath(path);
		}
	}

	/**
	 * Removes the path itself and every entry below it, then appends the path, so a ticked folder
	 * replaces its ticked children. Example: with /r/a/x and /r/b selected, addPath("/r/a") leaves
	 * /r/b and /r/a. The separator suffix keeps /r/ab from matching /r/a.
	 */
	private void addPath(String path) {
		List<String> paths = new ArrayList<String>();
		for (String string : selectedPath) {
			if (string.equals(path) || string.startsWith(path + File.separator)) {
				paths.add(string);
			}
		}
		selectedPath.removeAll(paths);
		selectedPath.add(path);

	}

	/**
	 * Only exact matches are removed: either each row shown in the adapter, for the empty path, or
	 * the one given path.
	 */
	private void removeSelectPath(String path) {
		if ("".equals(path)) {
			List<FileRootInfo> temp = adapter.getFileRoots();
			for (int i = 0; i < temp.size(); i++) {
				String p = temp.get(i).getFile().getAbsolutePath();
				if (selectedPath.contains(p)) {
					selectedPath.remove(p);
				}
			}
		} else {
			if (selectedPath.contains(path)) {
				selectedPath.remove(path);
			}
		}
	}

	private FileInfo getFileInfo(String filePath, String clientId) {
		long duration = 0;
		String album = "";
		String artist = "";
		File file = new File(filePath);
		// Type 1 takes duration, album and artist from the audio info. Type 2 takes the duration
		// from the video info. Any other type, or a null lookup, keeps 0 and empty strings.
		int fileType = FormatUtil.getFileInfoTypeByFileType(filePath);
		switch (fileType) {
		case 1:
			AudioInfo audioInfo = FileLoader.instance(getActivity()).getAudioInfo(filePath);
			if (audioInfo != null) {
				duration = audioInfo.getDuration();
				album = audioInfo.getAlbum();
				artist = audioInfo.getArtist();
			}
			break;
		case 2:
			VideoInfo videoInfo = FileLoader.instance(getActivity()).getVideoInfo(filePath);
			if (videoInfo != null) {
				duration = videoInfo.getDuration();
			}
			break;
		default:
			break;
		}
		// Built with type code 6, the file's size and modification time, the client id and the
		// current time.
		FileInfo info = new FileInfo(6, file.getName(), file.length(), clientId, file
				.lastModified(), System.currentTimeMillis(), "", "", duration, album, artist,FormatUtil.getFileInfoPath(filePath));
		return info;
	}

	// 当中的文件是文件夹施加添加所有的内容
	private void addAllFileInfos(String parent, File file, String clientId, List<SelectUploadFileInfo> infos) {
		// Null for an unreadable folder ends this branch without adding entries.
		File[] childFiles = file.listFiles();
		if (childFiles == null) {
			return;
		}
		for (File childFile : childFiles) {
			if (!childFile.getName().startsWith(".")) {
				if (childFile.isFile()) {
					FileInfo fileInfo = getFileInfo(childFile.getAbsolutePath(), clientId);
					SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(fileInfo, parent, childFile
							.getAbsolutePath());
					infos.add(selectUploadFileInfo);
				} else if (childFile.isDirectory()) {
					// The recursion passes the top-level parent unchanged down every level.
					addAllFileInfos(parent, childFile, clientId, infos);
				}
			}
		}
	}

	@Override
	public void onCheckedChange(boolean isChecked) {
		// Only the adapter's rows change here; selectedPath changes only through the row listener.
		adapter.setSelectedAll(isChecked);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDircetoryCheckListener(String path) {
		currentDirectory = path;
		File f = new File(currentDirectory);
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.setSpinner(fileRootPath, fileRootName, f.getAbsolutePath());
		}
		init();
	}

	@Override
	public void setUploadButtonEnabled(boolean isEnabled) {
		// The null check covers calls from the activity made before onCreateView has created the
		// button.
		if (updateButton != null) {
			updateButton.setEnabled(isEnabled);
		}
	}
}
