package boxserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * One app connection to the box. Frame: int magic "live", int package length, package; package:
 * int flag (0 plain, 1 AES with the exchanged key, 2 RSA with the box's key), int message length,
 * message; message: int sequence id, int cmd id, body. An answer carries the sequence and cmd id
 * of its request; a notify carries a cmd id of 0x9000 and up and a sequence id of the box's own.
 */
public class BoxSession implements Runnable {

    public static final int MAGIC = 0x6C697665;

    private static final int CMD_VERSION = 0x6002;
    private static final int CMD_INIT = 0x5000;
    private static final int FIRST_NOTIFY_CMD = 0x9000;

    private final BoxServer box;
    private final Socket socket;
    private final DataOutputStream output;

    private volatile int requestFlag;
    private volatile boolean initialized;
    private volatile String aesKey;
    private volatile boolean loggedIn;
    private volatile String clientId;
    private volatile String loginSession = "";
    private volatile String loginToken = "";

    BoxSession(BoxServer box, Socket socket) throws IOException {
        this.box = box;
        this.socket = socket;
        this.output = new DataOutputStream(socket.getOutputStream());
    }

    public BoxServer box() {
        return box;
    }

    /** The flag (0, 1, 2) of the request being handled. */
    public int requestFlag() {
        return requestFlag;
    }

    public boolean isInitialized() {
        return initialized;
    }

    void setInitialized() {
        initialized = true;
    }

    /** Whether the key exchange is done and later messages are AES-encrypted. */
    public boolean isAuthenticated() {
        return aesKey != null;
    }

    void setAesKey(String key) {
        aesKey = key;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** The id of the client logged in on this connection, or null. */
    public String getClientId() {
        return clientId;
    }

    public String getLoginSession() {
        return loginSession;
    }

    public String getLoginToken() {
        return loginToken;
    }

    void setLoggedIn(String clientId, String session, String token) {
        this.clientId = clientId;
        this.loginSession = session;
        this.loginToken = token;
        this.loggedIn = true;
    }

    @Override
    public void run() {
        try {
            InputStream stream = socket.getInputStream();
            DataInputStream input = new DataInputStream(stream);
            while (true) {
                if (input.readInt() != MAGIC) {
                    box.log("wrong magic, closing " + socket.getRemoteSocketAddress());
                    break;
                }
                WireReader packageReader = new WireReader(readFully(input, input.readInt()));
                int flag = packageReader.readInt();
                byte[] message = packageReader.readBytes(packageReader.readInt());
                if (flag == 1) {
                    if (aesKey == null) {
                        box.log("AES message before the key exchange, closing");
                        break;
                    }
                    message = BoxCrypto.aes(Cipher.DECRYPT_MODE, aesKey, message);
                } else if (flag == 2) {
                    message = box.crypto().rsaDecrypt(message);
                }
                requestFlag = flag;
                WireReader messageReader = new WireReader(message);
                int sequenceId = messageReader.readInt();
                int cmdId = messageReader.readInt();
                if (!dispatch(sequenceId, cmdId, messageReader)) {
                    break;
                }
            }
        } catch (SocketException e) {
            // closed by stop/close or by the app
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            box.log("connection ends: " + e);
        } catch (Exception e) {
            box.log("handler failed: " + e);
        } finally {
            close();
        }
    }

    private static byte[] readFully(DataInputStream input, int length) throws IOException {
        byte[] bytes = new byte[length];
        input.readFully(bytes);
        return bytes;
    }

    /** @return false when the connection is to be closed */
    private boolean dispatch(int sequenceId, int cmdId, WireReader request) throws Exception {
        BoxServer.Registration registration = box.registration(cmdId);
        if (registration == null) {
            if (cmdId < FIRST_NOTIFY_CMD) {
                box.log("no handler for cmd 0x" + Integer.toHexString(cmdId));
            }
            return true;
        }
        if (registration.needsLogin && !loggedIn) {
            box.log("cmd 0x" + Integer.toHexString(cmdId) + " before login, closing");
            return false;
        }
        WireWriter answer = new WireWriter();
        if (registration.handler.handle(this, request, answer) && cmdId < FIRST_NOTIFY_CMD) {
            boolean plain = cmdId == CMD_VERSION || cmdId == CMD_INIT || aesKey == null;
            send(sequenceId, cmdId, answer.toBytes(), plain);
        }
        return true;
    }

    /** Sends a notify (cmd id 0x9000 and up) with the body to this connection. */
    public void pushNotify(int cmdId, WireWriter body) throws IOException {
        send(box.nextNotifySequence(), cmdId, body.toBytes(), aesKey == null);
    }

    private void send(int sequenceId, int cmdId, byte[] body, boolean plain) throws IOException {
        byte[] message = new WireWriter().writeInt(sequenceId).writeInt(cmdId).writeBytes(body).toBytes();
        int flag = 0;
        if (!plain) {
            try {
                message = BoxCrypto.aes(Cipher.ENCRYPT_MODE, aesKey, message);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            flag = 1;
        }
        byte[] packageData = new WireWriter().writeInt(flag).writeInt(message.length).writeBytes(message).toBytes();
        synchronized (output) {
            output.writeInt(MAGIC);
            output.writeInt(packageData.length);
            output.write(packageData);
            output.flush();
        }
    }

    /** Closes the connection, as a box that drops the link. */
    public void close() {
        box.removeSession(this);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
