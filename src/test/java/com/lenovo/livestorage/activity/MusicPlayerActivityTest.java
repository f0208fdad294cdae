/*
 * Drives the music player end to end: two WAV songs are put on the box, the first is opened from
 * the home screen's music category, and the test records each song as it starts by watching the
 * player's title while its pause button is visible. With the starting play mode both songs play in
 * order. One click on the left play-mode control then makes the player stop after the last song,
 * which it signals with a no-next-song toast. Each test builds a fresh BoxFixture in startBox and
 * stops it in stopBox.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.MediaFiles;
import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Songs opened from the home screen's music list play in the music service, which the player
 * screen binds through MusicServiceManager; the songs stream from the box's file port.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    /**
     * The host gets a callback that does nothing with the name it is handed.
     */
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

    @Test
    public void songsPlayInOrderAndThePlayModeChangesWhatComesNext() throws Exception {
        fixture.boxFile("share/music/a song.wav", MediaFiles.wave(600));
        fixture.boxFile("share/music/b.wav", MediaFiles.wave(600));
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);

        MediaFiles.openFromCategory(host, home, R.id.home_music, "a song.wav");
        MusicPlayerActivity player = host.waitFor(MusicPlayerActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(player);
        TextView song = (TextView) player.findViewById(R.id.textPlaySong);
        View pause = player.findViewById(R.id.buttonPause);
        List<String> played = new ArrayList<>();
        // what the screen shows, each time it shows another song playing
        Runnable watch = () -> {
            String name = song.getText().toString();
            // A song counts only while the pause button shows and only when its title differs from
            // the last one recorded, so repeated polls of one song add it once; polls seeing a, a,
            // b give [a, b].
            if (pause.getVisibility() == View.VISIBLE && (played.isEmpty() || !played.get(played.size() - 1).equals(name))) {
                played.add(name);
            }
        };
        // Polls until a second distinct song has appeared; runUntil returns false if WAIT_MS
        // passes first, which fails the assert.
        assertTrue(host.runUntil(() -> {
            watch.run();
            return played.size() == 2;
        }, BoxFixture.WAIT_MS));
        assertEquals(List.of("a song.wav", "b.wav"), played);

        // the list round becomes the list once: after the last song nothing comes next
        player.findViewById(R.id.playmode_left).performClick();
        String noNext = player.getString(R.string.musicpage_no_next_song);
        // watch keeps running while the toast is awaited, so a song that starts during the wait is
        // still recorded.
        assertTrue(host.runUntil(() -> {
            watch.run();
            return noNext.equals(ShadowToast.getTextOfLatestToast());
        }, BoxFixture.WAIT_MS));
        // The extra 300 ms gives a restarted list time to show a third song; the list must still
        // be the two songs, b's title must stay, and the play button must show in place of pause.
        host.runFor(300);
        watch.run();
        assertEquals(List.of("a song.wav", "b.wav"), played);
        assertEquals("b.wav", song.getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.buttonPlay).getVisibility());
    }
}
