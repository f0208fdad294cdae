/*
 * Drives the music service through the binder its onBind returns and checks what gets played and
 * in what order. Each test starts by handing the service a two-song list with refreshMusicList.
 * The service opens each song by its URL on the selected box's file port, using Robolectric's
 * MediaPlayer. A registered receiver records every state broadcast in lastState and played, and
 * the tests assert on those. runUntil is the only thing that moves time: it lets real threads run
 * and pushes the main looper's clock forward, so song completions and broadcasts happen only
 * inside it.
 */
package com.lenovo.livestorage.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lenovo.livestorage.aidl.MusicConnect;
import com.lenovo.livestorage.porxy.AllShareProxy;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The music service as MusicServiceManager drives it: bound through its MusicConnect binder, it
 * plays the songs of a list from the box's file port (MediaPlayer is Robolectric's, given a
 * 1 second song for each URL) and the play mode picks what follows a song. What the player did is
 * read from its state broadcasts, as the player screen reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * The shadow player looks up media info by this exact data source string. It must equal the
     * URL the service builds for the song of the same name in songs().
     */
    private static final String URL_A = "http://127.0.0.1:8090/?downloadname=%252Fmusic%252Fa%2Bsong.mp3";
    private static final String URL_B = "http://127.0.0.1:8090/?downloadname=%252Fmusic%252Fb.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> played = new ArrayList<>();
    /**
     * Starts at -2, the same default the receiver passes to getIntExtra. A value of -2 means no
     * broadcast carrying a state has arrived yet.
     */
    private int lastState = -2;
    private ServiceController<MusicService> controller;
    private MusicConnect music;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast overwrites the last state. A name is recorded only when the
            // broadcast also carries the song's FileInfo, so played grows once for each playing
            // broadcast.
            lastState = intent.getIntExtra("PLAY_STATE_NAME", -2);
            FileInfo info = intent.getParcelableExtra("PLAY_MUSIC_INFO");
            // MusicPlayer's state 2: playing.
            if (lastState == 2 && info != null) {
                played.add(info.fileName);
            }
        }
    };

    @Before
    public void bindService() throws Exception {
        String description = "<device><socketIp>127.0.0.1</socketIp><filePort>8090</filePort></device>";
        Device box = new Device("http://127.0.0.1:8090/description.xml", DocumentBuilderFactory.newInstance()
                .newDocumentBuilder()
                .parse(new ByteArrayInputStream(description.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement());
        // Selecting the device on the AllShareProxy singleton must happen before binding, because
        // the service reads the box from there.
        AllShareProxy.getInstance(app).setDMSSelectedDevice(box);
        // MediaInfo(1000, 0) gives a 1000 ms song with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL_A), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL_B), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The receiver is registered before the service is created, so no broadcast from the first
        // song is missed.
        app.registerReceiver(receiver, new IntentFilter(MusicPlayer.BROCAST_NAME), Context.RECEIVER_NOT_EXPORTED);

        Intent intent = new Intent("com.lenovo.livestorage.n.service.musicservices").setPackage(app.getPackageName());
        controller = Robolectric.buildService(MusicService.class, intent).create();
        // onBind is called directly rather than going through a real bind. In the same process,
        // asInterface returns the service's own stub, so calls are direct method calls.
        music = MusicConnect.Stub.asInterface(controller.get().onBind(intent));
    }

    @After
    public void unbind() {
        controller.destroy();
        app.unregisterReceiver(receiver);
    }

    private static List<FileInfo> songs() {
        List<FileInfo> list = new ArrayList<>();
        for (String name : new String[] {"a song.mp3", "b.mp3"}) {
            FileInfo info = new FileInfo();
            info.fileName = name;
            info.filePath = "/music/" + name;
            list.add(info);
        }
        return list;
    }

    /** Lets the player's threads work while the main looper's clock moves on. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void twoSongsPlayInOrderAndTheListComesRound() throws Exception {
        music.refreshMusicList(0, songs());
        // With 1 s songs and 50 ms of looper time per round, each song ends after about 20 rounds.
        // Three plays show that the list wrapped back to index 0.
        runUntil(() -> played.size() >= 3);

        assertEquals(List.of("a song.mp3", "b.mp3", "a song.mp3"), played);
        // No mode was set, so list loop is the service's starting mode.
        assertEquals(MusicPlayMode.PLAYMODE_LIST_LOOP_PLAY, music.getPlayMode());
    }

    @Test
    public void singleLoopPlaysTheSameSongAgain() throws Exception {
        music.setPlayMode(MusicPlayMode.PLAYMODE_SINGLE_LOOP_PLAY);
        music.refreshMusicList(0, songs());
        runUntil(() -> played.size() >= 2);

        assertEquals(List.of("a song.mp3", "a song.mp3"), played);
        assertEquals(0, music.getPlayIndex());
    }

    @Test
    public void aSongThatCannotBeOpenedIsReportedAndNothingPlays() throws Exception {
        // Opening URL_A now throws, so the first song fails at its first step.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL_A), new IOException("no such file on the box"));
        music.refreshMusicList(0, songs());
        runUntil(() -> lastState == 0);
        // Two song lengths on, still nothing has played: the player stays on the failed song.
        long end = System.currentTimeMillis() + 200;
        // Each round sleeps at least 5 ms, so 200 ms of wall time allows at most 40 rounds of 50
        // ms. That is at most 2000 ms on the looper.
        runUntil(() -> System.currentTimeMillis() > end);

        assertEquals(0, music.getPlayState());
        assertTrue(played.isEmpty());
        assertEquals("a song.mp3", music.getCurFileInfo().fileName);
    }
}
