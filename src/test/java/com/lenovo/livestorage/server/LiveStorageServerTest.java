/*
 * Runs the app's login handshake against a BoxServer on a loopback socket, then checks timeouts,
 * dropped connections and a backup-change notify. The test class is itself the server listener and
 * every request listener. Each success or error callback appends the request to events, so send
 * can wait until its own request object comes back, filled with the answer. LiveStorageServer is a
 * shared instance, so @After removes the listener and disconnects before stopping the box. Every
 * test calls logIn first, which connects and runs the version, init, key and login requests in
 * order.
 */
package com.lenovo.livestorage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.GetServerDiskFreeSpaceRequest;
import com.lenovo.livestorage.server.request.GetServerVersionRequest;
import com.lenovo.livestorage.server.request.InitRequest;
import com.lenovo.livestorage.server.request.LoginServerRequest;
import com.lenovo.livestorage.server.request.three.SubmitAuthenticationRequest;
import com.lenovo.livestorage.util.AESEncode;
import com.lenovo.livestorage.util.MD5Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import boxserver.BoxFileInfo;
import boxserver.BoxServer;
import boxserver.WireWriter;

/**
 * The app's server link (LiveStorageServer, its requests and notifies) against the stand-in box on
 * a loopback socket: the login handshake as LoginService runs it, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStorageServerTest implements LiveStorageServer.LiveStorageServerListener,
        GetServerVersionRequest.GetServerVersionRequestListener, InitRequest.InitRequestListener,
        SubmitAuthenticationRequest.onSubmitAuthenticationListener, LoginServerRequest.LoginServerRequestListener,
        GetAllClientInfoRequest.GetAllClientInfoRequestListener,
        GetServerDiskFreeSpaceRequest.GetServerDiskFreeSpaceRequestListener {

    /**
     * The box is built with this password. Logging in with it succeeds, and any other password
     * gets login status 1.
     */
    private static final String PASSWORD = "box-password";
    /**
     * Sent as the client serial. The box names this client's backup folder after it, which is
     * /backup/test-phone.
     */
    private static final String SERIAL = "test-phone";

    private final AppHost host = new AppHost(name -> { });
    private final LiveStorageServer server = LiveStorageServer.instance();
    /**
     * Holds every request whose answer or error has been delivered. Checking errorCode tells the
     * two apart.
     */
    private final List<Object> events = new ArrayList<>();
    private BoxServer box;
    private File root;
    private boolean connected;
    private boolean disconnected;

    @Before
    public void startBox() throws Exception {
        root = Files.createTempDirectory("box").toFile();
        box = new BoxServer(root, PASSWORD);
        box.start();
        // Registered before any connect, so onServerConnected is never missed.
        server.addServerListener(this);
    }

    @After
    public void stopBox() {
        server.removeServerListener(this);
        server.disconnect();
        box.stop();
        BoxFixture.delete(root);
    }

    @Test
    public void loginHandshakeAnswersReachTheirListeners() {
        LoginServerRequest login = logIn(PASSWORD);
        assertEquals(0, login.repResult);
        assertEquals(0, login.repLoginStatus);
        assertTrue(login.repToken.length() > 0);
        assertEquals(box.getUuid(), login.reqServerInfo.serverUUID);
        // The value is 1 because the box was started with a password.
        assertEquals(1, login.reqServerInfo.hasPinCode);
        assertEquals(SERIAL, login.reqClientInfo.id);
        assertEquals("/backup/" + SERIAL, login.reqClientInfo.clientAutoBackupDir);

        // This runs after login, so the only client listed is the one logIn just registered under
        // the name it sent.
        GetAllClientInfoRequest clients = send(new GetAllClientInfoRequest(this), GetAllClientInfoRequest.class);
        assertEquals(0, clients.repResult);
        assertEquals(1, clients.repClientsInfo.size());
        assertEquals("Test phone", clients.repClientsInfo.get(0).clientName);
    }

    @Test
    public void wrongPasswordIsToldAsLoginStatusOne() {
        LoginServerRequest login = logIn("not-the-password");
        assertEquals(0, login.repResult);
        assertEquals(1, login.repLoginStatus);
        assertEquals("", login.repToken);
    }

    @Test
    public void unansweredRequestTimesOut() {
        logIn(PASSWORD);
        // The handler returns false, so the box sends no answer to the disk space request.
        box.register(GetServerDiskFreeSpaceRequest.RequestId, (session, request, answer) -> false);
        GetServerDiskFreeSpaceRequest request = new GetServerDiskFreeSpaceRequest(this);
        request.reqPath = "/backup";
        // With a 300 ms timeout, the 6000 ms wait below leaves room for the timeout path to report
        // through onRequestError.
        request.setRequestTimeoutPeriod(300);
        server.sendRequest(request);
        assertTrue(host.runUntil(() -> events.contains(request), 6000));
        assertEquals(-4, request.errorCode);
    }

    @Test
    public void droppedConnectionTellsListenersAndFailsPendingRequests() {
        logIn(PASSWORD);
        box.register(GetServerDiskFreeSpaceRequest.RequestId, (session, request, answer) -> false);
        GetServerDiskFreeSpaceRequest request = new GetServerDiskFreeSpaceRequest(this);
        request.reqPath = "/backup";
        server.sendRequest(request);
        // Gives the request time to leave before the box drops the connection, so it is still
        // pending when the link closes.
        host.runFor(300);
        box.closeConnections();
        assertTrue(host.runUntil(() -> disconnected && events.contains(request), 3000));
        assertEquals(-1, request.errorCode);
        assertTrue(!server.isConnected());
    }

    @Test
    public void backupChangeNotifyListsTheNewFileAsUnread() throws Exception {
        LoginServerRequest login = logIn(PASSWORD);
        LiveStorageApplication.getInstance().setServerInfo(login.reqServerInfo);
        final List<ClientBackupInfoChangeNotify> changes = new ArrayList<>();
        BackupChangeListenerImpl listener = new BackupChangeListenerImpl(changes);
        server.addServerNotifyListener(listener);
        try {
            File picture = new File(root, "backup/" + SERIAL + "/Pictures/a.jpg");
            picture.getParentFile().mkdirs();
            Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
            // The payload is a count of 1, then the create change type, then the file's info as
            // the box reports it for that file.
            box.pushNotify(0x9001, new WireWriter().writeInt(1).writeInt(ClientBackupInfoChangeNotify.CHENGETYPE_CREATE)
                    .writeFileInfo(BoxFileInfo.of(box, picture)));
            assertTrue(host.runUntil(() -> !changes.isEmpty(), 3000));
            // The size is 3 because three bytes were written to the file.
            assertEquals(3, changes.get(0).ntfFileInfo.size);
            assertEquals(SERIAL, changes.get(0).ntfFileInfo.clientId);

            UnreadFileDao dao = UnreadFileDao.getInstance(LiveStorageApplication.getInstance());
            List<UnreadFileInfo> unread = dao.getUnreadFileByType(0);
            assertEquals(1, unread.size());
            assertEquals("/backup/" + SERIAL + "/Pictures/a.jpg", unread.get(0).filePath);
            assertEquals(1, dao.getCountByDir("/backup/" + SERIAL, login.reqClientInfo));
            // A directory that is only a string prefix of the file's folder counts 0 files. /Pic
            // does not match /Pictures.
            assertEquals(0, dao.getCountByDir("/backup/" + SERIAL + "/Pic", login.reqClientInfo));
        } finally {
            // Removed even on failure, since the shared server would otherwise keep this listener
            // for later tests.
            server.removeServerNotifyListener(listener);
        }
    }

    /**
     * Collects backup-change notifies into the caller's list. Its request-error callback is empty
     * because this listener sends no requests.
     */
    static class BackupChangeListenerImpl implements LiveStorageServer.LiveStorageNotifyListener,
            ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener {
        private final List<ClientBackupInfoChangeNotify> changes;

        BackupChangeListenerImpl(List<ClientBackupInfoChangeNotify> changes) {
            this.changes = changes;
        }

        @Override
        public void onClientBackupInfoChange(ClientBackupInfoChangeNotify notice) {
            changes.add(notice);
        }

        @Override
        public void onRequestError(RequestBase request) {
        }
    }

    /** Connect, version, init, key exchange and login, in LoginService's order. */
    private LoginServerRequest logIn(String password) {
        server.connectToServer("127.0.0.1", box.getSocketPort());
        // Waits up to 5 s for onServerConnected to set connected.
        assertTrue("connected", host.runUntil(() -> connected, 5000));
        GetServerVersionRequest version = send(new GetServerVersionRequest(this), GetServerVersionRequest.class);
        assertEquals(3, version.repProtocolVersionCode);
        InitRequest init = new InitRequest(this);
        init.reqConnectToken = "LiveStorageAndroidClient";
        assertEquals(0, send(init, InitRequest.class).repResult);
        SubmitAuthenticationRequest authentication = new SubmitAuthenticationRequest(this);
        // A random UUID hashed with SHA-256 serves as the key. It is also stored in AESEncode's
        // static field, where it stays for the rest of the run.
        authentication.reqAuthentication = MD5Utils.SHA256Encrypt(UUID.randomUUID().toString());
        AESEncode.AES_DYNAMIC_KEY = authentication.reqAuthentication;
        assertEquals(0, send(authentication, SubmitAuthenticationRequest.class).reqResult);
        LoginServerRequest login = new LoginServerRequest(this);
        // The pin code is the SHA-256 of the password, so a wrong password yields a different
        // hash.
        login.reqPinCode = MD5Utils.SHA256Encrypt(password);
        login.reqClientType = 1;
        login.reqClientName = "Test phone";
        login.reqClientSerialno = SERIAL;
        return send(login, LoginServerRequest.class);
    }

    /**
     * Returns the same request object it was given, with its reply fields now filled. The test
     * fails if no callback arrives within 5 s or if errorCode is not 0.
     */
    private <T extends RequestBase> T send(T request, Class<T> type) {
        server.sendRequest(request);
        assertTrue("answer to " + type.getSimpleName(), host.runUntil(() -> events.contains(request), 5000));
        assertEquals(0, request.errorCode);
        return request;
    }

    @Override
    public void onServerConnected(LiveStorageServer server) {
        connected = true;
    }

    @Override
    public void onServerConnectedError() {
    }

    @Override
    public void onServerDisconnected(LiveStorageServer server) {
        disconnected = true;
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Errors also end a wait in send or runUntil. The errorCode assertion that follows then
        // reports the failure.
        events.add(request);
    }

    @Override
    public void onServerVersionGeted(GetServerVersionRequest request) {
        events.add(request);
    }

    @Override
    public void onInitSuccess(InitRequest request) {
        events.add(request);
    }

    @Override
    public void onSubmitAuthentication(SubmitAuthenticationRequest request) {
        events.add(request);
    }

    @Override
    public void onLoginServerSuccess(LoginServerRequest request) {
        events.add(request);
    }

    @Override
    public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) {
        events.add(request);
    }

    @Override
    public void getServerDiskFreeSpaceSuccess(GetServerDiskFreeSpaceRequest request) {
        events.add(request);
    }
}
