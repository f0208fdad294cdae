/*
 * Tests voice search on the pictures screen. The box holds three pictures, each tagged with a
 * scene, and the phrase the recognition client returns is set through a system property. A first
 * try with no phrase set shows the microphone error, and a phrase naming no scene is not
 * understood and changes nothing. A phrase naming two scenes filters the grid to those two
 * pictures, and the picture viewer then receives exactly their paths.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.picture.PicturePlayerActivity;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.PictureUtils;
import com.microsoft.projectoxford.speechrecognition.MicrophoneRecognitionClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pictures screen's voice search (BaseContentFragment with SpeechDialog): the phrase the
 * speech stand-in hears is matched against the scenes of the app's SpeechScene asset, and the
 * scenes it names become the picture search the box answers.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    /**
     * The callback ignores everything the host reports.
     */
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stopBox() {
        // System properties are shared by the whole JVM, so the phrase is cleared before a later
        // test could hear it.
        System.clearProperty(MicrophoneRecognitionClient.PHRASE_PROPERTY);
        fixture.stop();
    }

    private static Dialog speechDialog() {
        // Only the latest dialog counts, and only while it is showing and has the keyword view.
        // Otherwise this returns null, so waiting loops keep polling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.speech_keyword) != null ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The picture row of today's group (under its date header). */
    private View pictureRow() {
        // Child 0 is the date header, so child 1 is the first picture row. Returns null until that
        // row exists.
        ListView list = (ListView) host.current().findViewById(R.id.audio_list);
        return list != null && list.getChildCount() > 1 ? list.getChildAt(1) : null;
    }

    /**
     * True only when exactly the first `pictures` of the three slots are visible. For example,
     * pictures = 2 requires pic1 and pic2 visible and pic3 not.
     */
    private boolean rowShows(int pictures) {
        View row = pictureRow();
        int[] ids = { R.id.iv_photo_item_file_pic1, R.id.iv_photo_item_file_pic2, R.id.iv_photo_item_file_pic3 };
        if (row == null) {
            return false;
        }
        for (int i = 0; i < ids.length; i++) {
            if ((row.findViewById(ids[i]).getVisibility() == View.VISIBLE) != (i < pictures)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without a microphone the dialog says so; a phrase naming no scene is not understood and
     * searches nothing; "kids at the beach" searches the children and seaside pictures.
     */
    @Test
    public void spokenScenesBecomeThePictureSearch() throws Exception {
        fixture.boxFile("share/kids.jpg", new byte[] { 1 });
        fixture.boxFile("share/sea.jpg", new byte[] { 2 });
        fixture.boxFile("share/hill.jpg", new byte[] { 3 });
        // Scenes are keyed by the box path with a leading slash, the same form the viewer's
        // FileInfo paths are compared in at the end.
        fixture.box.setPictureScene("/share/kids.jpg", PictureUtils.SCENE_TYPE_CHILDREN);
        fixture.box.setPictureScene("/share/sea.jpg", PictureUtils.SCENE_TYPE_SEASIDE);
        fixture.box.setPictureScene("/share/hill.jpg", PictureUtils.SCENE_TYPE_MOUNTAIN);
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        View pictures = home.findViewById(R.id.home_picture);
        assertTrue(host.runUntil(pictures::isShown, BoxFixture.WAIT_MS));
        pictures.performClick();
        assertTrue("all three pictures", host.runUntil(() -> rowShows(3), BoxFixture.WAIT_MS));
        View voice = home.findViewById(R.id.scene_voice);
        assertTrue(voice.isShown());

        // No phrase property is set yet, so the first try shows the microphone error hint and the
        // retry prompt.
        voice.performClick();
        assertTrue(host.runUntil(() -> speechDialog() != null
                && home.getString(R.string.speech_microphone_err_hint).equals(text(speechDialog(), R.id.tv_tip)), BoxFixture.WAIT_MS));
        Dialog dialog = speechDialog();
        assertEquals(home.getString(R.string.speech_retry), text(dialog, R.id.tv_bottom_tip));

        // "last summer" names none of the scenes.
        System.setProperty(MicrophoneRecognitionClient.PHRASE_PROPERTY, "last summer");
        dialog.findViewById(R.id.tv_bottom_tip).performClick();
        assertTrue(host.runUntil(() -> home.getString(R.string.speech_no_understand).equals(text(dialog, R.id.tv_tip_title))
                && dialog.findViewById(R.id.err_layout).isShown(), BoxFixture.WAIT_MS));
        // After 3200 ms the dialog is still open and all three pictures are still shown, so the
        // failed phrase started no search.
        host.runFor(3200);
        assertTrue("nothing searched", dialog.isShowing() && rowShows(3));

        // "kids" and an upper-case "BEACH" must still be matched to the children and seaside
        // scenes.
        System.setProperty(MicrophoneRecognitionClient.PHRASE_PROPERTY, "Photos of the kids at the BEACH");
        // After a not-understood phrase, the bottom prompt offers to speak again.
        assertEquals(home.getString(R.string.speech_respeek), text(dialog, R.id.tv_bottom_tip));
        dialog.findViewById(R.id.tv_bottom_tip).performClick();
        String children = home.getString(PictureUtils.getStringResourceID(PictureUtils.SCENE_FILTER_CHILDREN));
        String seaside = home.getString(PictureUtils.getStringResourceID(PictureUtils.SCENE_FILTER_SEASIDE));
        assertTrue("the dialog names the scenes heard", host.runUntil(() -> text(dialog, R.id.speech_keyword).contains(children)
                && text(dialog, R.id.speech_keyword).contains(seaside), BoxFixture.WAIT_MS));
        assertTrue("the search's answer closes the dialog", host.runUntil(() -> !dialog.isShowing(), BoxFixture.WAIT_MS));
        assertTrue("two pictures", host.runUntil(() -> rowShows(2), BoxFixture.WAIT_MS));
        TextView searched = (TextView) home.findViewById(R.id.search_res);
        assertTrue(searched.isShown());
        assertTrue(searched.getText().toString(), searched.getText().toString().contains(children)
                && searched.getText().toString().contains(seaside));

        // Taps the first picture again every 100 ms until the player is in front, since a tap can
        // come before the row responds to it.
        host.runUntil(() -> {
            if (!(host.current() instanceof PicturePlayerActivity)) {
                pictureRow().findViewById(R.id.iv_photo_item_file_pic1).performClick();
                host.runFor(100);
            }
            return host.current() instanceof PicturePlayerActivity;
        }, BoxFixture.WAIT_MS);
        PicturePlayerActivity viewer = host.waitFor(PicturePlayerActivity.class, 100);
        assertNotNull(viewer);
        Set<String> shown = new HashSet<>();
        // The viewer's player_itemlist extra holds only the searched pictures, so hill.jpg must be
        // absent.
        for (FileInfo info : viewer.getIntent().<FileInfo>getParcelableArrayListExtra("player_itemlist")) {
            shown.add(info.filePath);
        }
        assertEquals(Set.of("/share/kids.jpg", "/share/sea.jpg"), shown);
    }
}
