/*
 * Holds a favorite's title and location, plus an optional id and a LocalFileInfo that neither
 * constructor sets.
 */
package com.lenovo.livestorage.local;

public class LocalFavoriteItem {

	public LocalFavoriteItem(String t,String l)
	{
		this.title = t;
		this.location = l;
	}
	
	public LocalFavoriteItem(long bid,String t,String l)
	{
		this.id = bid;
		this.title = t;
		this.location = l;
	}
	public long id;
	public String title;
	public String location;
	public LocalFileInfo fileInfo;
}
