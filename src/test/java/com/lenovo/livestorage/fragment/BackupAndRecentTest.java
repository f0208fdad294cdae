/*
 * Tests, under Robolectric and against a box that BoxFixture sets up, that a client's backed-up
 * files and the recent visits and uploads lists show the right rows and open their files. Each
 * test writes files on the box, starts at the home screen and walks the screens through
 * BrowseDriver. Strings that AppHost passes to its callback go into reached, where viewed() looks
 * for the app's requests to view a file. copyOnPhone() looks for the app's copy of the file under
 * the external storage cache. startBox builds a new fixture and driver before each test, and
 * stopBox stops the fixture after it.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import boxserver.BoxClientInfo;

/**
 * A client's backed-up files (BackupMessageFragment) and the recent visits (RecentFragment), which
 * open a box file again through its details.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAndRecentTest {

    /**
     * Filled by AppHost's callback and never cleared during a test, so viewed() counts every view
     * request made since the test began.
     */
    private final List<String> reached = new ArrayList<>();
    private final AppHost host = new AppHost(reached::add);
    private BoxFixture fixture;
    private BrowseDriver user;

    @Before
    public void startBox() throws Exception {
        // Each test gets its own box, so files and recent entries from one test don't show up in
        // the next.
        fixture = new BoxFixture(host);
        user = new BrowseDriver(host, fixture);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    @Test
    public void aClientsBackup() throws Exception {
        HomeActivity home = fixture.startAtHome();
        // substring(1) drops the first character of the client's backup directory, so the path is
        // relative to the box root like "share/..." elsewhere.
        BoxClientInfo phone = fixture.box.clientInfos().get(0);
        fixture.boxFile(phone.clientAutoBackupDir.substring(1) + "/Pictures/p1.jpg", new byte[] { 1 });
        fixture.boxFile(phone.clientAutoBackupDir.substring(1) + "/report.pdf", new byte[] { 2 });
        user.clickRow(user.openAllClients(home), phone.clientName);
        // The backup's top level lists the folder before the file.
        assertTrue(user.shows(R.id.file_path_list, List.of("Pictures", "report.pdf")));
        user.clickRow(user.list(R.id.file_path_list, "Pictures"), "Pictures");
        assertTrue(user.shows(R.id.file_path_list, List.of("p1.jpg")));

        // back home; the recent uploads list the phone, whose backup opens from there too
        for (int i = 0; i < 3; i++) {
            home.onBackPressed();
            host.runFor(100);
        }
        // The button at the top left opens the left menu, which holds the recent visits entry.
        user.tap(home.findViewById(R.id.common_back_btn));
        user.tap(home.findViewById(R.id.menu_recent_visit));
        user.tap(home.findViewById(R.id.recent_upload));
        user.clickRow(user.list(R.id.lv_recent_upload, phone.clientName), phone.clientName);
        assertTrue(user.shows(R.id.file_path_list, List.of("Pictures", "report.pdf")));
    }

    /**
     * Whether the app asked Android that many times in all to show a file of the type (no app
     * takes it here), and the phone's copy of the box file is there.
     */
    private boolean viewed(String name, int times) {
        // The count must equal times, not exceed it, and the cached copy must exist; both must
        // hold within WAIT_MS.
        return host.runUntil(() -> reached.stream().filter(r -> r.startsWith("no activity for: Intent { act=android.intent.action.VIEW")
                && r.contains("typ=text/plain")).count() == times && copyOnPhone(name) != null, BrowseDriver.WAIT_MS);
    }

    /** The copy the app keeps of a box file it opened, or null. */
    private static File copyOnPhone(String name) {
        // A one-element array lets the lambda store its match; if several files match, the last
        // one walked wins.
        File[] found = new File[1];
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(
                new File(Environment.getExternalStorageDirectory(), "LiveStorage/cache").toPath())) {
            files.filter(path -> path.getFileName().toString().equals(name)).forEach(path -> found[0] = path.toFile());
        } catch (java.io.IOException | java.io.UncheckedIOException e) {
            return null;
        }
        return found[0];
    }

    @Test
    public void recentVisits() throws Exception {
        byte[] notes = "shopping list".getBytes();
        File onBox = fixture.boxFile("share/notes.txt", notes);
        HomeActivity home = fixture.startAtHome();
        user.openCategory(home, R.id.home_document, R.id.home_small_doc_container);
        ListView list = user.list(R.id.audio_list, "notes.txt");
        user.clickRow(list, "notes.txt");
        assertTrue("the document opens", viewed("notes.txt", 1));
        File copy = copyOnPhone("notes.txt");
        assertArrayEquals("the phone shows its copy of the box's file", notes, Files.readAllBytes(copy.toPath()));
        // Deleting the copy makes the second viewed() wait for the app to fetch the file again,
        // instead of finding the first copy still there.
        assertTrue(copy.delete());

        home.onBackPressed();
        host.runFor(300);
        user.tap(home.findViewById(R.id.common_back_btn));
        user.tap(home.findViewById(R.id.menu_recent_visit));
        user.clickRow(user.list(R.id.lv_recent_visit, "notes.txt"), "notes.txt");
        // Two in all: the first open from the document category and this one from the recent
        // visits.
        assertTrue("it opens again from the recent visits", viewed("notes.txt", 2));

        // With the file gone from the box, tapping its recent entry brings up a message dialog and
        // the entry drops out of the list.
        assertTrue(onBox.delete());
        user.clickRow(user.list(R.id.lv_recent_visit, "notes.txt"), "notes.txt");
        // Only waits for the dialog holding dialog_msg to show; the test doesn't dismiss it.
        user.dialog(R.id.dialog_msg);
        assertTrue("a file gone from the box leaves the recent visits", user.shows(R.id.lv_recent_visit, List.of()));
    }
}
