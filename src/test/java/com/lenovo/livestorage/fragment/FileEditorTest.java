/*
 * Tests the copy chooser opened from All files. The first test copies one of three entries in the
 * box's share folder, then reads the chooser's two places and the file counts the box reports for
 * them. It cancels and expects the box's files to be left unchanged. The second test builds the
 * chooser directly, without any login, and expects it to finish at once and start the splash
 * screen.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.SplashActivity;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chooser a copy or move opens (FileEditorActivity with FileEditorFragment): where the files
 * may go, with the box's file counts, and its cancel. Pasting through it is AllFilesTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class FileEditorTest {

    /**
     * The callback ignores everything the host reports; these tests do not check started intents
     * through it.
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

    /**
     * Reads the count text of the row at this child index, for example "3" followed by the
     * file-unit string.
     */
    private static String count(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.backup_item_count)).getText().toString();
    }

    @Test
    public void chooserShowsTheBoxCountsAndCancelLeavesTheFiles() throws Exception {
        fixture.boxFile("share/notes.txt", new byte[] { 1 });
        fixture.boxFile("share/todo.txt", new byte[] { 2 });
        fixture.boxFile("share/Trips/day1.jpg", new byte[] { 3 });
        HomeActivity home = fixture.startAtHome();
        user.clickRow(user.openAllFiles(home), "share");
        ListView files = user.list(R.id.file_path_list, "notes.txt");
        user.longPressRow(files, "notes.txt");
        user.tap(user.barItem(home.getString(R.string.common_button_copy)));

        FileEditorActivity editor = host.waitFor(FileEditorActivity.class, BoxFixture.WAIT_MS);
        assertNotNull("the copy opens the chooser", editor);
        String unit = editor.getString(R.string.common_unit_file);
        ListView places = user.list(R.id.backup_list, editor.getString(R.string.all_share_devicess));
        assertEquals(List.of(editor.getString(R.string.common_title_mybackup), editor.getString(R.string.all_share_devicess)),
                BrowseDriver.names(places));
        assertTrue("the shared folder's count comes from the box",
                host.runUntil(() -> ("3" + unit).equals(count(places, 1)), BoxFixture.WAIT_MS));
        // The backup place has no files, so it shows "0" followed by the unit.
        assertEquals("0" + unit, count(places, 0));

        user.tap(user.barItem(editor.getString(R.string.common_button_cancel)));
        assertNotNull(host.waitFor(HomeActivity.class, BoxFixture.WAIT_MS));
        // Cancelling copies nothing: share and share/Trips hold exactly the entries the test put
        // there.
        assertEquals(Set.of("notes.txt", "todo.txt", "Trips"), Set.of(new File(fixture.root, "share").list()));
        assertEquals(Set.of("day1.jpg"), Set.of(new File(fixture.root, "share/Trips").list()));
    }

    /** Android opens the chooser again in a new process, without the login or the files: it goes to the start. */
    @Test
    public void chooserOpenedAgainWithoutTheLoginGoesToTheStart() {
        // setup() takes the activity through create, start and resume. With no login, it is
        // expected to finish by then.
        FileEditorActivity editor = Robolectric.buildActivity(FileEditorActivity.class).setup().get();
        assertTrue(editor.isFinishing());
        // The application shadow records started intents. The next one is expected to target the
        // splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
