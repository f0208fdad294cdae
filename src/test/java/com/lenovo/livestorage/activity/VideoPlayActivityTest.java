package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.MediaFiles;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.media.IjkVideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A video opened from the home screen's video list plays in the app's video player, streamed from the box's
 * file port, when the box offers the private space; else it goes to the phone's own player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    /** Opens the video from the home screen's video list of the app logged in to the box. */
    private void open(String path, byte[] content) throws Exception {
        fixture.boxFile(path, content);
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        MediaFiles.openFromCategory(host, home, R.id.home_video, path.substring(path.lastIndexOf('/') + 1));
    }

    /** Opens the video on a box that offers the private space (as the box does): the app plays it itself. */
    private VideoPlayActivity play(String path, byte[] content) throws Exception {
        open(path, content);
        return host.waitFor(VideoPlayActivity.class, BoxFixture.WAIT_MS);
    }

    @Test
    public void videoPlayerPreparesAndStartsTheBoxStream() throws Exception {
        VideoPlayActivity player = play("share/videos/holiday clip.avi", MediaFiles.avi(50));
        assertNotNull(player);
        assertEquals("holiday clip.avi", ((TextView) player.findViewById(R.id.title_title)).getText().toString());
        IjkVideoView video = (IjkVideoView) player.findViewById(R.id.video_view);
        assertTrue(host.runUntil(video::isPlaying, BoxFixture.WAIT_MS));
        // 50 frames of 40 ms: the length read from the stream the box served
        assertEquals(2000, ((SeekBar) player.findViewById(R.id.progresssvideo)).getMax());
        assertEquals("0:00:02", ((TextView) player.findViewById(R.id.tv_video_time_len)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void videoThatCannotBePlayedIsReported() throws Exception {
        VideoPlayActivity player = play("share/videos/broken.mp4", "not a video".getBytes(StandardCharsets.US_ASCII));
        assertNotNull(player);
        String failed = player.getString(R.string.musicpage_play_failed);
        assertTrue(host.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), BoxFixture.WAIT_MS));
        assertFalse(((IjkVideoView) player.findViewById(R.id.video_view)).isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pross_layout).getVisibility());
    }

    @Test
    public void withoutThePrivateSpaceTheVideoGoesToThePhonesPlayer() throws Exception {
        fixture.box.setPrivacySpace(false);
        byte[] content = MediaFiles.avi(25);
        open("share/videos/holiday clip.avi", content);
        assertTrue(host.runUntil(() -> !host.left().isEmpty(), BoxFixture.WAIT_MS));
        Intent view = host.left().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertFalse(host.current() instanceof VideoPlayActivity);
        // the box serves the video at the address handed over
        HttpURLConnection connection = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }
}
