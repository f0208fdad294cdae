package com.lenovo.livestorage.utils;

import android.content.Context;
import android.view.View;

import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What FileViewInteractionHub needs from the screen that lists the box's files (AllFilesFragment,
 * BackupMessageFragment).
 */
public interface IFileInteractionListener {

	View getViewById(int id);

	Context getContext();

	void onDataChanged();

	void onPick(FileInfo f);

	boolean shouldShowOperationPane();

	boolean onOperation(int id);

	String getDisplayPath(String path);

	String getRealPath(String displayPath);

	void runOnUiThread(Runnable r);

	boolean onNavigation(String path);

	boolean shouldHideMenu(int menu);

	FileIconHelper getFileIconHelper();

	FileInfo getItem(int pos);

	void sortCurrentList(FileSortHelper sort);

	List<FileInfo> getAllFiles();

	void addSingleFile(FileInfo file);

	void onRefreshFileList(String path);

	int getItemCount();

	void rePlaceFragment(int data);

	void addOrRemoveSelected(int position);

	boolean isEdit();

	void setEdit(boolean isEdit);

	ArrayList<FileInfo> getCheckFiles();

	ArrayList<FileInfo> getCopyOrMoveFiles();

	int getCopyOrMoveType();

	void finishActivity();

	Map<String, Boolean> getUnreadFileIdList();

	void clearUnreadFileIdList();

	void removeResponseListener(RequestSessionBase requestSessionBase);
}
