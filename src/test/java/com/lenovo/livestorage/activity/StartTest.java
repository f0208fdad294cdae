/*
 * Robolectric tests that launch the app through an AppHost and check which screens it reaches
 * against a BoxServer that a BoxFixture starts before each test and stops after it. Discovery,
 * login and listing finish asynchronously, so the tests poll with host.waitFor and host.runUntil
 * for up to BoxFixture.WAIT_MS instead of asserting at once. Two helpers find the showing password
 * dialog among Robolectric's recorded dialogs and the login screen's device list. The last test
 * points the app's SSDP search at a local UDP relay so that a second media server answers beside
 * the box.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import boxserver.BoxServer;

/**
 * The app's start from its launcher entry (AppHost), on a phone on Wi-Fi, against the stand-in
 * box found by the app's own UPnP search: Splash, Welcome, Login and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host; the
     * callback passed in ignores its argument.
     */
    private final AppHost host = new AppHost(name -> { });
    private BoxFixture fixture;
    private File root;
    private BoxServer box;

    @Before
    public void startBox() throws Exception {
        // A fresh fixture per test, so files written under root and settings made on box in one
        // test are not seen by the next; root and box are just copied out of it.
        fixture = new BoxFixture(host);
        root = fixture.root;
        box = fixture.box;
    }

    @After
    public void stopBox() {
        // Runs after every test, passing or failing, since JUnit calls @After either way.
        fixture.stop();
    }

    private void returningUser(String password) {
        // The wrong-password test relies on this making launch skip the welcome screen and try a
        // login with the given password.
        fixture.returningUser(password);
    }

    /** The password entry on screen, or null. */
    private static Dialog passwordDialog() {
        // Checks each dialog Robolectric recorded as shown and takes the first one still showing
        // that holds the password input, so dismissed dialogs and dialogs of other kinds are
        // skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.input_pwd) != null) {
                return dialog;
            }
        }
        // Returning null rather than failing lets runUntil poll this until the dialog appears.
        return null;
    }

    private static ListView deviceList(LoginActivity login) {
        return (ListView) login.findViewById(R.id.login_info_devicelist_list);
    }

    @Test
    public void firstRunShowsWelcomeThenLogin() {
        // With no earlier login kept, the launch is expected to lead to the welcome screen.
        host.launch();
        WelcomeActivity welcome = host.waitFor(WelcomeActivity.class, BoxFixture.WAIT_MS);
        assertNotNull("first run goes to the welcome screen", welcome);

        welcome.findViewById(R.id.btn_next).performClick();
        assertNotNull(host.waitFor(LoginActivity.class, BoxFixture.WAIT_MS));
    }

    @Test
    public void rightPasswordReachesHomeScreen() {
        // startAtHome goes through launch and login with the kept password and returns the home
        // screen, or null if it never shows.
        HomeActivity home = fixture.startAtHome();
        assertNotNull("login with the kept password opens the home screen", home);

        TextView serverName = (TextView) home.findViewById(R.id.home_common_title_second);
        // The second title line only gets the box's name once the home screen has heard from the
        // box, so the check polls rather than reading the text once.
        assertTrue(host.runUntil(() -> box.getName().equals(serverName.getText().toString()), BoxFixture.WAIT_MS));
        View pictures = home.findViewById(R.id.home_picture);
        assertTrue("the tiles come in", host.runUntil(() -> pictures.getVisibility() == View.VISIBLE, BoxFixture.WAIT_MS));
    }

    @Test
    public void wrongPasswordComesBackToLoginWithItsMessage() {
        returningUser("not-the-password");
        host.launch();
        LoginActivity login = host.waitFor(LoginActivity.class, BoxFixture.WAIT_MS);
        assertNotNull("a refused login goes to the login screen", login);
        ListView list = deviceList(login);
        // Waits until discovery has filled the list with exactly one device, the box, before
        // tapping its row.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1, BoxFixture.WAIT_MS));

        // the user picks the box; the kept (wrong) password is tried and refused again
        list.getAdapter().getView(0, null, list).performClick();
        // passwordDialog is called again below; by then runUntil has already seen it showing, so
        // the second call is expected to find the same dialog.
        assertTrue(host.runUntil(() -> passwordDialog() != null, BoxFixture.WAIT_MS));
        View wrong = passwordDialog().findViewById(R.id.wrong_psword);
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertEquals(login.getString(R.string.dialog_password_password_error), ((TextView) wrong).getText().toString());
        // A refused password leaves the user on the login screen instead of moving on.
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void fileAnotherClientPutOnTheBoxShowsAsUnread() throws Exception {
        // The picture is written straight into the box's folder before the app logs in, so to the
        // app it looks like a file added by some other client.
        File picture = new File(root, "share/holiday.jpg");
        Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
        HomeActivity home = fixture.startAtHome();
        assertNotNull(home);

        View pictureMark = home.findViewById(R.id.notify_view_pic);
        assertTrue("the picture tile is marked", host.runUntil(() -> pictureMark.getVisibility() == View.VISIBLE, BoxFixture.WAIT_MS));
        // Only the tile of the new file's kind gets a mark; music stays unmarked.
        assertEquals(View.GONE, home.findViewById(R.id.notify_view_music).getVisibility());
        List<String> unread = new ArrayList<>();
        // The unread entries kept in the app's database hold the path from the box's root with a
        // leading slash: root/share/holiday.jpg is expected as "/share/holiday.jpg".
        for (UnreadFileInfo info : UnreadFileDao.getInstance(host.app).getUnreadFileByType(FileInfo.PICTRUE_TYPE)) {
            unread.add(info.filePath);
        }
        assertEquals(List.of("/share/holiday.jpg"), unread);
    }

    /**
     * Another media server answers the app's search beside the box: the login
     * screen lists the box only.
     */
    @Test
    public void mediaServerThatIsNotTheBoxIsNotListed() throws Exception {
        // An HTTP server playing a PC's media server; pcAnswer is the search reply that points to
        // it.
        HttpServer http = BoxFixture.pcMediaServer();
        byte[] pcAnswer = BoxFixture.pcMediaAnswer(http);
        // Both answer each search: the PC itself, and the box through this relay.
        DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        DatagramSocket toBox = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        // A 2 second timeout so a search the box ignores does not block the relay; the loop then
        // takes the next search.
        toBox.setSoTimeout(2000);
        int boxPort = box.getDiscoveryPort();
        // For each search, the relay first sends the PC's answer, then forwards the search to the
        // box's discovery port and passes the box's answer back to the searcher's address, so the
        // app hears both servers.
        Thread relay = new Thread(() -> {
            try {
                // The loop ends only when a socket call throws, which closing the sockets in the
                // finally block causes.
                while (true) {
                    DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
                    ssdp.receive(search);
                    ssdp.send(new DatagramPacket(pcAnswer, pcAnswer.length, search.getSocketAddress()));
                    toBox.send(new DatagramPacket(search.getData(), search.getLength(), new InetSocketAddress("127.0.0.1", boxPort)));
                    DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
                    try {
                        toBox.receive(answer);
                        ssdp.send(new DatagramPacket(answer.getData(), answer.getLength(), search.getSocketAddress()));
                    } catch (SocketTimeoutException e) {
                        // the box did not answer this search
                    }
                }
            } catch (Exception e) {
                // the sockets closed at the end of the test
            }
        });
        relay.start();
        // Must be set before launch so the app's ControlPoint sends its search to the relay.
        System.setProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY, "127.0.0.1:" + ssdp.getLocalPort());
        try {
            host.launch();
            host.waitFor(WelcomeActivity.class, BoxFixture.WAIT_MS).findViewById(R.id.btn_next).performClick();
            LoginActivity login = host.waitFor(LoginActivity.class, BoxFixture.WAIT_MS);
            ListView list = deviceList(login);
            // First waits for any entry, then runs 1.5 seconds more so a later entry for the PC
            // would have time to appear before the count is checked as exactly 1.
            assertTrue(host.runUntil(() -> list.getAdapter().getCount() > 0, BoxFixture.WAIT_MS));
            host.runFor(1500);

            assertEquals(1, list.getAdapter().getCount());
            TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name);
            assertEquals(box.getName(), name.getText().toString());
        } finally {
            // Closing the sockets makes the relay's receive throw, which ends its thread.
            ssdp.close();
            toBox.close();
            http.stop(0);
        }
    }
}
