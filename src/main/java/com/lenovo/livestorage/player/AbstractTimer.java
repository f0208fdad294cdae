package com.lenovo.livestorage.player;

import android.content.Context;

/**
 * Base of the player's timers: it keeps the context and the tick interval in milliseconds that a
 * subclass sets (SingleSecondTimer ticks once a second).
 */
public abstract class AbstractTimer {

	protected Context mContext;
	protected int mTimeInterval;

	public AbstractTimer(Context context) {
		mContext = context;
	}

	public void setTimeInterval(int interval) {
		mTimeInterval = interval;
	}
}
