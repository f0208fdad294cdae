package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lenovo.livestorage.util.TypefaceUtils;

/**
 * TextView that applies the TypefaceUtils typeface, like MButton and MRadioButton.
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		this(context, null);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceUtils.initLenovoTypeface(this);
	}

}
