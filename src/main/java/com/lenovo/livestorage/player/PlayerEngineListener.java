/*
 * Callbacks for track events, each given the MediaItem concerned. They cover the normal play,
 * prepare, pause, stop and completion steps, plus a separate stream-error event.
 */
package com.lenovo.livestorage.player;

import com.lenovo.livestorage.porxy.upnp.MediaItem;

public interface PlayerEngineListener {
	public void onTrackPlay(MediaItem mediaItem);
	public void onTrackPrepareSync(MediaItem mediaItem);
	public void onTrackPrepareComplete(MediaItem mediaItem);
	
	public void onTrackStreamError(MediaItem mediaItem);
	public void onTrackPause(MediaItem mediaItem);
	public void onTrackStop(MediaItem mediaItem);
	public void onTrackPlayComplete(MediaItem mediaItem);

}
