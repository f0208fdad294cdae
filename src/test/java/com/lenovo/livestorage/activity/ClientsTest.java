/*
 * Tests the home screen's list of clients and a PC's request to enter this phone's private space.
 * A second client, a BoxClient with id pc-1 named Study PC, talks to the fixture's box over its
 * socket port. Requests go out through WireWriter, replies come back through WireReader, and a
 * leading int of 0 is what the tests take as success. An authorization test sends
 * REQUEST_AUTHORIZATION, answers in the dialog, reads the box's SERVER_RESPOND_NOTIFY to the PC,
 * then tries INPUT_PRIVATE_PASSWORD to see whether the PC got in. The PC connection is closed
 * before the fixture stops.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import boxserver.BoxCrypto;
import boxserver.ClientHandlers;
import boxserver.WireReader;
import boxserver.WireWriter;

/**
 * The box's other clients from the app's side: the clients' list, and a PC's request to be let
 * into this phone's private space, answered in AuthorizationDialogActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    /**
     * The host's name callback does nothing here, since no test checks the names.
     */
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    /**
     * Null until a test connects the PC, hence the null check before closing it.
     */
    private BoxClient pc;

    @Before
    public void startBox() throws Exception {
        fixture = new BoxFixture(host);
    }

    @After
    public void stopBox() throws Exception {
        if (pc != null) {
            pc.close();
        }
        fixture.stop();
    }

    /** The latest showing dialog that shows the view, or null. */
    static Dialog dialogWith(int viewId) {
        // The recorded dialogs are walked newest first, so a dialog opened over an older one
        // holding the same id wins. The view must be VISIBLE, because the authorization dialog
        // hides fields with GONE.
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).findViewById(viewId);
            if (dialogs.get(i).isShowing() && view != null && view.getVisibility() == View.VISIBLE) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static void click(Dialog dialog, int buttonId) {
        View button = dialog.findViewById(buttonId);
        // Asserting enabled first makes a test fail on a button the dialog has disabled instead of
        // tapping it anyway.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** Opens the home screen's left menu with the title's menu button and taps the item. */
    static void openMenuItem(AppHost host, HomeActivity home, int itemId) {
        home.findViewById(R.id.common_back_btn).performClick();
        // isShown is true only once the item and all its ancestors are visible, so the tap waits
        // for the menu to open.
        assertTrue(host.runUntil(() -> home.findViewById(itemId).isShown(), BoxFixture.WAIT_MS));
        home.findViewById(itemId).performClick();
    }

    private void openMenuItem(HomeActivity home, int itemId) {
        openMenuItem(host, home, itemId);
    }

    private List<String> clientNames(HomeActivity home) {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) home.findViewById(R.id.all_client_list);
        // Each row's view is built from the adapter to read its file_name text; the result is
        // empty while the list is absent.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void anotherClientIsListedAndItsRenameShows() throws Exception {
        HomeActivity home = fixture.startAtHome();
        // The PC connects only after the home screen is up.
        pc = new BoxClient(fixture.box.getSocketPort(), BoxFixture.PASSWORD, "pc-1", "Study PC");

        openMenuItem(home, R.id.menu_my_computer);
        assertTrue(host.runUntil(() -> clientNames(home).contains("Study PC"), BoxFixture.WAIT_MS));
        assertEquals("the box itself comes first", fixture.box.getName(), clientNames(home).get(0));

        // Renames pc-1 to Den PC; the reply's leading 0 is the success that the reopened list
        // relies on.
        WireReader renamed = pc.request(ClientHandlers.MODIFY_CLIENT_INFO, new WireWriter().writeString("pc-1")
                .writeInt(3).writeString("Den PC").writeString("/backup/pc-1").writeInt(0));
        assertEquals(0, renamed.readInt());
        // Back closes the list and reopening it reads the clients again, so the new name can show.
        home.onBackPressed();
        openMenuItem(home, R.id.menu_my_computer);
        assertTrue(host.runUntil(() -> clientNames(home).contains("Den PC"), BoxFixture.WAIT_MS));
        assertTrue(!clientNames(home).contains("Study PC"));
    }

    /** The PC asks to be let into the phone's private space; the dialog comes up for it. */
    private Dialog askToBeLetIn(String[] requestId) throws Exception {
        // Starts at home and expects the device-password field, the case of a phone with no
        // private space yet.
        fixture.startAtHome();
        return askToBeLetIn(requestId, R.id.device_psw_et);
    }

    private Dialog askToBeLetIn(String[] requestId, int shownEditId) throws Exception {
        pc = new BoxClient(fixture.box.getSocketPort(), BoxFixture.PASSWORD, "pc-1", "Study PC");
        // Asks for the phone by its client id. The request id that follows the 0 goes into
        // requestId[0], which acts as an out-parameter.
        WireReader asked = pc.request(ClientHandlers.REQUEST_AUTHORIZATION,
                new WireWriter().writeString(LiveStorageApplication.getInstance().getClientId()));
        assertEquals(0, asked.readInt());
        requestId[0] = asked.readString();
        assertNotNull(host.waitFor(AuthorizationDialogActivity.class, BoxFixture.WAIT_MS));
        assertTrue(host.runUntil(() -> dialogWith(shownEditId) != null, BoxFixture.WAIT_MS));
        Dialog dialog = dialogWith(shownEditId);
        TextView title = (TextView) dialog.findViewById(R.id.device_psw_tv);
        // The title must name the PC, and its text is the failure message.
        assertTrue(title.getText().toString(), title.getText().toString().contains("Study PC"));
        return dialog;
    }

    /** The box's answer to the PC, once it came: request id and result. */
    private String[] answerToPc() {
        String[] told = new String[2];
        // Each poll reads one pending SERVER_RESPOND_NOTIFY, which is null until the box has
        // answered. The request id and result are kept in the array because the lambda cannot
        // assign locals.
        assertTrue(host.runUntil(() -> {
            WireReader notify = pc.notify(ClientHandlers.SERVER_RESPOND_NOTIFY);
            if (notify != null) {
                told[0] = notify.readString();
                told[1] = String.valueOf(notify.readInt());
            }
            return told[0] != null;
        }, BoxFixture.WAIT_MS));
        return told;
    }

    private int pcOpensPhonesPrivateSpace(String password) throws Exception {
        // Sends the phone's client id and the SHA-256 of the password, and returns the reply's
        // code: 0 once the PC is in, WRONG_PASSWORD for a wrong one, and 1 after a refusal or
        // time-out.
        return pc.request(ClientHandlers.INPUT_PRIVATE_PASSWORD, new WireWriter()
                .writeString(LiveStorageApplication.getInstance().getClientId())
                .writeString(BoxCrypto.sha256(password))).readInt();
    }

    @Test
    public void allowingTheRequestLetsThePcIn() throws Exception {
        String[] requestId = new String[1];
        Dialog dialog = askToBeLetIn(requestId);

        ((EditText) dialog.findViewById(R.id.device_psw_et)).setText("Access-pass-1");
        click(dialog, R.id.dialog_confirm);

        assertTrue(host.runUntil(() -> dialogWith(R.id.notify_auth_ok) != null, BoxFixture.WAIT_MS));
        String[] told = answerToPc();
        assertEquals(requestId[0], told[0]);
        assertEquals("0", told[1]);
        // A wrong password is tried first, so the later 0 proves that only the access password
        // opens the space.
        assertEquals(ClientHandlers.WRONG_PASSWORD, pcOpensPhonesPrivateSpace("Other-pass-2"));
        assertEquals(0, pcOpensPhonesPrivateSpace("Access-pass-1"));

        // the phone had no private space: the access password opened it, and a question is offered
        click(dialogWith(R.id.notify_auth_ok), R.id.dialog_confirm);
        assertTrue(host.runUntil(() -> dialogWith(R.id.question_spinner) != null, BoxFixture.WAIT_MS));
        Dialog question = dialogWith(R.id.question_spinner);
        ((Spinner) question.findViewById(R.id.question_spinner)).setSelection(3);
        ((EditText) question.findViewById(R.id.answer)).setText("Leeds");
        click(question, R.id.dialog_confirm);
        String[] questions = new String[1];
        assertTrue(host.runUntil(() -> {
            // A failed request is rethrown as an AssertionError so that it fails the test from
            // inside the polling lambda.
            try {
                WireReader ids = pc.request(ClientHandlers.GET_PRIVATE_SPACE_QUESTION_ID,
                        new WireWriter().writeString(LiveStorageApplication.getInstance().getClientId()));
                questions[0] = ids.readInt() == 0 ? String.join(",", ids.readStrings()) : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "3".equals(questions[0]);
        }, BoxFixture.WAIT_MS));
    }

    @Test
    public void refusingTheRequestKeepsThePcOut() throws Exception {
        String[] requestId = new String[1];
        Dialog dialog = askToBeLetIn(requestId);

        // Cancel refuses the request, which the box reports to the PC as result 1.
        click(dialog, R.id.dialog_cancel);

        String[] told = answerToPc();
        assertEquals(requestId[0], told[0]);
        assertEquals("1", told[1]);
        assertNotNull(host.waitFor(HomeActivity.class, BoxFixture.WAIT_MS));
        assertEquals(1, pcOpensPhonesPrivateSpace("Access-pass-1"));
    }

    @Test
    public void phoneWithAPrivateSpaceConfirmsItsOwnPasswordFirst() throws Exception {
        // A client with the phone's serial as id opens a private space with Secret-pass-1 before
        // the app starts, so the app finds one already there.
        BoxClient earlier = new BoxClient(fixture.box.getSocketPort(), BoxFixture.PASSWORD, Build.SERIAL, "phone");
        assertEquals(0, earlier.request(ClientHandlers.OPEN_PRIVATE_SPACE, new WireWriter()
                .writeString(BoxCrypto.sha256("Secret-pass-1")).writeInt(0)).readInt());
        earlier.close();
        fixture.startAtHome();
        String[] requestId = new String[1];
        Dialog dialog = askToBeLetIn(requestId, R.id.self_psw_et);
        // The device-password field stays hidden until the phone's own password is confirmed.
        assertEquals(View.GONE, dialog.findViewById(R.id.device_psw_container).getVisibility());

        ((EditText) dialog.findViewById(R.id.self_psw_et)).setText("Wrong-pass-9");
        click(dialog, R.id.dialog_confirm);
        View error = dialog.findViewById(R.id.error_tv);
        // A wrong own password shows the error and leaves the device field hidden.
        assertTrue(host.runUntil(() -> error.getVisibility() == View.VISIBLE, BoxFixture.WAIT_MS));
        assertEquals(View.GONE, dialog.findViewById(R.id.device_psw_container).getVisibility());
        ((EditText) dialog.findViewById(R.id.self_psw_et)).setText("Secret-pass-1");
        click(dialog, R.id.dialog_confirm);
        View device = dialog.findViewById(R.id.device_psw_container);
        // Only the right own password reveals the device-password field.
        assertTrue(host.runUntil(() -> device.getVisibility() == View.VISIBLE, BoxFixture.WAIT_MS));
        ((EditText) dialog.findViewById(R.id.device_psw_et)).setText("Access-pass-1");
        click(dialog, R.id.dialog_confirm);

        assertEquals("0", answerToPc()[1]);
        assertEquals(0, pcOpensPhonesPrivateSpace("Access-pass-1"));
    }

    @Test
    public void answerAfterThePcWithdrewTellsItTimedOut() throws Exception {
        String[] requestId = new String[1];
        Dialog dialog = askToBeLetIn(requestId);
        // The PC withdraws its request before the phone answers it.
        assertEquals(0, pc.request(ClientHandlers.CANCEL_AUTHORIZATION, new WireWriter().writeString(requestId[0])).readInt());

        ((EditText) dialog.findViewById(R.id.device_psw_et)).setText("Access-pass-1");
        click(dialog, R.id.dialog_confirm);

        // Confirming the withdrawn request shows the time-out message, and the PC stays out with
        // result 1.
        assertTrue(host.runUntil(() -> dialogWith(R.id.dialog_msg) != null && ((TextView) dialogWith(R.id.dialog_msg)
                .findViewById(R.id.dialog_msg)).getText().toString().equals(host.app.getString(R.string.authorization_time_out_msg)), BoxFixture.WAIT_MS));
        assertEquals(1, pcOpensPhonesPrivateSpace("Access-pass-1"));
    }
}
