package com.lenovo.livestorage.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture scene that voice search knows: its key (a scene filter name of PictureUtils, such as
 * "People") and the lower-case words that name it in speech.
 */
public class SpeechScene {
	public String key;
	public List<String> alias = new ArrayList<String>();

	public void setKey(String key) {
		this.key = key;
	}

	public void addAlias(String word) {
		alias.add(word);
	}

	@Override
	public String toString() {
		return key + " " + alias;
	}
}
