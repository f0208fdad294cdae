/*
 * Drives the app under Robolectric against the fixture's box to check that a backup copies the
 * phone's chosen media kinds into the box's per-client backup folder, byte for byte. Each test
 * first fills PhoneStorage's media store, logs in through the welcome and login screens and
 * toggles the kind checkboxes. It then polls with runUntil until the files appear under the
 * fixture root in backup/ plus the client id. The first test goes on to delete the phone's copies
 * and browse the backup from the home screen. The second checks that a later backup skips a file
 * sent before and a switched-off kind.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.PhoneStorage;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.fragment.BackupMessageFragment;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Backing up the phone's media to the box (BackupActivity, BackupManager), from the first login on
 * and from the home screen's backup button, with the phone's files in its media store.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The callback is handed each name the host reports and does nothing with it, since no test
     * here checks those names.
     */
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    private PhoneStorage phone;

    @Before
    public void startBox() throws Exception {
        // The fixture is built before PhoneStorage, and both exist before any screen is launched,
        // so the media provider and storage volume are in place when the app first looks.
        fixture = new BoxFixture(host);
        phone = new PhoneStorage(host.app);
    }

    @After
    public void stopBox() {
        // @After runs even when an assertion failed, so the box is stopped after every test.
        fixture.stop();
    }

    /** The first login to the box, through the welcome and login screens, typing its password. */
    private BackupActivity firstLogin() {
        host.launch();
        host.waitFor(WelcomeActivity.class, BoxFixture.WAIT_MS).findViewById(R.id.btn_next).performClick();
        LoginActivity login = host.waitFor(LoginActivity.class, BoxFixture.WAIT_MS);
        ListView list = (ListView) login.findViewById(R.id.login_info_devicelist_list);
        // The device row is tapped only once the list holds exactly one entry; tapping before the
        // list fills would find no row.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1, BoxFixture.WAIT_MS));
        list.getAdapter().getView(0, null, list).performClick();
        // The password prompt opens some time after the tap, so the test polls until a shown
        // dialog holds the input_pwd field.
        assertTrue(host.runUntil(() -> shownDialog(R.id.input_pwd) != null, BoxFixture.WAIT_MS));
        LiveStorageAlertDialog dialog = shownDialog(R.id.input_pwd);
        ((EditText) dialog.findViewById(R.id.input_pwd)).setText(BoxFixture.PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yields null if the backup screen never comes within WAIT_MS; callers assert on it.
        return host.waitFor(BackupActivity.class, BoxFixture.WAIT_MS);
    }

    private static LiveStorageAlertDialog shownDialog(int viewId) {
        // Walks every dialog Robolectric recorded as shown and returns the first that is still
        // showing, is a LiveStorageAlertDialog and holds the view; dismissed dialogs fail
        // isShowing and are skipped, and null means none matched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof LiveStorageAlertDialog && dialog.findViewById(viewId) != null) {
                return (LiveStorageAlertDialog) dialog;
            }
        }
        return null;
    }

    private File backupDir() {
        // The client's backup folder on the box, for example root/backup/id/Pictures for the
        // photos; the id is read on each call, after login has run.
        return new File(fixture.root, "backup/" + LiveStorageApplication.getInstance().getClientId());
    }

    /** The success dialog at the end of a run, once it shows. */
    private LiveStorageAlertDialog backupDoneDialog() {
        // The success dialog is looked up only after ShowDialogActivity is up, since the dialog
        // belongs to that screen.
        assertNotNull(host.waitFor(ShowDialogActivity.class, BoxFixture.WAIT_MS));
        LiveStorageAlertDialog done = shownDialog(R.id.backup_success_dialog_path);
        assertNotNull(done);
        return done;
    }

    private static BackupManager backupManager() {
        // Polled through getBackupMode to tell when a run has ended.
        return LoadService.getBackupManager(LiveStorageApplication.getInstance());
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so tapping a view with no
        // listener fails the test.
        assertTrue(view.performClick());
    }

    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Bytes count up from seed and wrap at 256: bytes(500, 3) starts 3, 4, 5 and reaches
            // -128 at index 125.
            bytes[i] = (byte) (seed + i);
        }
        return bytes;
    }

    @Test
    public void firstLoginBacksUpTheChosenKindsAndShowsThemInTheClientsBackup() throws Exception {
        File first = phone.picture("DCIM/Camera/first.jpg", 1);
        File second = phone.picture("DCIM/Camera/second.jpg", 2);
        File report = phone.document("Documents/report.pdf", bytes(500, 3), "application/pdf");
        // The song is written with file(), which leaves it out of the media store, and is then
        // inserted by hand into the audio table, where the provider gives it the audio media_type.
        File song = phone.file("Music/song.mp3", bytes(300, 4));
        ContentValues music = new ContentValues();
        music.put(MediaStore.MediaColumns.DATA, song.getAbsolutePath());
        music.put(MediaStore.MediaColumns.DISPLAY_NAME, song.getName());
        music.put(MediaStore.MediaColumns.SIZE, song.length());
        music.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        host.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music);

        BackupActivity backup = firstLogin();
        assertNotNull("the first login opens the backup screen", backup);
        CheckBox musicKind = (CheckBox) backup.findViewById(R.id.backup_music_checkbox);
        assertTrue("every kind is chosen at first", musicKind.isChecked());
        // Every kind starts checked; unchecking music before backing up should keep song.mp3 off
        // the box.
        musicKind.performClick();
        assertFalse(musicKind.isChecked());
        click(backup.findViewById(R.id.back_up_right_now));

        File pictures = new File(backupDir(), "Pictures");
        // The copy is not done when the click returns, so the test polls for the last picture and
        // the document before comparing contents.
        assertTrue("the pictures and the document reach the client's backup folder", host.runUntil(
                () -> new File(pictures, "second.jpg").isFile() && new File(backupDir(), "Documents/report.pdf").isFile(),
                BoxFixture.WAIT_MS));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(pictures, "first.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(pictures, "second.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(report.toPath()),
                Files.readAllBytes(new File(backupDir(), "Documents/report.pdf").toPath()));
        // Photos land in Pictures and the PDF keeps its Documents path, so a Music folder would
        // show that music was sent.
        assertFalse("music was switched off", new File(backupDir(), "Music").exists());

        // the run ends with the question what to do with the phone's copies: delete them
        LiveStorageAlertDialog done = backupDoneDialog();
        click(done.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Deletion also happens after the click returns, hence the poll.
        assertTrue("the backed-up files leave the phone", host.runUntil(
                () -> !first.exists() && !second.exists() && !report.exists(), BoxFixture.WAIT_MS));
        // song.mp3 was never backed up, so deleting the backed-up copies must leave it.
        assertTrue("what was not backed up stays", song.isFile());
        HomeActivity home = host.waitFor(HomeActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(home);

        // the phone's backup, opened from the home screen's clients that backed up
        click(home.findViewById(R.id.device_refresh));
        GridView clients = (GridView) home.findViewById(R.id.dragGridView);
        String clientId = LiveStorageApplication.getInstance().getClientId();
        // The home screen's grid fills after the refresh, so the test polls until the phone's
        // client id is listed.
        assertTrue(host.runUntil(() -> position(clients, clientId) >= 0, BoxFixture.WAIT_MS));
        int position = position(clients, clientId);
        clients.performItemClick(clients.getAdapter().getView(position, null, clients), position, position);
        // Gives the item click time to put BackupMessageFragment into fragment_container before
        // findFragmentById reads it.
        host.runFor(100);
        BackupMessageFragment backupShown = (BackupMessageFragment) home.getFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ListView files = (ListView) backupShown.getView().findViewById(R.id.file_path_list);
        // The backup's top level lists its two folders, Documents before Pictures.
        assertTrue(host.runUntil(() -> names(files).equals(List.of("Documents", "Pictures")), BoxFixture.WAIT_MS));

        // Position 1 is Pictures, so opening it lists its two photos.
        files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
        assertTrue(host.runUntil(() -> names(files).equals(List.of("first.jpg", "second.jpg")), BoxFixture.WAIT_MS));
    }

    private static int position(GridView clients, String clientId) {
        // Returns the index of the client with this id, or -1 while the adapter is null or lacks
        // that id, so it can be polled before the grid fills.
        for (int i = 0; clients.getAdapter() != null && i < clients.getAdapter().getCount(); i++) {
            if (clientId.equals(((ClientInfo) clients.getAdapter().getItem(i)).id)) {
                return i;
            }
        }
        return -1;
    }

    /** The names of the files a list shows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Empty while the list has no adapter, which lets runUntil call it early.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((FileInfo) list.getAdapter().getItem(i)).fileName);
        }
        return names;
    }

    @Test
    public void aFileAlreadyBackedUpIsNotSentAgainAndAKindSwitchedOffStaysOnThePhone() throws Exception {
        File kept = phone.picture("DCIM/Camera/kept.jpg", 5);
        File changed = phone.picture("DCIM/Camera/changed.jpg", 6);
        BackupActivity first = firstLogin();
        click(first.findViewById(R.id.back_up_right_now));
        File pictures = new File(backupDir(), "Pictures");
        LiveStorageAlertDialog done = backupDoneDialog();
        // Checked without polling, because the done dialog comes up only at the end of the run.
        assertTrue(new File(pictures, "kept.jpg").isFile() && new File(pictures, "changed.jpg").isFile());
        // keep the phone's copies, and do so after every backup from now on
        done.findViewById(R.id.backup_success_dialog_delect_checkbox).performClick();
        // With the keep checkbox ticked, the positive button keeps the phone's copies for this run
        // and later ones.
        click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        HomeActivity home = host.waitFor(HomeActivity.class, BoxFixture.WAIT_MS);
        // The next backup starts only after this run has ended.
        assertTrue(host.runUntil(() -> backupManager().getBackupMode() == BackupManager.BACKUP_MODE_NOTASK,
                BoxFixture.WAIT_MS));

        // the box loses its copy of kept.jpg; on the phone changed.jpg changes, a picture and a
        // document come
        assertTrue(new File(pictures, "kept.jpg").delete());
        // The changed picture becomes 900 bytes, so the box copy's length shows whether the new
        // content was sent.
        Files.write(changed.toPath(), bytes(900, 7));
        File added = phone.picture("DCIM/Camera/added.jpg", 8);
        File notes = phone.document("Documents/notes.pdf", bytes(300, 9), "application/pdf");

        click(home.findViewById(R.id.backup_button));
        BackupActivity again = host.waitFor(BackupActivity.class, BoxFixture.WAIT_MS);
        CheckBox documents = (CheckBox) again.findViewById(R.id.backup_document_checkbox);
        assertTrue(documents.isChecked());
        documents.performClick();
        Button backUp = (Button) again.findViewById(R.id.back_up_choose_visit);
        // The message names the wait: the button is polled until it is enabled before being
        // clicked.
        assertTrue("the button waits for the chosen kinds' size", host.runUntil(backUp::isEnabled, BoxFixture.WAIT_MS));
        click(backUp);

        // The three conditions are polled together, so the checks below run only after the whole
        // second run has ended.
        assertTrue(host.runUntil(() -> new File(pictures, "added.jpg").isFile()
                && new File(pictures, "changed.jpg").length() == 900
                && backupManager().getBackupMode() == BackupManager.BACKUP_MODE_NOTASK, BoxFixture.WAIT_MS));
        // Its box copy was deleted, so its absence shows that the phone did not send a file it had
        // backed up before.
        assertFalse("a file backed up before is not sent again", new File(pictures, "kept.jpg").exists());
        assertFalse("documents were switched off", new File(backupDir(), "Documents/notes.pdf").exists());
        // Gives a done dialog time to come up if it were going to; the kept choice should keep it
        // from showing.
        host.runFor(500);
        assertFalse("the kept choice asks no more", host.current() instanceof ShowDialogActivity);
        // The kept choice leaves every phone copy in place, including the new picture and the
        // unsent document.
        assertTrue(kept.isFile() && added.isFile() && notes.isFile());

        // a later start, a backup done this week, keeps the home screen's backup panel down
        LiveStorageServer.instance().disconnect();
        host.finish();
        View panel = fixture.startAtHome().findViewById(R.id.backup_view);
        // A positive translationY means the panel has moved down, which the test waits for after
        // the restart.
        assertTrue(host.runUntil(() -> panel.getTranslationY() > 0, BoxFixture.WAIT_MS));
    }
}
