/*
 * Tests the home screen's file categories against a box that BoxFixture sets up. Each test writes
 * files of several kinds on the box, starts at the home screen, opens a category tile through
 * BrowseDriver and checks the rows of audio_list, the list every category uses. Players and
 * viewers are checked through the intent extras they were started with ("itemlist_key",
 * "player_itemlist", "player_index"). rows() returns every laid-out child of audio_list, so group
 * headers count as rows next to file rows. startBox builds a new fixture before each test and
 * stopBox stops it after.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.MusicPlayerActivity;
import com.lenovo.livestorage.picture.PicturePlayerActivity;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's categories (BaseContentFragment and its adapters): each lists the box's files
 * of its kind, by date, by folder or filtered by picture scene, and opens them in the players.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * The host's messages are dropped; these tests check screens and intents only.
     */
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    private BrowseDriver user;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
        user = new BrowseDriver(host, fixture);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    @Test
    public void eachCategoryListsItsKind() throws Exception {
        // One file of each kind, with a picture and a document in the subfolder Trips, so each
        // category shows only its own kind from both folders.
        fixture.boxFile("share/sea.jpg", new byte[] { 1 });
        fixture.boxFile("share/Trips/hill.png", new byte[] { 2 });
        fixture.boxFile("share/song.mp3", new byte[] { 3 });
        fixture.boxFile("share/clip.mp4", new byte[] { 4 });
        fixture.boxFile("share/report.pdf", new byte[] { 5 });
        fixture.boxFile("share/Trips/notes.txt", new byte[] { 6 });
        HomeActivity home = fixture.startAtHome();
        user.openCategory(home, R.id.home_music, R.id.home_small_music_container);
        assertTrue(user.shows(R.id.audio_list, List.of("song.mp3")));
        // a song opens in the player
        user.clickRow(user.list(R.id.audio_list, "song.mp3"), "song.mp3");
        MusicPlayerActivity player = host.waitFor(MusicPlayerActivity.class, BrowseDriver.WAIT_MS);
        assertNotNull(player);
        // The first entry of the list handed to the player is the tapped song, with its path
        // starting at the box's top level.
        assertEquals("/share/song.mp3", player.getIntent().<FileInfo>getParcelableArrayListExtra("itemlist_key").get(0).filePath);
        // HomeActivity must be current again before the back press below reaches it.
        player.finish();
        assertNotNull(host.waitFor(HomeActivity.class, BrowseDriver.WAIT_MS));

        home.onBackPressed();
        user.openCategory(home, R.id.home_video, R.id.home_small_video_container);
        assertTrue(user.shows(R.id.audio_list, List.of("clip.mp4")));
        home.onBackPressed();
        user.openCategory(home, R.id.home_document, R.id.home_small_doc_container);
        // This order is the default one; after sorting by folder the same two come as report.pdf
        // (in /share) then notes.txt (in /share/Trips).
        assertTrue(user.shows(R.id.audio_list, List.of("notes.txt", "report.pdf")));

        // by folder: a group per folder, named by its last part and its path
        user.tap(home.findViewById(R.id.title_setting_btn));
        user.tapMenu(home.getString(R.string.common_sort_folder));
        // Four rows: the share header, report.pdf, the Trips header and notes.txt, so the headers
        // sit at rows 0 and 2. names() skips the headers because they hold none of its name views.
        assertTrue(host.runUntil(() -> rows().size() == 4, BrowseDriver.WAIT_MS));
        assertEquals("share", text(rows().get(0), R.id.tv_music_item_group_name));
        assertEquals("/share", text(rows().get(0), R.id.tv_music_item_group_name_2));
        assertEquals("Trips", text(rows().get(2), R.id.tv_music_item_group_name));
        assertEquals("/share/Trips", text(rows().get(2), R.id.tv_music_item_group_name_2));
        assertTrue(user.shows(R.id.audio_list, List.of("report.pdf", "notes.txt")));
    }

    @Test
    public void picturesByDate() throws Exception {
        fixture.boxFile("share/sea.jpg", new byte[] { 1 });
        java.io.File old = fixture.boxFile("share/Trips/hill.png", new byte[] { 2 });
        // Sets the date back 2 × 366 days, 63,244,800,000 ms; the 2L keeps the product in long
        // arithmetic, past the int range.
        old.setLastModified(System.currentTimeMillis() - 2L * 366 * 24 * 3600 * 1000);
        fixture.boxFile("share/song.mp3", new byte[] { 3 });
        HomeActivity home = fixture.startAtHome();
        user.openCategory(home, R.id.home_picture, R.id.home_small_picture_container);
        // today's group, then the year before last with its month
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(old.lastModified()));
        // Five rows: today's header, the row with sea.jpg, the year header, the month header and
        // the row with hill.png; song.mp3 is not a picture and never appears.
        assertTrue(host.runUntil(() -> rows().size() == 5, BrowseDriver.WAIT_MS));
        List<View> rows = rows();
        assertEquals(today, text(rows.get(0), R.id.tv_music_item_group_name));
        // The year header shows the first four characters of the "yyyy-MM" month, which is the
        // year.
        assertEquals(month.substring(0, 4), text(rows.get(2), R.id.tv_music_item_group_name));
        // The month header row is itself a TextView.
        TextView monthHeader = (TextView) rows.get(3);
        assertEquals(month, monthHeader.getText().toString());
        assertEquals("the month of an earlier year is readable grey",
                home.getResources().getColor(R.color.textcolor_photo_group_notcuryear), monthHeader.getCurrentTextColor());

        // a picture opens in the viewer with the pictures loaded so far, and nothing else
        PicturePlayerActivity viewer = openFirstPicture(1);
        assertNotNull(viewer);
        List<String> shown = new ArrayList<>();
        for (FileInfo info : viewer.getIntent().<FileInfo>getParcelableArrayListExtra("player_itemlist")) {
            shown.add(info.filePath);
        }
        // player_index points into player_itemlist at the tapped picture; the default of -1 would
        // make get() throw.
        assertEquals("/share/sea.jpg", shown.get(viewer.getIntent().getIntExtra("player_index", -1)));
        // containsAll in this direction lets hill.png be missing if its row had not loaded yet,
        // but fails on any other path.
        assertTrue(shown.toString(), List.of("/share/sea.jpg", "/share/Trips/hill.png").containsAll(shown));
    }

    @Test
    public void pictureScenes() throws Exception {
        fixture.boxFile("share/sea.jpg", new byte[] { 1 });
        fixture.boxFile("share/hill.png", new byte[] { 2 });
        // Only sea.jpg gets the seaside scene; hill.png has none.
        fixture.box.setPictureScene("/share/sea.jpg", PictureUtils.SCENE_TYPE_SEASIDE);
        HomeActivity home = fixture.startAtHome();
        user.openCategory(home, R.id.home_picture, R.id.home_small_picture_container);
        View sceneButton = home.findViewById(R.id.scene_select);
        assertTrue(host.runUntil(sceneButton::isShown, BrowseDriver.WAIT_MS));
        user.tap(sceneButton);
        // Gives the filter panel time to show before its scene views are tapped.
        host.runFor(1500);
        // a box with the private space has the newer scene filter (SHOW_SCENEFILTER_TYPE 1)
        View filter = home.findViewById(R.id.scene_filter_b);
        user.tap(filter.findViewById(R.id.scene_sea));
        // No picture has the wedding scene, so the result still holds sea.jpg alone while the hint
        // names both scenes.
        user.tap(filter.findViewById(R.id.scene_wedding));
        user.tap(filter.findViewById(R.id.scene_filter_btn_ok));
        assertTrue("the filter closes", host.runUntil(() -> !filter.isShown(), BrowseDriver.WAIT_MS));
        // today's group holds the seaside picture alone
        assertTrue(host.runUntil(() -> rows().size() == 2
                && rows().get(1).findViewById(R.id.iv_photo_item_file_pic2).getVisibility() == View.INVISIBLE,
                BrowseDriver.WAIT_MS));
        String tip = ((TextView) home.findViewById(R.id.search_res)).getText().toString();
        assertTrue("the hint names the scenes picked: " + tip, tip.contains(home.getString(R.string.scene_filter_sea))
                && tip.contains(home.getString(R.string.scene_filter_wedding)));
        PicturePlayerActivity viewer = openFirstPicture(1);
        assertNotNull(viewer);
        List<FileInfo> shown = viewer.getIntent().getParcelableArrayListExtra("player_itemlist");
        assertEquals(1, shown.size());
        assertEquals("/share/sea.jpg", shown.get(0).filePath);
    }

    @Test
    public void actionsOnSelectedFiles() throws Exception {
        fixture.boxFile("share/report.pdf", new byte[] { 1 });
        fixture.boxFile("share/Trips/notes.txt", new byte[] { 2 });
        HomeActivity home = fixture.startAtHome();
        user.openCategory(home, R.id.home_document, R.id.home_small_doc_container);
        ListView list = user.list(R.id.audio_list, "notes.txt");

        // a long press starts selecting; the selected file is deleted on the box and leaves the list
        user.row(list, "report.pdf").performLongClick();
        // Lets the long press take effect before the row is tapped.
        host.runFor(100);
        user.clickRow(list, "report.pdf");
        user.tap(home.findViewById(R.id.bt_handle_file_delete));
        user.confirmDialog();
        // Checks that the file is gone from the box's disk under fixture.root, not only from the
        // list.
        assertTrue(host.runUntil(() -> !new File(fixture.root, "share/report.pdf").exists(), BrowseDriver.WAIT_MS));
        assertTrue(user.shows(R.id.audio_list, List.of("notes.txt")));

        // the folder of a selected file opens in the all-files screen
        list = user.list(R.id.audio_list, "notes.txt");
        user.row(list, "notes.txt").performLongClick();
        host.runFor(100);
        user.clickRow(list, "notes.txt");
        // The more button reveals the open-location button tapped next.
        user.tap(home.findViewById(R.id.btn_handle_file_more));
        user.tap(home.findViewById(R.id.btn_handle_file_openlocation));
        assertNotNull(host.waitFor(AllFileActivity.class, BrowseDriver.WAIT_MS));
        // The all-files screen opens in /share/Trips, whose only file is notes.txt.
        assertTrue(user.shows(R.id.file_path_list, List.of("notes.txt")));
    }

    /** Taps the first picture of the row until it opens, as a user does while the row still loads. */
    private PicturePlayerActivity openFirstPicture(int row) {
        // Taps again on every poll until the viewer is current, since the row's picture may not
        // respond while it loads; the result is ignored and waitFor below gives the viewer.
        host.runUntil(() -> {
            if (!(host.current() instanceof PicturePlayerActivity)) {
                user.tap(rows().get(row).findViewById(R.id.iv_photo_item_file_pic1));
            }
            return host.current() instanceof PicturePlayerActivity;
        }, BrowseDriver.WAIT_MS);
        return host.waitFor(PicturePlayerActivity.class, 100);
    }

    private List<View> rows() {
        ListView list = (ListView) host.current().findViewById(R.id.audio_list);
        List<View> rows = new ArrayList<>();
        // Stops at once when the current screen has no audio_list, so polling predicates get an
        // empty list rather than an exception.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
