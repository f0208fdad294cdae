/*
 * Robolectric tests of browsing the box's files, driven through a BrowseDriver that wraps taps,
 * long presses, menus, name dialogs and waiting for list rows. Each test writes files under the
 * fixture's root with boxFile, logs in to the home screen, opens the all-files list and then
 * checks both the rows shown and the files on disk under fixture.root. Failures are checked
 * through the toast text the app shows, polled until it matches. pasteInto drives the
 * FileEditorActivity chooser that copy and move open, folder by folder, before pasting.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The box's files folder by folder (AllFilesFragment with FileViewInteractionHub and
 * FileOperationHelper), reached from the home screen through the left menu and the box's entry:
 * the listing, and create, rename, delete, copy and move, each checked on the box's folder and on
 * the list, with the failures the app tells the user of.
 */
@RunWith(RobolectricTestRunner.class)
public class AllFilesTest {

    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    private BrowseDriver user;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
        // The driver shares this test's host and fixture, so both act on the same app and box.
        user = new BrowseDriver(host, fixture);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    @Test
    public void listsAFolderWithThumbnails() throws Exception {
        // A 400 by 200 picture; fitted into 160 pixels its thumbnail is 160 wide and 200 * 160 /
        // 400 = 80 high, as checked at the end.
        BufferedImage picture = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        fixture.boxFile("share/wide.png", png.toByteArray());
        fixture.boxFile("share/notes.txt", new byte[] { 1 });
        fixture.boxFile("share/Trips/day1.jpg", new byte[] { 2 });
        fixture.boxFile("share/Trips/day2.jpg", new byte[] { 3 });
        fixture.boxFile("Movies/clip.mp4", new byte[] { 4 });
        HomeActivity home = fixture.startAtHome();
        ListView top = user.openAllFiles(home);
        // Names are expected in this order: backup first, then Movies before share.
        assertTrue("the backup folder first", user.shows(R.id.file_path_list, List.of("backup", "Movies", "share")));
        user.clickRow(top, "share");
        assertTrue("folders first, then files by name", user.shows(R.id.file_path_list, List.of("Trips", "notes.txt", "wide.png")));
        ListView list = (ListView) home.findViewById(R.id.file_path_list);
        // A folder's size column shows how many entries it holds: Trips has day1.jpg and day2.jpg,
        // so "2" followed by the file unit.
        assertEquals("2" + home.getString(R.string.common_unit_file),
                ((TextView) user.row(list, "Trips").findViewById(R.id.file_size)).getText().toString());
        // the picture's row shows the box's thumbnail, scaled to fit 160 pixels
        ImageView thumbnail = (ImageView) user.row(list, "wide.png").findViewById(R.id.file_image);
        assertTrue("the thumbnail comes", host.runUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 160, BrowseDriver.WAIT_MS));
        assertEquals(80, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void createRenameDelete() throws Exception {
        fixture.boxFile("share/holiday.jpg", new byte[] { 1, 2, 3 });
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);
        ListView top = user.openAllFiles(home);
        user.clickRow(top, "share");
        // Waits for the share listing to show holiday.jpg, so the menu below acts on share.
        user.list(R.id.file_path_list, "holiday.jpg");

        user.tap(home.findViewById(R.id.title_upload_btn));
        user.tapMenu(home.getString(R.string.common_menu_add_createfolder));
        user.enterName("Trips");
        assertTrue(user.shows(R.id.file_path_list, List.of("Trips", "holiday.jpg")));
        assertTrue(new File(fixture.root, "share/Trips").isDirectory());

        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "holiday.jpg");
        user.tap(user.barItem(home.getString(R.string.common_button_rename)));
        // Only the base name is entered; the extension is kept, giving beach.jpg.
        user.enterName("beach");
        assertTrue(user.shows(R.id.file_path_list, List.of("Trips", "beach.jpg")));
        assertTrue(new File(fixture.root, "share/beach.jpg").isFile());

        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "Trips");
        user.tap(user.barItem(home.getString(R.string.common_button_delete)));
        user.confirmDialog();
        assertTrue(user.shows(R.id.file_path_list, List.of("beach.jpg")));
        assertFalse(new File(fixture.root, "share/Trips").exists());
    }

    @Test
    public void errorPaths() throws Exception {
        fixture.boxFile("share/Trips/day1.jpg", new byte[] { 1 });
        fixture.boxFile("share/beach.jpg", new byte[] { 2 });
        fixture.boxFile("share/notes.txt", new byte[] { 3 });
        fixture.boxFile("share/todo.txt", new byte[] { 4 });
        HomeActivity home = fixture.startAtHome();
        user.clickRow(user.openAllFiles(home), "share");
        user.list(R.id.file_path_list, "notes.txt");

        // an empty name can't be confirmed; blanks only are refused by the box
        user.tap(home.findViewById(R.id.title_upload_btn));
        user.tapMenu(home.getString(R.string.common_menu_add_createfolder));
        // An empty name leaves the dialog open, while blanks only reach the box and fail; share
        // still holds its 4 entries, so nothing was created.
        user.enterName("");
        assertTrue("the dialog stays", user.dialog(R.id.custom_dialog_content).isShowing());
        user.enterName("   ");
        assertTrue(host.runUntil(() -> home.getString(R.string.common_toast_add_createfoder_fail)
                .equals(ShadowToast.getTextOfLatestToast()), BrowseDriver.WAIT_MS));
        assertEquals(4, fixture.root.toPath().resolve("share").toFile().list().length);

        // a folder name that is taken: the box makes the next free one
        user.tap(home.findViewById(R.id.title_upload_btn));
        user.tapMenu(home.getString(R.string.common_menu_add_createfolder));
        user.enterName("Trips");
        // Creating Trips again gives Trips(1), and the existing Trips keeps its file.
        assertTrue(user.shows(R.id.file_path_list, List.of("Trips", "Trips(1)", "beach.jpg", "notes.txt", "todo.txt")));
        assertTrue(new File(fixture.root, "share/Trips/day1.jpg").isFile());

        // renaming onto a name that is taken, or one too long for the disk, is refused
        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "todo.txt");
        user.tap(user.barItem(home.getString(R.string.common_button_rename)));
        user.enterName("notes");
        assertTrue(host.runUntil(() -> home.getString(R.string.common_toast_rename_fail)
                .equals(ShadowToast.getTextOfLatestToast()), BrowseDriver.WAIT_MS));
        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "notes.txt");
        user.tap(user.barItem(home.getString(R.string.common_button_rename)));
        // A 300-character name gets the path length alert; both files keep their names.
        user.enterName("n".repeat(300));
        assertTrue(host.runUntil(() -> home.getString(R.string.common_toast_target_path_over_length_alert)
                .equals(ShadowToast.getTextOfLatestToast()), BrowseDriver.WAIT_MS));
        assertTrue(new File(fixture.root, "share/notes.txt").isFile());
        assertTrue(new File(fixture.root, "share/todo.txt").isFile());

        // deleting a file someone else removed meanwhile is refused
        assertTrue(new File(fixture.root, "share/beach.jpg").delete());
        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "beach.jpg");
        user.tap(user.barItem(home.getString(R.string.common_button_delete)));
        user.confirmDialog();
        assertTrue(host.runUntil(() -> home.getString(R.string.common_toast_delete_fail)
                .equals(ShadowToast.getTextOfLatestToast()), BrowseDriver.WAIT_MS));
    }

    /**
     * Picks the target in the chooser the copy or move opened: the box, then each folder down
     * from its top level (each shown once it lists the next one, the last once it lists
     * lastRow), and pastes there.
     */
    private void pasteInto(String lastRow, String... folders) {
        // The chooser lists the shared devices entry first, then the box by name, then the box's
        // folders from its top level.
        FileEditorActivity editor = host.waitFor(FileEditorActivity.class, BrowseDriver.WAIT_MS);
        assertNotNull("the paste target chooser opens", editor);
        user.clickRow(user.list(R.id.backup_list, editor.getString(R.string.all_share_devicess)),
                editor.getString(R.string.all_share_devicess));
        user.clickRow(user.list(R.id.all_client_list, fixture.box.getName()), fixture.box.getName());
        // Each step waits for the next folder's row, or lastRow after the last folder: with
        // "day1.jpg", "share", "Trips" it waits for share, taps it, waits for Trips, taps it,
        // waits for day1.jpg and pastes.
        ListView list = user.list(R.id.file_path_list, folders[0]);
        for (int i = 0; i < folders.length; i++) {
            user.clickRow(list, folders[i]);
            list = user.list(R.id.file_path_list, i + 1 < folders.length ? folders[i + 1] : lastRow);
        }
        user.tap(user.barItem(editor.getString(R.string.common_button_paste)));
    }

    @Test
    public void copyAndMove() throws Exception {
        fixture.boxFile("share/holiday.jpg", new byte[] { 1, 2, 3 });
        fixture.boxFile("share/Trips/day1.jpg", new byte[] { 4 });
        fixture.boxFile("share/Album/cover.jpg", new byte[] { 5 });
        HomeActivity home = fixture.startAtHome();
        user.clickRow(user.openAllFiles(home), "share");
        user.list(R.id.file_path_list, "holiday.jpg");

        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "holiday.jpg");
        user.tap(user.barItem(home.getString(R.string.common_button_copy)));
        // A copy into share/Trips; the original in share stays.
        pasteInto("day1.jpg", "share", "Trips");
        assertNotNull("back from the chooser", host.waitFor(HomeActivity.class, BrowseDriver.WAIT_MS));
        assertTrue(host.runUntil(() -> new File(fixture.root, "share/Trips/holiday.jpg").isFile(), BrowseDriver.WAIT_MS));
        assertTrue(new File(fixture.root, "share/holiday.jpg").isFile());

        // a move, then the list refreshed from its menu
        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "holiday.jpg");
        user.tap(user.barItem(home.getString(R.string.common_button_move)));
        pasteInto("cover.jpg", "share", "Album");
        assertNotNull(host.waitFor(HomeActivity.class, BrowseDriver.WAIT_MS));
        assertTrue(host.runUntil(() -> new File(fixture.root, "share/Album/holiday.jpg").isFile(), BrowseDriver.WAIT_MS));
        assertFalse(new File(fixture.root, "share/holiday.jpg").exists());
        // The move does not refresh the current list, so refresh from the settings menu; only
        // Album and Trips remain in share.
        user.tap(home.findViewById(R.id.title_setting_btn));
        user.tapMenu(home.getString(R.string.common_button_refresh));
        assertTrue(user.shows(R.id.file_path_list, List.of("Album", "Trips")));

        // the box refuses to move a folder into itself
        user.longPressRow((ListView) home.findViewById(R.id.file_path_list), "Trips");
        user.tap(user.barItem(home.getString(R.string.common_button_move)));
        // Moving Trips into share/Trips fails with the move toast, and its content stays in place.
        pasteInto("day1.jpg", "share", "Trips");
        assertTrue(host.runUntil(() -> home.getString(R.string.common_toast_move_fail)
                .equals(ShadowToast.getTextOfLatestToast()), BrowseDriver.WAIT_MS));
        assertTrue(new File(fixture.root, "share/Trips/day1.jpg").isFile());
    }
}
