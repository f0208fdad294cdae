package boxserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The box's answers about its clients, the authorization requests between them and each client's
 * private space. The box keeps, for as long as it runs: each client's private space (password
 * hash, security questions and answers, the folder privateFileDir), the access passwords that a
 * client set for another when it let it in, the pending authorization requests, and which private
 * spaces each connection has opened with a password.
 *
 * An authorization: another client (a PC) asks with REQUEST_AUTHORIZATION to be let into a
 * client's private space; the box pushes RequestMessageNotify to that client's apps; the app
 * answers with ClientResponseServerRequest, allowing it with an access password (which opens the
 * app's own private space with it when it had none) or refusing; the asking client is told with
 * ServerRespondNotify and, when let in, has the private space in its privateSpaceAttached and
 * opens it with InputPrivatePasswordRequest and the access password. Either side may withdraw the
 * request with CancelAuthorizationRequest. A changed client record goes to every app with
 * ClientChangeNotify (state 2).
 */
public class ClientHandlers {

    public static final int OPEN_PRIVATE_SPACE = 0x7022;
    public static final int CHANGE_PRIVATE_SPACE_PASSWORD_BY_PASSWORD = 0x7023;
    public static final int INPUT_PRIVATE_PASSWORD = 0x7024;
    public static final int GET_PRIVATE_SPACE_QUESTION_ID = 0x7025;
    public static final int CHANGE_PRIVATE_SPACE_PASSWORD_BY_SECURITY = 0x7026;
    public static final int CHANGE_SECURITY_BY_PASSWORD = 0x7027;
    /** A client asks to be let into another's private space (sent by PCs, not by the app). */
    public static final int REQUEST_AUTHORIZATION = 0x702B;
    public static final int CLIENT_RESPONSE_SERVER = 0x702C;
    public static final int GET_ALL_SHARE_CLIENT = 0x702E;
    public static final int CANCEL_AUTHORIZATION = 0x702F;
    public static final int MODIFY_CLIENT_INFO = 0x8000;
    public static final int CLIENT_CHANGE_NOTIFY = 0x9005;
    public static final int REQUEST_MESSAGE_NOTIFY = 0x9007;
    public static final int SERVER_RESPOND_NOTIFY = 0x9008;

    /** The answers the app tells apart: wrong private space password, request timed out or gone. */
    public static final int WRONG_PASSWORD = -18;
    public static final int REQUEST_GONE = -21;
    /** How long an authorization request waits for its answer. */
    public static final long AUTHORIZATION_TIMEOUT_MS = 120000;

    private static final int CLIENT_UPDATED = 2;

    private static final class PrivateSpace {
        String password;
        final Map<String, String> answers = new LinkedHashMap<>();
    }

    private static final class Authorization {
        final String sourceId;
        final String destinationId;
        final long deadline;

        Authorization(String sourceId, String destinationId, long deadline) {
            this.sourceId = sourceId;
            this.destinationId = destinationId;
            this.deadline = deadline;
        }
    }

    private final BoxServer box;
    private final Map<String, PrivateSpace> spaces = new HashMap<>();
    /** "source\ndestination" to the access password the destination set for the source. */
    private final Map<String, String> accessPasswords = new HashMap<>();
    private final Map<String, Authorization> pending = new HashMap<>();
    private final Map<BoxSession, Set<String>> opened = Collections.synchronizedMap(new WeakHashMap<>());

    private ClientHandlers(BoxServer box) {
        this.box = box;
    }

    static ClientHandlers register(BoxServer box) {
        ClientHandlers handlers = new ClientHandlers(box);
        box.register(MODIFY_CLIENT_INFO, handlers::modifyClientInfo);
        box.register(GET_ALL_SHARE_CLIENT, handlers::shareClient);
        box.register(OPEN_PRIVATE_SPACE, handlers::openPrivateSpace);
        box.register(INPUT_PRIVATE_PASSWORD, handlers::inputPrivatePassword);
        box.register(GET_PRIVATE_SPACE_QUESTION_ID, handlers::questionIds);
        box.register(CHANGE_PRIVATE_SPACE_PASSWORD_BY_PASSWORD, handlers::changePasswordByPassword);
        box.register(CHANGE_PRIVATE_SPACE_PASSWORD_BY_SECURITY, handlers::changePasswordBySecurity);
        box.register(CHANGE_SECURITY_BY_PASSWORD, handlers::changeSecurityByPassword);
        box.register(REQUEST_AUTHORIZATION, handlers::requestAuthorization);
        box.register(CLIENT_RESPONSE_SERVER, handlers::clientResponse);
        box.register(CANCEL_AUTHORIZATION, handlers::cancelAuthorization);
        return handlers;
    }

    /**
     * Request: the app's ClientInfo head (id, type, name, auto backup dir, extra backup dirs).
     * Answer: int result. A client changes only its own record: type and name.
     */
    private boolean modifyClientInfo(BoxSession session, WireReader request, WireWriter answer) {
        String id = request.readString();
        int clientType = request.readInt();
        String clientName = request.readString();
        request.readString();
        request.readStrings();
        BoxClientInfo client = id.equals(session.getClientId()) ? box.clientInfo(id) : null;
        if (client == null || clientName.isEmpty()) {
            answer.writeInt(1);
            return true;
        }
        synchronized (box) {
            client.clientType = clientType;
            client.clientName = clientName;
        }
        answer.writeInt(0);
        clientChanged(id);
        return true;
    }

    /**
     * Answer: int result, ClientInfo of the box itself as the clients' list shows it: its UUID and
     * name, its shared folder and the files in it.
     */
    private boolean shareClient(BoxSession session, WireReader request, WireWriter answer) {
        BoxClientInfo share = new BoxClientInfo();
        share.id = box.getUuid();
        share.clientName = box.getName();
        share.clientAutoBackupDir = BoxServer.SHARE_DIR;
        long[] countAndTime = new long[2];
        BoxServer.countFiles(box.resolve(BoxServer.SHARE_DIR), countAndTime);
        share.clientFileTotal = (int) countAndTime[0];
        share.clientUpdateTime = countAndTime[1];
        answer.writeInt(0).writeClientInfo(share);
        return true;
    }

    /**
     * Request: password hash, int n, n SecurityInfo. Answer: int result (1 if the client's private
     * space is open already). Makes the folder; this connection has it open.
     */
    private boolean openPrivateSpace(BoxSession session, WireReader request, WireWriter answer) {
        String password = request.readString();
        Map<String, String> answers = readSecurity(request);
        String id = session.getClientId();
        synchronized (box) {
            BoxClientInfo client = box.clientInfo(id);
            if (client == null || spaces.containsKey(id) || password.isEmpty()) {
                answer.writeInt(1);
                return true;
            }
            openSpace(client, password).answers.putAll(answers);
        }
        open(session, id);
        answer.writeInt(0);
        clientChanged(id);
        return true;
    }

    /**
     * Request: client id, password hash. Answer: int result: 0 and the connection has that
     * client's private space open (its own, with its password; another's, with the access
     * password that client set for this one), WRONG_PASSWORD, or 1 (no such space or no access).
     */
    private boolean inputPrivatePassword(BoxSession session, WireReader request, WireWriter answer) {
        String id = request.readString();
        String password = request.readString();
        String expected;
        synchronized (box) {
            PrivateSpace space = spaces.get(id);
            expected = space == null ? null
                    : id.equals(session.getClientId()) ? space.password
                    : accessPasswords.get(session.getClientId() + "\n" + id);
        }
        if (expected == null) {
            answer.writeInt(1);
        } else if (expected.equals(password)) {
            open(session, id);
            answer.writeInt(0);
        } else {
            answer.writeInt(WRONG_PASSWORD);
        }
        return true;
    }

    /** Request: client id. Answer: int result (1: no private space), int n, n question ids. */
    private boolean questionIds(BoxSession session, WireReader request, WireWriter answer) {
        String id = request.readString();
        synchronized (box) {
            PrivateSpace space = spaces.get(id);
            if (space == null) {
                answer.writeInt(1).writeInt(0);
            } else {
                answer.writeInt(0).writeStrings(space.answers.keySet().toArray(new String[0]));
            }
        }
        return true;
    }

    /** Request: old hash, new hash (the connection's own space). Answer: int result. */
    private boolean changePasswordByPassword(BoxSession session, WireReader request, WireWriter answer) {
        String oldPassword = request.readString();
        String newPassword = request.readString();
        synchronized (box) {
            PrivateSpace space = spaces.get(session.getClientId());
            if (space == null || newPassword.isEmpty()) {
                answer.writeInt(1);
            } else if (!space.password.equals(oldPassword)) {
                answer.writeInt(WRONG_PASSWORD);
            } else {
                space.password = newPassword;
                answer.writeInt(0);
            }
        }
        return true;
    }

    /**
     * Request: client id (the connection's own), question id, answer, new hash. Answer: int result.
     * With an empty new hash only the answer is checked (the app asks for the new password after).
     */
    private boolean changePasswordBySecurity(BoxSession session, WireReader request, WireWriter answer) {
        String id = request.readString();
        String questionId = request.readString();
        String securityAnswer = request.readString();
        String newPassword = request.readString();
        synchronized (box) {
            PrivateSpace space = id.equals(session.getClientId()) ? spaces.get(id) : null;
            if (space == null) {
                answer.writeInt(1);
            } else if (questionId.isEmpty() || !securityAnswer.equals(space.answers.get(questionId))) {
                answer.writeInt(WRONG_PASSWORD);
            } else {
                if (!newPassword.isEmpty()) {
                    space.password = newPassword;
                }
                answer.writeInt(0);
            }
        }
        return true;
    }

    /**
     * Request: hash, int n, n SecurityInfo (an empty id sets none). Answer: int result. The
     * questions of the connection's own space are replaced.
     */
    private boolean changeSecurityByPassword(BoxSession session, WireReader request, WireWriter answer) {
        String password = request.readString();
        Map<String, String> answers = readSecurity(request);
        synchronized (box) {
            PrivateSpace space = spaces.get(session.getClientId());
            if (space == null) {
                answer.writeInt(1);
            } else if (!space.password.equals(password)) {
                answer.writeInt(WRONG_PASSWORD);
            } else {
                space.answers.clear();
                space.answers.putAll(answers);
                answer.writeInt(0);
            }
        }
        return true;
    }

    /**
     * Request: the id of the client to be let in by. Answer: int result (1: that client is not
     * connected), request id. The box pushes RequestMessageNotify (request id, destination,
     * source, timeout in ms) to the destination's apps.
     */
    private boolean requestAuthorization(BoxSession session, WireReader request, WireWriter answer) throws IOException {
        String destinationId = request.readString();
        List<BoxSession> destinations = sessionsOf(destinationId);
        if (destinations.isEmpty() || destinationId.equals(session.getClientId())) {
            answer.writeInt(1).writeString("");
            return true;
        }
        String requestId = UUID.randomUUID().toString();
        synchronized (box) {
            pending.put(requestId, new Authorization(session.getClientId(), destinationId,
                    System.currentTimeMillis() + AUTHORIZATION_TIMEOUT_MS));
        }
        answer.writeInt(0).writeString(requestId);
        WireWriter notify = new WireWriter().writeString(requestId).writeString(destinationId)
                .writeString(session.getClientId()).writeLong(AUTHORIZATION_TIMEOUT_MS);
        for (BoxSession destination : destinations) {
            destination.pushNotify(REQUEST_MESSAGE_NOTIFY, notify);
        }
        return true;
    }

    /**
     * Request: request id, int respond (0 allow, else refuse), access password hash. Answer: int
     * result: 0, WRONG_PASSWORD (the destination's own private space is not opened on this
     * connection), REQUEST_GONE (timed out, withdrawn or not addressed to this client).
     */
    private boolean clientResponse(BoxSession session, WireReader request, WireWriter answer) throws IOException {
        String requestId = request.readString();
        int respond = request.readInt();
        String password = request.readString();
        Authorization authorization;
        synchronized (box) {
            authorization = pending.get(requestId);
            if (authorization == null || authorization.deadline < System.currentTimeMillis()
                    || !authorization.destinationId.equals(session.getClientId())) {
                pending.remove(requestId);
                answer.writeInt(REQUEST_GONE);
                return true;
            }
            if (respond == 0) {
                boolean hasSpace = spaces.containsKey(authorization.destinationId);
                if (hasSpace && !isOpen(session, authorization.destinationId)) {
                    answer.writeInt(WRONG_PASSWORD);
                    return true;
                }
                if (!hasSpace) {
                    openSpace(box.clientInfo(authorization.destinationId), password);
                    open(session, authorization.destinationId);
                }
                accessPasswords.put(authorization.sourceId + "\n" + authorization.destinationId, password);
                BoxClientInfo source = box.clientInfo(authorization.sourceId);
                if (source != null && !Arrays.asList(source.privateSpaceAttached).contains(authorization.destinationId)) {
                    List<String> attached = new ArrayList<>(Arrays.asList(source.privateSpaceAttached));
                    attached.add(authorization.destinationId);
                    source.privateSpaceAttached = attached.toArray(new String[0]);
                }
            }
            pending.remove(requestId);
        }
        answer.writeInt(0);
        tellSource(requestId, authorization.sourceId, respond == 0 ? 0 : 1);
        if (respond == 0) {
            clientChanged(authorization.destinationId);
            clientChanged(authorization.sourceId);
        }
        return true;
    }

    /**
     * Request: request id. Answer: int result (1: no such pending request of this client). When
     * the destination withdraws it, the source is told it was refused.
     */
    private boolean cancelAuthorization(BoxSession session, WireReader request, WireWriter answer) throws IOException {
        String requestId = request.readString();
        Authorization authorization;
        synchronized (box) {
            authorization = pending.get(requestId);
            if (authorization == null || !(session.getClientId().equals(authorization.sourceId)
                    || session.getClientId().equals(authorization.destinationId))) {
                answer.writeInt(1);
                return true;
            }
            pending.remove(requestId);
        }
        answer.writeInt(0);
        if (session.getClientId().equals(authorization.destinationId)) {
            tellSource(requestId, authorization.sourceId, 1);
        }
        return true;
    }

    /** Whether the connection opened the client's private space with its password. */
    public static boolean isOpen(BoxSession session, String clientId) {
        ClientHandlers handlers = session.box().clientHandlers();
        synchronized (handlers.opened) {
            Set<String> ids = handlers.opened.get(session);
            return ids != null && ids.contains(clientId);
        }
    }

    private PrivateSpace openSpace(BoxClientInfo client, String password) {
        PrivateSpace space = new PrivateSpace();
        space.password = password;
        spaces.put(client.id, space);
        client.privateSpaceOpened = 1;
        File folder = box.resolve(client.privateFileDir);
        if (folder != null) {
            folder.mkdirs();
        }
        return space;
    }

    private void open(BoxSession session, String clientId) {
        synchronized (opened) {
            opened.computeIfAbsent(session, key -> new HashSet<>()).add(clientId);
        }
    }

    /** The SecurityInfo list: question id to answer, leaving out entries without a question. */
    private static Map<String, String> readSecurity(WireReader request) {
        Map<String, String> answers = new LinkedHashMap<>();
        int count = request.readInt();
        for (int i = 0; i < count; i++) {
            String[] info = request.readSecurityInfo();
            if (!info[0].isEmpty()) {
                answers.put(info[0], info[1]);
            }
        }
        return answers;
    }

    private List<BoxSession> sessionsOf(String clientId) {
        List<BoxSession> list = new ArrayList<>();
        for (BoxSession session : box.getSessions()) {
            if (session.isLoggedIn() && clientId.equals(session.getClientId())) {
                list.add(session);
            }
        }
        return list;
    }

    /** ServerRespondNotify: request id, int result (0 let in, 1 refused). */
    private void tellSource(String requestId, String sourceId, int result) throws IOException {
        WireWriter notify = new WireWriter().writeString(requestId).writeInt(result);
        for (BoxSession source : sessionsOf(sourceId)) {
            source.pushNotify(SERVER_RESPOND_NOTIFY, notify);
        }
    }

    /** ClientChangeNotify to every app: int state (2 updated), ClientInfo. */
    private void clientChanged(String clientId) {
        BoxClientInfo client = box.clientInfo(clientId);
        if (client != null) {
            box.pushNotify(CLIENT_CHANGE_NOTIFY, new WireWriter().writeInt(CLIENT_UPDATED).writeClientInfo(client));
        }
    }
}
