/*
 * Track navigation and playback control operations, with next reporting success as a boolean.
 */
package com.lenovo.livestorage.player;

public interface IMediaOperator {
	public void prev();
	public boolean next();
	public void skipTo(int mediaID);
	public void replay();
	public void pause();
	public void stop();
    public void exit();
}
