/*
 * Mutable record for one listed file or folder: flags, path, name, size, modified time, item count
 * for folders, selection state and media id.
 */
package com.lenovo.livestorage.local;

public class LocalFileInfo
{
	public boolean IsDir;
	public long ModifiedDate;
	public String filePath;
	public String fileName;
	public long fileSize;
	public int Count;
	public boolean Selected;
	public boolean canRead ;
	public boolean canWrite ;
	public boolean isHidden ;
	public long dbId;
}
