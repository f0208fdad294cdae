/*
 * Drives the download flow from the home screen the way a user would, and checks two things: the
 * bytes that land on the phone and what the transfer list shows. Each test puts files in the box's
 * share folder through the fixture, browses to them, selects them and taps download, then opens
 * the transfer list from the left menu. All the view helpers read from the `home` field, which
 * startAtHome sets, so startAtHome or openShare must run before them. slowBox throttles the box so
 * rows can be seen mid-transfer, and fastBox lifts the limit before the test waits for the
 * downloads to finish.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.MyDownLoadActivity;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.server.LiveStorageServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloads from the box's file lists (FileOperationHelper.loadDown, LoadManager and the xUtils
 * stand-in against the box's file port), the transfer list that shows them (TransferListFragment
 * with TransmissionAdapter and TransferCompleteAdapter) and My downloads (MyDownLoadActivity),
 * reached from the home screen as a user does: the box's files, a selection, the action bar's
 * download, then the left menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Filled through the callback given to AppHost. The My downloads test searches these strings
     * for a view intent with a JPEG type.
     */
    private final List<String> reached = new ArrayList<>();
    private final AppHost host = new AppHost(reached::add);
    private BoxFixture fixture;
    private BrowseDriver user;
    /**
     * Null until startAtHome runs. Every view lookup in the helpers goes through this activity.
     */
    private HomeActivity home;

    @Before
    public void startBox() throws Exception {
        // A new fixture and driver for each test. The fixture is stopped in stopBox, so one test's
        // box never serves the next.
        fixture = new BoxFixture(host);
        user = new BrowseDriver(host, fixture);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    /**
     * A fixed seed gives the same bytes on every run. Each test file uses its own seed, so content
     * that lands in the wrong file fails assertArrayEquals.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    /**
     * The box sends 10 KB a second until the test has seen its downloads run (then it sends at
     * full speed again), so that they are still running when the test gets to them.
     */
    private void slowBox() {
        // At 10 * 1024 = 10240 bytes a second, the 300 KB notes file alone takes about 30 seconds,
        // far longer than the checks made while it runs.
        fixture.box.getHttp().setSendRate(10 * 1024);
    }

    private void fastBox() {
        fixture.box.getHttp().setSendRate(0);
    }

    /** The phone's copy of a download. */
    private static File phoneFile(String path) {
        // Relative to the external storage root. For example, "Trips/song.mp3" resolves to
        // LiveStorage/download/Trips/song.mp3 under that root, matching the box's
        // share/Trips/song.mp3.
        return new File(Environment.getExternalStorageDirectory(), "LiveStorage/download/" + path);
    }

    /** The app started from its launcher, once the home screen shows its title. */
    private void startAtHome() {
        home = fixture.startAtHome();
        // The title's back button being shown is the sign that home is ready. The test fails if it
        // does not appear within WAIT_MS.
        assertTrue(host.runUntil(() -> isShown(R.id.common_back_btn), BrowseDriver.WAIT_MS));
    }

    /** From the home screen to the box's share folder, once it lists the name. */
    private ListView openShare(String name) {
        startAtHome();
        // Every boxFile path starts with "share/", so the share folder is where all the test files
        // appear. The returned list is only given back once it shows the named entry.
        user.clickRow(user.openAllFiles(home), "share");
        return user.list(R.id.file_path_list, name);
    }

    /** Selects the files by a long press and taps, and taps the action bar's download. */
    private void download(ListView list, String... names) {
        // The long press starts selection with the first name already picked, and each later tap
        // adds one more. At least one name is needed, or names[0] throws.
        user.longPressRow(list, names[0]);
        for (int i = 1; i < names.length; i++) {
            user.clickRow(list, names[i]);
        }
        user.tap(user.barItem(home.getString(R.string.common_button_download)));
    }

    /** Back to the home screen, whose title button opens the left menu, and to the transfer list. */
    private void openTransferList() {
        // Presses back at most five times, running the looper for 100 ms after each press so the
        // screen can change. The loop stops as soon as the home picture tile is shown.
        for (int i = 0; i < 5 && !isShown(R.id.home_picture); i++) {
            home.onBackPressed();
            host.runFor(100);
        }
        assertTrue("back home", isShown(R.id.home_picture));
        // The menu has to be open before its transfer item can be tapped, so these two taps must
        // stay in this order.
        user.tap(home.findViewById(R.id.common_back_btn));
        user.tap(home.findViewById(R.id.menu_transfer));
    }

    private boolean isShown(int id) {
        View view = home.findViewById(id);
        // False when the current layout has no such view. isShown is also false when any ancestor
        // is hidden.
        return view != null && view.isShown();
    }

    /** The rows the list shows; none while it is hidden. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // getChildCount counts only the rows the ListView has laid out, not every adapter item. A
        // hidden list yields an empty list because isShown is checked on every pass.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(text(row, R.id.file_name));
        }
        return names;
    }

    private static String text(View row, int id) {
        // Throws if the row has no view with this id or it is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int progress(View row) {
        return ((ProgressBar) row.findViewById(R.id.tranfer_seekbar)).getProgress();
    }

    private static int icon(View row, int id) {
        // Robolectric's drawable shadow reports the resource id the image was loaded from, so
        // icons are compared against R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ListView running() {
        return (ListView) home.findViewById(R.id.lv_transmission);
    }

    private View firstRunning() {
        // Throws when no row is shown. Callers use it only after waiting for at least one row.
        return rows(running()).get(0);
    }

    /** Waits until nothing is left running. */
    private boolean allFinish() {
        // Counts adapter items rather than shown rows, so this still works while the running tab
        // is hidden behind another tab.
        return host.runUntil(() -> running().getAdapter().getCount() == 0, BrowseDriver.WAIT_MS);
    }

    /** Taps the tab and gives the list it shows. */
    private ListView tab(int tabId, int listId) {
        user.tap(home.findViewById(tabId));
        ListView list = (ListView) home.findViewById(listId);
        // A hidden list would make rows() and names() return empty lists, so the tab's list must
        // be visible before any assertion about its names.
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    /** A file and a folder's file, which lands in a folder of the same name. */
    @Test
    public void twoFilesLandWithTheirBytesAndMoveToFinished() throws Exception {
        // 300 KB and 200 KB at the slow rate keep both downloads running long enough to read their
        // rows.
        byte[] notes = bytes(300 * 1024, 1);
        byte[] song = bytes(200 * 1024, 2);
        fixture.boxFile("share/notes.txt", notes);
        fixture.boxFile("share/Trips/song.mp3", song);
        slowBox();
        // "Trips" is a folder, so selecting it downloads the file inside it, song.mp3.
        download(openShare("notes.txt"), "notes.txt", "Trips");
        openTransferList();
        // the folder's file is added when the box has listed the folder: either may come first
        assertTrue("both running", host.runUntil(() -> names(running()).size() == 2
                && names(running()).containsAll(List.of("notes.txt", "song.mp3")), BrowseDriver.WAIT_MS));
        // The order the rows were added in. Finished lists are expected in the reverse of this
        // order.
        List<String> added = names(running());
        String downloadTo = home.getString(R.string.transferpage_download_to);
        // The message is the "download to" label followed by the destination folder's name:
        // "download" for a file from the top of share, "Trips" for the folder's file.
        assertEquals(downloadTo + " download", text(user.row(running(), "notes.txt"), R.id.trafer_message));
        assertEquals(downloadTo + " Trips", text(user.row(running(), "song.mp3"), R.id.trafer_message));
        assertTrue("the first one's progress shows", host.runUntil(() -> progress(firstRunning()) > 0, BrowseDriver.WAIT_MS));

        fastBox();
        assertTrue("both finish", allFinish());
        // With nothing left running, the running tab shows its empty layout and the no-transfers
        // text.
        assertTrue(isShown(R.id.empty_layout));
        assertEquals(home.getString(R.string.transferpage_nodata_transfering), text(home.getWindow().getDecorView(), R.id.empty_view));
        assertArrayEquals(notes, Files.readAllBytes(phoneFile("notes.txt").toPath()));
        assertArrayEquals(song, Files.readAllBytes(phoneFile("Trips/song.mp3").toPath()));
        // Reverses the added order. If added is [notes.txt, song.mp3], the finished tabs must show
        // [song.mp3, notes.txt].
        List<String> latestFirst = List.of(added.get(1), added.get(0));
        // Nothing was uploaded, so the uploads tab stays empty. The all-finished tab holds the
        // same two downloads as the downloads tab.
        assertEquals(List.of(), names(tab(R.id.upload_complete, R.id.lv_upload_complete)));
        assertEquals(latestFirst, names(tab(R.id.transfer_complete, R.id.lv_transfer_complete)));
        ListView downloaded = tab(R.id.download_complete, R.id.lv_download_complete);
        assertEquals("the latest first", latestFirst, names(downloaded));

        // a finished download's folder opens in My downloads
        user.tap(user.row(downloaded, "song.mp3").findViewById(R.id.transfer_dir));
        // Tapping the finished row's folder opens My downloads at Trips, which lists only
        // song.mp3.
        assertNotNull(host.waitFor(MyDownLoadActivity.class, BrowseDriver.WAIT_MS));
        assertTrue(user.shows(R.id.file_path_list, List.of("song.mp3")));
    }

    @Test
    public void pausedDownloadResumesAndLandsWhole() throws Exception {
        // 600 KB at 10 KB a second takes about a minute, so the pause lands mid-transfer.
        byte[] video = bytes(600 * 1024, 3);
        fixture.boxFile("share/clip.mp4", video);
        slowBox();
        download(openShare("clip.mp4"), "clip.mp4");
        openTransferList();
        assertTrue("it runs", host.runUntil(() -> rows(running()).size() == 1 && progress(firstRunning()) > 0, BrowseDriver.WAIT_MS));
        // While a download runs, its control button shows the pause icon. After a pause, it shows
        // the play icon.
        assertEquals(R.drawable.transfer_btn_pause, icon(firstRunning(), R.id.transfer_contral));

        user.tap(firstRunning().findViewById(R.id.transfer_contral));
        // Gives the pause 300 ms to take effect before the partial file's size is taken.
        host.runFor(300);
        assertEquals("it shows as paused", R.drawable.transfer_btn_play, icon(firstRunning(), R.id.transfer_contral));
        long kept = phoneFile("clip.mp4").length();
        // A further 700 ms with no growth in the file shows the transfer has really stopped, not
        // just slowed.
        host.runFor(700);
        assertEquals("nothing more comes", kept, phoneFile("clip.mp4").length());
        // The partial file is neither empty nor whole, so resuming has bytes to continue from.
        assertTrue("what came is kept", kept > 0 && kept < video.length);

        fastBox();
        user.tap(firstRunning().findViewById(R.id.transfer_contral));
        assertTrue("it finishes", allFinish());
        // The whole file matching byte for byte shows the resumed part joined the kept part
        // correctly.
        assertArrayEquals(video, Files.readAllBytes(phoneFile("clip.mp4").toPath()));
        assertEquals(List.of("clip.mp4"), names(tab(R.id.download_complete, R.id.lv_download_complete)));
    }

    @Test
    public void cancelledDownloadStaysOutOfTheFinished() throws Exception {
        // The 1 MB file is selected first, so it is the one running when the first row is
        // cancelled.
        fixture.boxFile("share/big.bin", bytes(1024 * 1024, 4));
        byte[] small = bytes(40 * 1024, 5);
        fixture.boxFile("share/small.txt", small);
        slowBox();
        download(openShare("small.txt"), "big.bin", "small.txt");
        openTransferList();
        assertTrue("the first runs", host.runUntil(() -> rows(running()).size() == 2 && progress(firstRunning()) > 0, BrowseDriver.WAIT_MS));
        // Running rows follow the selection order.
        assertEquals(List.of("big.bin", "small.txt"), names(running()));

        // The delete button on the first row cancels big.bin while small.txt waits behind it.
        user.tap(firstRunning().findViewById(R.id.transfer_delete));
        fastBox();
        assertTrue("the other one finishes", allFinish());
        // An extra 500 ms lets any late effect of the cancel show before the finished lists are
        // read.
        host.runFor(500);
        assertEquals(List.of("small.txt"), names(tab(R.id.download_complete, R.id.lv_download_complete)));
        assertEquals(List.of("small.txt"), names(tab(R.id.transfer_complete, R.id.lv_transfer_complete)));
        // The cancelled download's partial file is removed from the phone.
        assertFalse("the cancelled file is gone from the phone", phoneFile("big.bin").exists());
        assertArrayEquals(small, Files.readAllBytes(phoneFile("small.txt").toPath()));
    }

    /** An empty file waiting behind another is done at once, without holding up the file after it. */
    @Test
    public void emptyFileFinishesAndTheNextOneStillRuns() throws Exception {
        fixture.boxFile("share/big.bin", bytes(100 * 1024, 7));
        // A zero-byte file sits between a running file and a waiting one.
        fixture.boxFile("share/empty.txt", new byte[0]);
        byte[] notes = bytes(20 * 1024, 8);
        fixture.boxFile("share/notes.txt", notes);
        slowBox();
        download(openShare("notes.txt"), "big.bin", "empty.txt", "notes.txt");
        openTransferList();
        // Three rows, with progress on the first, means empty.txt and notes.txt are both still
        // waiting.
        assertTrue("the first runs", host.runUntil(() -> rows(running()).size() == 3 && progress(firstRunning()) > 0, BrowseDriver.WAIT_MS));
        fastBox();
        assertTrue("all finish", allFinish());
        assertArrayEquals(notes, Files.readAllBytes(phoneFile("notes.txt").toPath()));
        // All three downloads, including the empty one, reach the downloads tab.
        assertEquals(3, names(tab(R.id.download_complete, R.id.lv_download_complete)).size());
    }

    @Test
    public void fileTheBoxNoLongerHasFailsAndCanBeTriedAgain() throws Exception {
        byte[] notes = bytes(10 * 1024, 6);
        File onBox = fixture.boxFile("share/notes.txt", notes);
        ListView files = openShare("notes.txt");
        // The file is deleted after the folder was listed, so the app still shows it but the box
        // can no longer send it.
        assertTrue(onBox.delete());

        download(files, "notes.txt");
        // the app tells the user the box has no such file
        assertNotNull(host.waitFor(ShowDialogActivity.class, BrowseDriver.WAIT_MS));
        Dialog alert = user.dialog(R.id.dialog_confirm);
        assertNotNull(BrowseDriver.find(alert.getWindow().getDecorView(), home.getString(R.string.dialog_message_download_server_error)));
        user.tap(alert.findViewById(R.id.dialog_confirm));
        assertSame(home, host.waitFor(HomeActivity.class, BrowseDriver.WAIT_MS));

        openTransferList();
        // The failed download stays in the running list instead of moving to a finished tab.
        assertTrue(host.runUntil(() -> names(running()).equals(List.of("notes.txt")), BrowseDriver.WAIT_MS));
        TextView state = (TextView) firstRunning().findViewById(R.id.trafer_message);
        // A failed row shows the failed text in red, the fail progress bar and the failed icon on
        // its control.
        assertEquals(home.getString(R.string.transferpage_download_failed), state.getText().toString());
        assertEquals(home.getResources().getColor(R.color.trasfer_list_item_red), state.getCurrentTextColor());
        assertTrue(firstRunning().findViewById(R.id.tranfer_fail_seekbar).isShown());
        assertEquals(R.drawable.transfer_btn_failed, icon(firstRunning(), R.id.transfer_contral));
        assertEquals(List.of(), names(tab(R.id.download_complete, R.id.lv_download_complete)));

        // once the box has the file again, the failed download is tried again from its row
        fixture.boxFile("share/notes.txt", notes);
        user.tap(home.findViewById(R.id.transmission));
        user.tap(firstRunning().findViewById(R.id.transfer_contral));
        assertTrue("it finishes", allFinish());
        assertArrayEquals(notes, Files.readAllBytes(phoneFile("notes.txt").toPath()));
    }

    /** My downloads (MyDownLoadActivity with the phone's file classes) from the left menu. */
    @Test
    public void myDownloadsBrowsesAndOpensTheDownloadedFiles() throws Exception {
        // These files are written straight into the phone's download folder, so this test needs no
        // download from the box.
        File picture = phoneFile("Trips/day1.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] { 1 });
        Files.write(phoneFile("notes.txt").toPath(), new byte[] { 2, 3 });
        startAtHome();
        user.tap(home.findViewById(R.id.common_back_btn));
        user.tap(home.findViewById(R.id.my_download));
        MyDownLoadActivity downloads = host.waitFor(MyDownLoadActivity.class, BrowseDriver.WAIT_MS);
        assertNotNull(downloads);
        ListView list = user.list(R.id.file_path_list, "notes.txt");
        // The folder is listed before the file.
        assertEquals(List.of("Trips", "notes.txt"), BrowseDriver.names(list));

        user.clickRow(list, "Trips");
        assertTrue(user.shows(R.id.file_path_list, List.of("day1.jpg")));
        user.clickRow(list, "day1.jpg");
        // Opening the picture starts a view intent with the image/jpeg type, which the host
        // reports into `reached`.
        assertTrue("the picture goes to a viewer", reached.stream().anyMatch(
                reach -> reach.contains("act=android.intent.action.VIEW") && reach.contains("typ=image/jpeg")));

        // Back from a subfolder goes up one level instead of closing the screen.
        downloads.onBackPressed();
        assertTrue("back up a level", user.shows(R.id.file_path_list, List.of("Trips", "notes.txt")));
    }

    /** The tasks are kept (DbUtils): a finished and a paused download outlive the app. */
    @Test
    public void tasksOutliveTheAppAndAPausedOneGoesOnAfter() throws Exception {
        // A 20 KB file followed by a 300 KB one. The small file finishes while the larger one is
        // still running at the slow rate.
        byte[] notes = bytes(20 * 1024, 7);
        byte[] video = bytes(300 * 1024, 8);
        fixture.boxFile("share/a-notes.txt", notes);
        fixture.boxFile("share/b-clip.mp4", video);
        slowBox();
        download(openShare("b-clip.mp4"), "a-notes.txt", "b-clip.mp4");
        openTransferList();
        assertTrue("the first one is done and the second runs", host.runUntil(
                () -> names(running()).equals(List.of("b-clip.mp4")) && progress(firstRunning()) > 0, BrowseDriver.WAIT_MS));
        // Pauses b-clip.mp4 mid-transfer, so both a finished and a paused task exist before the
        // app goes away.
        user.tap(firstRunning().findViewById(R.id.transfer_contral));
        host.runFor(300);

        // Disconnects the server and finishes the host before starting again. The tasks seen
        // afterwards must therefore come from what was kept, not from memory.
        LiveStorageServer.instance().disconnect();
        host.finish();
        startAtHome();
        openTransferList();
        assertTrue(host.runUntil(() -> names(running()).equals(List.of("b-clip.mp4")), BrowseDriver.WAIT_MS));
        // After the restart the task keeps its paused state and does not resume on its own.
        assertEquals("still paused", R.drawable.transfer_btn_play, icon(firstRunning(), R.id.transfer_contral));
        fastBox();
        user.tap(firstRunning().findViewById(R.id.transfer_contral));
        assertTrue("it finishes", allFinish());
        assertArrayEquals(video, Files.readAllBytes(phoneFile("b-clip.mp4").toPath()));
        // Latest first: b-clip.mp4 finished after a-notes.txt, so it is listed above it.
        assertEquals(List.of("b-clip.mp4", "a-notes.txt"), names(tab(R.id.download_complete, R.id.lv_download_complete)));
    }

    /** Finished downloads picked in the Downloaded tab are deleted, with the phone's copies if asked. */
    @Test
    public void finishedDownloadIsDeletedWithItsFile() throws Exception {
        fixture.boxFile("share/notes.txt", bytes(1024, 9));
        fixture.boxFile("share/song.mp3", bytes(1024, 10));
        // No slowBox here: the 1 KB files finish at full speed.
        download(openShare("song.mp3"), "notes.txt", "song.mp3");
        openTransferList();
        assertTrue(allFinish());
        ListView downloaded = tab(R.id.download_complete, R.id.lv_download_complete);
        assertEquals(List.of("song.mp3", "notes.txt"), names(downloaded));

        // The long press shows the delete bar. Delete stays disabled until a row's check box is
        // ticked.
        user.longPressRow(downloaded, "notes.txt");
        View delete = home.findViewById(R.id.tv_delete);
        assertTrue(delete.isShown());
        assertFalse("nothing picked yet", delete.isEnabled());
        user.tap(user.row(downloaded, "notes.txt").findViewById(R.id.trafer_check));
        assertTrue(delete.isEnabled());
        user.tap(delete);
        // The confirm dialog's check box asks for the phone's copies to be deleted as well, and
        // dialog_middle confirms.
        Dialog confirm = user.dialog(R.id.select_delete_check_checkbox);
        user.tap(confirm.findViewById(R.id.select_delete_check_checkbox));
        user.tap(confirm.findViewById(R.id.dialog_middle));

        assertEquals(List.of("song.mp3"), names(downloaded));
        // After the delete, the bar is hidden and only song.mp3 is left, both in the list and on
        // the phone.
        assertFalse(isShown(R.id.delete_layout));
        assertFalse("the phone's copy is deleted too", phoneFile("notes.txt").exists());
        assertTrue(phoneFile("song.mp3").isFile());
    }
}
