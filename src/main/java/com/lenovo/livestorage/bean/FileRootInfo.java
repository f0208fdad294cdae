package com.lenovo.livestorage.bean;

import java.io.File;

/**
 * A storage root or an entry of a folder on the phone, as the upload screens list it: the name
 * shown ("/MEM", "/SD" or the file's name), the file and whether the user has checked it.
 */
public class FileRootInfo {
	private String name;
	private File file;
	private boolean checked;

	public FileRootInfo(String name, File file, boolean checked) {
		this.name = name;
		this.file = file;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
