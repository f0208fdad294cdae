package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.picture.PicturePlayerActivity;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching the box from the app's screens (SearchFilesActivity against the stand-in box's
 * folder): by name under a folder from the home screen's title, and by kind from a kind's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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

    /** Types the key into the search screen and presses its search button. */
    private static void search(SearchFilesActivity search, String key) {
        ((EditText) search.findViewById(R.id.et_search_input)).setText(key);
        search.findViewById(R.id.btn_search_go).performClick();
    }

    /** The names of the hits the list shows. */
    private static List<String> hits(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_item_search_file_name)).getText().toString());
        }
        return names;
    }

    /**
     * From the home screen's title the search covers the whole box: every file and folder whose
     * name holds the key, ignoring case, at any depth, but a private space's. A hit opens as the file lists open it; an
     * empty key sends no search and leaves the last hits on screen.
     */
    @Test
    public void nameSearchFromHomeFindsTheBoxFilesAndOpensAHit() throws Exception {
        fixture.boxFile("share/Beach day.jpg", new byte[] { 1, 2, 3 });
        fixture.boxFile("backup/phone/notes/beach-list.txt", "towel".getBytes());
        fixture.boxFile("share/Beach trips/readme.md", "x".getBytes());
        fixture.boxFile("share/mountain.jpg", new byte[] { 4 });
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        // the phone's private space on the box, not opened with its password: not searched
        String privateDir = LiveStorageApplication.getInstance().getClientInfo().privateFileDir;
        fixture.boxFile(privateDir + "/beach secret.jpg", new byte[] { 5 });

        home.findViewById(R.id.title_search_btn).performClick();
        SearchFilesActivity search = host.waitFor(SearchFilesActivity.class, BoxFixture.WAIT_MS);
        assertNotNull("the title's search button opens the search screen", search);
        ListView list = (ListView) search.findViewById(R.id.search_files_list);
        TextView hint = (TextView) search.findViewById(R.id.search_files_hint);

        search(search, "  BEACH ");
        assertTrue(host.runUntil(() -> list.getVisibility() == View.VISIBLE, BoxFixture.WAIT_MS));
        assertEquals("by name", List.of("Beach day.jpg", "Beach trips", "beach-list.txt"), hits(list));
        assertEquals("a folder shows its number of entries", "1" + search.getString(R.string.common_unit_file),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_search_file_second)).getText().toString());

        search(search, "holiday");
        assertTrue(host.runUntil(() -> hint.getVisibility() == View.VISIBLE
                && search.getString(R.string.serchpage_error_nomatch).equals(hint.getText().toString()), BoxFixture.WAIT_MS));
        assertEquals(View.GONE, list.getVisibility());

        search(search, "beach day");
        assertTrue(host.runUntil(() -> list.getVisibility() == View.VISIBLE, BoxFixture.WAIT_MS));
        assertEquals(List.of("Beach day.jpg"), hits(list));

        // Clearing the field and searching sends nothing: the hits stay.
        search.findViewById(R.id.btn_search_delete).performClick();
        assertEquals(View.INVISIBLE, search.findViewById(R.id.btn_search_delete).getVisibility());
        search.findViewById(R.id.btn_search_go).performClick();
        host.runFor(500);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Beach day.jpg"), hits(list));

        // The picture hit opens in the picture viewer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PicturePlayerActivity viewer = host.waitFor(PicturePlayerActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(viewer);
        List<FileInfo> shown = viewer.getIntent().getExtras().getParcelableArrayList("player_itemlist");
        assertEquals("/share/Beach day.jpg", shown.get(0).filePath);
    }

    /** From the music screen's title the search covers the box's songs only. */
    @Test
    public void kindSearchFromTheMusicScreenFindsOnlyThatKind() throws Exception {
        fixture.boxFile("share/Road song.mp3", new byte[] { 1 });
        fixture.boxFile("backup/phone/Music/road trip.flac", new byte[] { 2 });
        fixture.boxFile("share/road map.pdf", new byte[] { 3 });
        fixture.boxFile("share/Road/clip.mp4", new byte[] { 4 });
        fixture.boxFile("share/lullaby.mp3", new byte[] { 5 });
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        View music = home.findViewById(R.id.home_music);
        assertTrue(host.runUntil(music::isShown, BoxFixture.WAIT_MS));
        music.performClick();
        assertTrue(host.runUntil(() -> {
            View button = home.findViewById(R.id.title_search_btn);
            return button != null && button.isShown() && home.findViewById(R.id.audio_list) != null;
        }, BoxFixture.WAIT_MS));

        home.findViewById(R.id.title_search_btn).performClick();
        SearchFilesActivity search = host.waitFor(SearchFilesActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(search);
        ListView list = (ListView) search.findViewById(R.id.search_files_list);
        search(search, "road");
        assertTrue(host.runUntil(() -> list.getVisibility() == View.VISIBLE, BoxFixture.WAIT_MS));
        List<String> found = hits(list);
        found.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(List.of("Road song.mp3", "road trip.flac"), found);
    }
}
