/*
 * Exercises the private space through the app's dialogs against a box run by BoxFixture:
 * first-time setup with a password and a security question, login after a setup sent earlier by a
 * raw BoxClient, a password reset through the security answer, and a password change in the
 * settings that needs the old one. Dialogs are found through ClientsTest.dialogWith and awaited by
 * nextDialog, which can require a different dialog object because a refused entry reopens a dialog
 * with the same views. Passwords are compared as BoxCrypto.sha256 hashes, both in the app's stored
 * value and in raw requests to the box; the tests expect that stored value to be null until a
 * right password is entered.
 */
package com.lenovo.livestorage.activity;

import static com.lenovo.livestorage.activity.ClientsTest.click;
import static com.lenovo.livestorage.activity.ClientsTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxClient;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.BackupMessageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import boxserver.BoxCrypto;
import boxserver.ClientHandlers;
import boxserver.WireWriter;

/**
 * The private space, entered from the home screen's menu: set up with a password and a security
 * question, opened with the password, its password reset by the security answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceTest {

    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    /**
     * Set by each test before any helper that reads it; openPrivateSpaceEntry and
     * privateSpaceShows both use it.
     */
    private HomeActivity home;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stopBox() {
        fixture.stop();
    }

    /** Waits for a showing dialog with the view other than the one given. */
    private Dialog nextDialog(int viewId, Dialog previous) {
        // dialogWith is called afresh on each poll and once more for the result; with previous
        // null the first matching dialog is accepted, while passing the old dialog waits for the
        // one shown after a refusal.
        assertTrue(host.runUntil(() -> dialogWith(viewId) != null && dialogWith(viewId) != previous, BoxFixture.WAIT_MS));
        return dialogWith(viewId);
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private void type(Dialog dialog, int editId, String text) {
        ((EditText) dialog.findViewById(editId)).setText(text);
    }

    private void openPrivateSpaceEntry() {
        ClientsTest.openMenuItem(host, home, R.id.menu_private_space);
    }

    /** The private space's screen, listing the names given. */
    private boolean privateSpaceShows(List<String> names) {
        // Returns false until the fragment container holds BackupMessageFragment, so a poll waits
        // past the screen change before reading rows.
        if (!(home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof BackupMessageFragment)) {
            return false;
        }
        ListView list = (ListView) home.findViewById(R.id.file_path_list);
        List<String> shown = new ArrayList<>();
        // Reads only the list's child views, the rows laid out on screen, which suits the one-file
        // lists here; a null list yields an empty list, which matches no non-empty names.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return shown.equals(names);
    }

    @Test
    public void privateSpaceIsSetUpWithAPasswordAndAQuestion() throws Exception {
        home = fixture.startAtHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_private_space).getVisibility());

        openPrivateSpaceEntry();
        // With no private space yet, the entry first offers setup; confirming leads to the
        // new-password dialog and then to the question dialog.
        Dialog offer = nextDialog(R.id.dialog_msg, null);
        assertEquals(home.getString(R.string.dialog_pre_open_private_space_password_title),
                ((TextView) offer.findViewById(R.id.dialog_msg)).getText().toString());
        click(offer, R.id.dialog_confirm);
        Dialog password = nextDialog(R.id.new_pwd, null);
        type(password, R.id.new_pwd, "Secret-pass-1");
        type(password, R.id.sure_pwd, "Secret-pass-1");
        click(password, R.id.dialog_confirm);
        Dialog question = nextDialog(R.id.question_spinner, null);
        ((Spinner) question.findViewById(R.id.question_spinner)).setSelection(2);
        type(question, R.id.answer, "Rex");
        click(question, R.id.dialog_confirm);

        String clientId = LiveStorageApplication.getInstance().getClientId();
        // Setup is confirmed on both sides, the Private folder under the client's backup folder on
        // the box and the opened flag in the app; both arrive after the click, hence the poll.
        File folder = new File(fixture.root, "backup/" + clientId + "/Private");
        assertTrue(host.runUntil(() -> folder.isDirectory()
                && LiveStorageApplication.getInstance().getClientInfo().privateSpaceOpened == 1, BoxFixture.WAIT_MS));
        // Setup also leaves the space open in the app, holding the hash of the typed password.
        assertEquals(BoxCrypto.sha256("Secret-pass-1"), LiveStorageApplication.getInstance().getPrivateSpacePsd());

        // A file put into the new folder must show when the entry is opened again, with no login
        // dialog in between.
        fixture.boxFile("backup/" + clientId + "/Private/diary.txt", new byte[] { 1 });
        openPrivateSpaceEntry();
        assertTrue(host.runUntil(() -> privateSpaceShows(List.of("diary.txt")), BoxFixture.WAIT_MS));
    }

    /**
     * The phone turned its private space on in an earlier run, with the first pet's name as its
     * security question.
     */
    private void privateSpaceSetUpEarlier() throws Exception {
        // Connects as the phone with Build.SERIAL as its id, the same id whose backup folder the
        // test then fills for the app started afterwards.
        BoxClient earlier = new BoxClient(fixture.box.getSocketPort(), BoxFixture.PASSWORD, Build.SERIAL, "phone");
        // OPEN_PRIVATE_SPACE takes the password hash, the int 1, the question index "2" and the
        // answer; the box's int reply must be 0.
        assertEquals(0, earlier.request(ClientHandlers.OPEN_PRIVATE_SPACE, new WireWriter()
                .writeString(BoxCrypto.sha256("Secret-pass-1")).writeInt(1).writeString("2").writeString("Rex")).readInt());
        earlier.close();
    }

    @Test
    public void privateSpaceOpensWithItsPasswordWhichTheSecurityAnswerResets() throws Exception {
        privateSpaceSetUpEarlier();
        fixture.boxFile("backup/" + Build.SERIAL + "/Private/diary.txt", new byte[] { 1 });
        home = fixture.startAtHome();

        openPrivateSpaceEntry();
        // A space that is already set up opens a login dialog, recognised by its forget-password
        // link; its wrong-password note starts hidden.
        Dialog login = nextDialog(R.id.forget_password, null);
        assertEquals(View.GONE, login.findViewById(R.id.wrong_psword).getVisibility());
        type(login, R.id.input_pwd, "Wrong-pass-9");
        click(login, R.id.dialog_confirm);
        // The wrong password reopens the login dialog with the note shown and stores no hash in
        // the app.
        login = nextDialog(R.id.forget_password, login);
        assertEquals("a wrong password is refused", View.VISIBLE, login.findViewById(R.id.wrong_psword).getVisibility());
        assertNull(LiveStorageApplication.getInstance().getPrivateSpacePsd());

        login.findViewById(R.id.forget_password).performClick();
        Dialog question = nextDialog(R.id.question, null);
        // The reset dialog shows the question chosen at setup, entry 2 of the question array.
        assertEquals(home.getResources().getStringArray(R.array.private_space_question_array)[2],
                ((TextView) question.findViewById(R.id.question)).getText().toString());
        type(question, R.id.answer, "Tom");
        click(question, R.id.dialog_confirm);
        // The wrong answer reopens the question dialog with its wrong note shown; the right answer
        // then leads to the new-password dialog.
        question = nextDialog(R.id.question, question);
        assertEquals("a wrong answer is refused", View.VISIBLE, question.findViewById(R.id.wrong_psword).getVisibility());
        type(question, R.id.answer, "Rex");
        click(question, R.id.dialog_confirm);
        Dialog reset = nextDialog(R.id.sure_pwd, null);
        type(reset, R.id.new_pwd, "Newer-pass-2");
        type(reset, R.id.sure_pwd, "Newer-pass-2");
        click(reset, R.id.dialog_confirm);
        Dialog done = nextDialog(R.id.dialog_msg, null);
        assertEquals(home.getString(R.string.dialog_reset_private_space_psd_successful),
                ((TextView) done.findViewById(R.id.dialog_msg)).getText().toString());
        click(done, R.id.dialog_confirm);
        // After the success message the app holds no hash, so the next entry asks for the password
        // again.
        assertTrue("the new password is asked for", host.runUntil(
                () -> LiveStorageApplication.getInstance().getPrivateSpacePsd() == null, BoxFixture.WAIT_MS));

        openPrivateSpaceEntry();
        // The earlier login dialog is passed as previous, so only a newly shown login dialog is
        // accepted.
        login = nextDialog(R.id.forget_password, login);
        type(login, R.id.input_pwd, "Secret-pass-1");
        click(login, R.id.dialog_confirm);
        login = nextDialog(R.id.forget_password, login);
        // The old password is refused once the reset is done.
        assertEquals("the old password is refused now", View.VISIBLE, login.findViewById(R.id.wrong_psword).getVisibility());
        type(login, R.id.input_pwd, "Newer-pass-2");
        click(login, R.id.dialog_confirm);
        assertTrue(host.runUntil(() -> privateSpaceShows(List.of("diary.txt")), BoxFixture.WAIT_MS));
        // The new password opens the file list and leaves its hash stored in the app.
        assertEquals(BoxCrypto.sha256("Newer-pass-2"), LiveStorageApplication.getInstance().getPrivateSpacePsd());
    }

    @Test
    public void passwordChangesInTheSettingsWithTheOldOne() throws Exception {
        privateSpaceSetUpEarlier();
        home = fixture.startAtHome();
        home.findViewById(R.id.title_setting_btn).performClick();
        SettingActivity settings = host.waitFor(SettingActivity.class, BoxFixture.WAIT_MS);
        View change = settings.findViewById(R.id.setting_private_space_password);
        // The password row is polled until shown before it is clicked.
        assertTrue(host.runUntil(change::isShown, BoxFixture.WAIT_MS));

        change.performClick();
        Dialog modify = nextDialog(R.id.old_pwd, null);
        type(modify, R.id.old_pwd, "Wrong-pass-9");
        type(modify, R.id.new_pwd, "Newer-pass-2");
        type(modify, R.id.sure_pwd, "Newer-pass-2");
        click(modify, R.id.dialog_confirm);
        modify = nextDialog(R.id.old_pwd, modify);
        // A wrong old password reopens the dialog with the old-password field empty and a
        // private_space_pad_error toast, so all three fields are typed again.
        assertEquals("a wrong old password is refused: asked again", "", ((EditText) modify.findViewById(R.id.old_pwd)).getText().toString());
        assertEquals(home.getString(R.string.private_space_pad_error), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.old_pwd, "Secret-pass-1");
        type(modify, R.id.new_pwd, "Newer-pass-2");
        type(modify, R.id.sure_pwd, "Newer-pass-2");
        click(modify, R.id.dialog_confirm);

        // Success is awaited as a message dialog whose text is the modify-successful string;
        // dialogWith is queried again inside the check to read that text.
        assertTrue(host.runUntil(() -> dialogWith(R.id.dialog_msg) != null
                && home.getString(R.string.dialog_modify_private_space_psd_successful).equals(
                        ((TextView) dialogWith(R.id.dialog_msg).findViewById(R.id.dialog_msg)).getText().toString()),
                BoxFixture.WAIT_MS));
        assertEquals(BoxCrypto.sha256("Newer-pass-2"), LiveStorageApplication.getInstance().getPrivateSpacePsd());
        // A fresh raw client checks the box's side: the old hash now gets WRONG_PASSWORD and the
        // new one gets 0.
        BoxClient again = new BoxClient(fixture.box.getSocketPort(), BoxFixture.PASSWORD, Build.SERIAL, "phone");
        assertEquals(ClientHandlers.WRONG_PASSWORD, opens(again, "Secret-pass-1"));
        assertEquals(0, opens(again, "Newer-pass-2"));
        again.close();
    }

    /**
     * Sends INPUT_PRIVATE_PASSWORD with the client's id and the password's hash and returns the
     * box's int reply.
     */
    private static int opens(BoxClient phone, String password) throws Exception {
        return phone.request(ClientHandlers.INPUT_PRIVATE_PASSWORD, new WireWriter().writeString(phone.id)
                .writeString(BoxCrypto.sha256(password))).readInt();
    }
}
