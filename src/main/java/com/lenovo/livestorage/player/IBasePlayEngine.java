/*
 * Minimal playback control contract: play, pause, stop, and jump to an id.
 */
package com.lenovo.livestorage.player;

 public interface IBasePlayEngine {
	    public void play();
	    public void pause();
	    public void stop();
	    public void skipTo(int id);
	}
