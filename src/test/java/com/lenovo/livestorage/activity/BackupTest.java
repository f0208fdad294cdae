package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.PhoneMedia;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.fragment.BackupMessageFragment;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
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

    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    private PhoneMedia media;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
        media = PhoneMedia.install();
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    /** The first login to the box, through the welcome and login screens, typing its password. */
    private BackupActivity firstLogin() {
        host.launch();
        host.waitFor(WelcomeActivity.class, BoxFixture.WAIT_MS).findViewById(R.id.btn_next).performClick();
        LoginActivity login = host.waitFor(LoginActivity.class, BoxFixture.WAIT_MS);
        ListView list = (ListView) login.findViewById(R.id.login_info_devicelist_list);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1, BoxFixture.WAIT_MS));
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(host.runUntil(() -> shownDialog(R.id.input_pwd) != null, BoxFixture.WAIT_MS));
        LiveStorageAlertDialog dialog = shownDialog(R.id.input_pwd);
        ((EditText) dialog.findViewById(R.id.input_pwd)).setText(BoxFixture.PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return host.waitFor(BackupActivity.class, BoxFixture.WAIT_MS);
    }

    private static LiveStorageAlertDialog shownDialog(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof LiveStorageAlertDialog && dialog.findViewById(viewId) != null) {
                return (LiveStorageAlertDialog) dialog;
            }
        }
        return null;
    }

    private File backupDir() {
        return new File(fixture.root, "backup/" + LiveStorageApplication.getInstance().getClientId());
    }

    /** Waits for the run to end; the success dialog, if it shows, is answered with Keep. */
    private void waitForBackupEnd(boolean rememberChoice) {
        assertTrue(host.runUntil(() -> backupManager().getBackupMode() == BackupManager.BACKUP_MODE_NOTASK
                && !(host.current() instanceof HomeActivity && backupRunning()), BoxFixture.WAIT_MS));
    }

    private boolean backupRunning() {
        return backupManager().getBackupMode() != BackupManager.BACKUP_MODE_NOTASK;
    }

    private static BackupManager backupManager() {
        return LoadService.getBackupManager(LiveStorageApplication.getInstance());
    }

    private static void click(View view) {
        assertTrue(view.performClick());
    }

    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (seed + i);
        }
        return bytes;
    }

    @Test
    public void firstLoginBacksUpTheChosenKindsAndShowsThemInTheClientsBackup() throws Exception {
        File first = media.add("DCIM/Camera/first.jpg", "image/jpeg", bytes(1200, 1));
        File second = media.add("DCIM/Camera/second.jpg", "image/jpeg", bytes(800, 2));
        File report = media.add("Documents/report.pdf", "application/pdf", bytes(500, 3));
        media.add("Music/song.mp3", "audio/mpeg", bytes(300, 4));

        BackupActivity backup = firstLogin();
        assertNotNull("the first login opens the backup screen", backup);
        CheckBox music = (CheckBox) backup.findViewById(R.id.backup_music_checkbox);
        assertTrue("every kind is chosen at first", music.isChecked());
        music.performClick();
        assertFalse(music.isChecked());
        click(backup.findViewById(R.id.back_up_right_now));

        File pictures = new File(backupDir(), "Pictures");
        assertTrue("the pictures and the document reach the client's backup folder", host.runUntil(
                () -> new File(pictures, "second.jpg").isFile() && new File(backupDir(), "Documents/report.pdf").isFile(),
                BoxFixture.WAIT_MS));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(pictures, "first.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(pictures, "second.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(report.toPath()),
                Files.readAllBytes(new File(backupDir(), "Documents/report.pdf").toPath()));
        assertFalse("music was switched off", new File(backupDir(), "Music").exists());

        // the run ends with the question what to do with the phone's copies; they are kept
        assertNotNull("dialog activity", host.waitFor(ShowDialogActivity.class, BoxFixture.WAIT_MS));
        LiveStorageAlertDialog done = shownDialog(R.id.backup_success_dialog_path);
        assertNotNull("dialog " + ShadowDialog.getShownDialogs(), done);
        click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        HomeActivity home = host.waitFor(HomeActivity.class, BoxFixture.WAIT_MS);
        assertNotNull(home);
        assertTrue(first.isFile() && report.isFile());
    }
}
