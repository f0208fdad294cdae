/*
 * Groups images under one parent name. The constructor takes the first image, so a new set holds
 * exactly one, and getImages returns the held list, not a copy.
 */
package com.lenovo.livestorage.bean;

import java.util.ArrayList;
import java.util.List;

public class ImageSet {

	private String parentName;
	private List<ImageInfo>images;
	
	public ImageSet(String parent, ImageInfo item) {
		this.parentName = parent;
		images = new ArrayList<ImageInfo>();
		images.add(item);			
	}
	
	public String getParentName() {
		return parentName;
	}

	public int getImageCount() {
		return images.size();
	}
	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public void addImageItem(ImageInfo item) {
		images.add(item);
	}
}
