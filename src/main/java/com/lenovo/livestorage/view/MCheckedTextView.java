/*
 * CheckedTextView that applies the TypefaceUtils typeface at construction; the one-argument
 * constructor delegates with null attributes to reach it.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.lenovo.livestorage.util.TypefaceUtils;

public class MCheckedTextView extends CheckedTextView {

	public MCheckedTextView(Context context) {
		this(context, null);
	}
	
	public MCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypefaceUtils.initLenovoTypeface(this);
	}

}
