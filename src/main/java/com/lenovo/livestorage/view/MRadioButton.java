/*
 * RadioButton that applies the TypefaceUtils typeface at construction, with the one-argument
 * constructor delegating through null attributes.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.lenovo.livestorage.util.TypefaceUtils;

public class MRadioButton extends RadioButton {

	public MRadioButton(Context context) {
		this(context, null);
	}
	
	public MRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypefaceUtils.initLenovoTypeface(this);
	}

}
