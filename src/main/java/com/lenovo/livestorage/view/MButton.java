/*
 * Button whose constructors both apply the TypefaceUtils typeface; the one-argument form delegates
 * with null attributes to reach it.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lenovo.livestorage.util.TypefaceUtils;

public class MButton extends Button {

	public MButton(Context context) {
		this(context, null);
	}

	public MButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceUtils.initLenovoTypeface(this);
	}

}
