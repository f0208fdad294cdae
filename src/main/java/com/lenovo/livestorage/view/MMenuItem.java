/*
 * Menu entry that inflates layout_menu_item into itself and fills the icon background, label and
 * label size from Menu_item attributes; setNotify toggles a badge. The only constructor takes an
 * AttributeSet.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

public class MMenuItem extends LinearLayout{
	
	private ImageView iv;
	private TextView tv;
	private int textRes;
	private int textSizeRes;
	private int bgRes;
	private ImageView ivNotify ;

	public MMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Menu_item);
		// Indexes 2, 1 and 0 of Menu_item hold size, text and icon background; -1 marks an
		// attribute as absent, and init then skips it.
		textSizeRes = a.getDimensionPixelSize(2, -1);
		textRes = a.getResourceId(1, -1);
		bgRes = a.getResourceId(0, -1);
		a.recycle();
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_menu_item, this);
		iv = (ImageView) findViewById(R.id.menn_iv);
		tv = (TextView) findViewById(R.id.menn_tv);
		ivNotify = (ImageView) findViewById(R.id.menu_notify_iv);
		if(bgRes != -1) iv.setBackgroundResource(bgRes);
		if(textRes != -1) tv.setText(textRes);
		// The size arrives in pixels and sp2value divides it by scaledDensity, so setting it in sp
		// renders the same pixels: 42 px at scaledDensity 3 becomes 14 sp, drawn as 42 px.
		if(textSizeRes !=-1) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp2value(context, textSizeRes));
	}
	
	public void setNotify(boolean isNotify){
		// GONE rather than INVISIBLE, so the hidden badge takes no space.
		ivNotify.setVisibility(isNotify ? VISIBLE : GONE);
	}
	
	private float sp2value(Context context,float spValue) {
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	    return (spValue / fontScale);
	}

}
