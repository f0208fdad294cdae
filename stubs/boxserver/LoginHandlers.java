package boxserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The box's answers on the way to and just after login: server version, init (RSA public key),
 * the key exchange, login, client info and client lists, server config, disk free space,
 * heartbeat. A successful login tells the other logged-in apps with NewClientLoginNotify.
 */
public class LoginHandlers {

    public static final int GET_SERVER_VERSION = 0x6002;
    public static final int INIT = 0x5000;
    public static final int SUBMIT_AUTHENTICATION = 0x5001;
    public static final int LOGIN = 0x6001;
    public static final int GET_SERVER_CONFIG = 0x6000;
    public static final int GET_SERVER_DISK_FREE_SPACE = 0x7018;
    public static final int GET_CLIENT_INFO_BY_IDS = 0x7017;
    public static final int GET_SPECIFIED_CLIENT_INFO = 0x8002;
    public static final int GET_ALL_CLIENT_INFO = 0x8003;
    public static final int SUBMIT_CURRENT_CLIENT_INFO = 0x8004;
    public static final int HEART_BEAT = 0x0002;
    public static final int NEW_CLIENT_LOGIN_NOTIFY = 0x9003;

    /** The connect token the app sends with init. */
    public static final String CONNECT_TOKEN = "LiveStorageAndroidClient";

    private static final Pattern SHA256_HEX = Pattern.compile("[0-9a-fA-F]{64}");
    private static final Pattern CLIENT_ID = Pattern.compile("[A-Za-z0-9._-]+");

    static void register(BoxServer box) {
        box.registerOpen(GET_SERVER_VERSION, (session, request, answer) -> {
            answer.writeInt(0).writeInt(BoxServer.PROTOCOL_VERSION).writeString("1.0");
            return true;
        });
        box.registerOpen(INIT, (session, request, answer) -> {
            if (CONNECT_TOKEN.equals(request.readString())) {
                session.setInitialized();
                answer.writeInt(0).writeString(session.box().crypto().publicKeyXml());
            } else {
                answer.writeInt(1).writeString("");
            }
            return true;
        });
        // The app sends a SHA-256 hex string under the box's RSA key; its first 32 characters are
        // the AES key from then on (the app cuts its key the same way when it decrypts this answer).
        box.registerOpen(SUBMIT_AUTHENTICATION, (session, request, answer) -> {
            String authentication = request.readString();
            if (session.isInitialized() && session.requestFlag() == 2 && SHA256_HEX.matcher(authentication).matches()) {
                session.setAesKey(authentication.substring(0, 32));
                answer.writeInt(0);
            } else {
                answer.writeInt(1);
            }
            return true;
        });
        box.registerOpen(LOGIN, LoginHandlers::login);
        box.register(GET_SERVER_CONFIG, (session, request, answer) -> {
            answer.writeInt(0).writeServerInfo(session.box().serverInfo());
            return true;
        });
        box.register(GET_SERVER_DISK_FREE_SPACE, (session, request, answer) -> {
            File file = session.box().resolve(request.readString());
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            if (file == null) {
                answer.writeInt(1).writeLong(0);
            } else {
                answer.writeInt(0).writeLong(file.getUsableSpace());
            }
            return true;
        });
        Handler clientsByIds = (session, request, answer) -> {
            String[] ids = request.readStrings();
            List<BoxClientInfo> found = new ArrayList<>();
            for (String id : ids) {
                BoxClientInfo client = session.box().clientInfo(id);
                if (client != null) {
                    found.add(client);
                }
            }
            answer.writeInt(0).writeInt(found.size());
            for (BoxClientInfo client : found) {
                answer.writeClientInfo(client);
            }
            return true;
        };
        box.register(GET_CLIENT_INFO_BY_IDS, clientsByIds);
        box.register(GET_SPECIFIED_CLIENT_INFO, clientsByIds);
        box.register(GET_ALL_CLIENT_INFO, (session, request, answer) -> {
            List<BoxClientInfo> all = session.box().clientInfos();
            answer.writeInt(0).writeInt(all.size());
            for (BoxClientInfo client : all) {
                answer.writeClientInfo(client);
            }
            return true;
        });
        box.register(SUBMIT_CURRENT_CLIENT_INFO, (session, request, answer) -> {
            int clientType = request.readInt();
            String clientMode = request.readString();
            String serialNo = request.readString();
            if (!serialNo.equals(session.getClientId())) {
                answer.writeInt(1).writeClientInfo(new BoxClientInfo());
            } else {
                answer.writeInt(0).writeClientInfo(session.box().loginClient(serialNo, clientType, clientMode));
            }
            return true;
        });
        box.register(HEART_BEAT, (session, request, answer) -> {
            answer.writeInt(0);
            return true;
        });
    }

    /**
     * Answer: int result (1 if the key exchange is not done or the client id is unusable), int
     * login status (0 logged in, 1 wrong password), session, token, ServerInfo, ClientInfo.
     */
    private static boolean login(BoxSession session, WireReader request, WireWriter answer) throws Exception {
        String pinCode = request.readString();
        int clientType = request.readInt();
        String clientName = request.readString();
        String serialNo = request.readString();
        BoxServer box = session.box();
        if (!session.isAuthenticated() || session.requestFlag() != 1 || !CLIENT_ID.matcher(serialNo).matches()) {
            answer.writeInt(1).writeInt(0).writeString("").writeString("")
                    .writeServerInfo(box.serverInfo()).writeClientInfo(new BoxClientInfo());
            return true;
        }
        if (!box.checkPinCode(pinCode)) {
            answer.writeInt(0).writeInt(1).writeString("").writeString("")
                    .writeServerInfo(box.serverInfo()).writeClientInfo(new BoxClientInfo());
            return true;
        }
        BoxClientInfo client = box.loginClient(serialNo, clientType, clientName);
        String loginSession = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        session.setLoggedIn(serialNo, loginSession, token);
        answer.writeInt(0).writeInt(0).writeString(loginSession).writeString(token)
                .writeServerInfo(box.serverInfo()).writeClientInfo(client);
        for (BoxSession other : box.getSessions()) {
            if (other != session && other.isLoggedIn()) {
                other.pushNotify(NEW_CLIENT_LOGIN_NOTIFY, new WireWriter().writeClientInfo(client));
            }
        }
        return true;
    }
}
