/*
 * Declares the playback-control surface a media view needs: bind a
 * MediaController.MediaPlayerControl and an anchor view, show or hide controls, and toggle
 * enabling.
 */
package com.lenovo.livestorage.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    public void showOnce(View view);

    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayerContoller);

    public void setAnchorView(View view);

    public void setEnabled(boolean enabled);

    public boolean isShowing();

    public void show();

    public void show(int show);

    public void hide();
}
