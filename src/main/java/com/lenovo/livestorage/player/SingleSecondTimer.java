/*
 * An AbstractTimer whose interval is set to 1000 at construction.
 */
package com.lenovo.livestorage.player;

import android.content.Context;

public class SingleSecondTimer extends AbstractTimer{

	public SingleSecondTimer(Context ctx) {
		super(ctx);
		setTimeInterval(1000);
	}
}
