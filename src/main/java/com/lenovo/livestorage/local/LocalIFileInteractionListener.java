package com.lenovo.livestorage.local;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * What a screen listing the phone's files gives LocalFileViewInteractionHub: its views, its list
 * of entries and selection, and the answers to the hub's operations.
 */
public interface LocalIFileInteractionListener {

	View getViewById(int id);

	Context getActivityContext();

	void onDataChanged();

	/** A file chosen when the screen was opened to pick one. */
	void onPick(LocalFileInfo f);

	boolean shouldShowOperationPane();

	/** True when the screen has handled the operation itself. */
	boolean onOperation(int id);

	String getDisplayPath(String path);

	String getRealPath(String displayPath);

	boolean onNavigation(String path);

	boolean shouldHideMenu(int menu);

	LocalFileIconHelper getFileIconHelper();

	LocalFileInfo getItem(int pos);

	void sortCurrentList(LocalFileSortHelper sort);

	ArrayList<LocalFileInfo> getAllFiles();

	void addSingleFile(LocalFileInfo file, LocalFileSortHelper sort);

	/** Lists the folder at path; false when it is not a folder. */
	boolean onRefreshFileList(String path, LocalFileSortHelper sort);

	int getItemCount();

	void runOnUiThread(Runnable r);

	void addOrRemoveSelected(int position);

	boolean isEdit();

	void setEdit(boolean isEdit);

	ArrayList<LocalFileInfo> getCheckFiles();
}
