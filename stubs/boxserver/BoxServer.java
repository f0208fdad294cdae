package boxserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the storage box that the app manages (another product's server, which can't be had
 * here). It serves a folder on this machine over the app's socket protocol, on the loopback
 * interface only: the handshake (version, init with the box's RSA public key, the AES key
 * exchange), the login checked against its password, its clients, and the requests whose
 * handlers are registered; it pushes notifies to the logged-in apps.
 *
 * <pre>java -cp target/classes boxserver.BoxServer --root FOLDER [--password PW] [--host 127.0.0.1] [--port 0]
 *     [--file-port 0] [--dlna-port 11020] [--discovery-port 0]</pre>
 * Beside the socket it starts the file port (BoxHttp), the DLNA port that the app's players ask
 * (a second BoxHttp; -1 leaves it off) and the discovery answer (BoxDiscovery).
 *
 * Handlers: a Handler per cmd id, registered with register (needs a logged-in session) or
 * registerOpen; each group of handlers lives in its own file with a static register(BoxServer)
 * called from the constructor.
 */
public class BoxServer {

    /** The protocol version the app accepts. */
    public static final int PROTOCOL_VERSION = 3;
    public static final String AUTO_BACKUP_DIR = "/backup";
    public static final String SHARE_DIR = "/share";
    public static final int HEARTBEAT_NOTIFY = 0x9002;
    private static final long HEARTBEAT_SECONDS = 10;

    static final class Registration {
        final Handler handler;
        final boolean needsLogin;

        Registration(Handler handler, boolean needsLogin) {
            this.handler = handler;
            this.needsLogin = needsLogin;
        }
    }

    private final File root;
    private final String passwordHash;
    private final boolean hasPassword;
    private final String uuid;
    private final BoxCrypto crypto = new BoxCrypto();
    private final Map<Integer, Registration> handlers = new HashMap<>();
    private final Map<String, BoxClientInfo> clients = new LinkedHashMap<>();
    private final Map<String, Integer> fileIds = new HashMap<>();
    private final Map<String, Integer> pictureScenes = new HashMap<>();
    private final List<BoxSession> sessions = new CopyOnWriteArrayList<>();
    private String host = "127.0.0.1";
    private int socketPort;
    private int notifySequence;
    private ServerSocket serverSocket;
    private int filePort;
    private int dlnaPort = -1;
    private int discoveryPort;
    private BoxHttp http;
    private BoxHttp dlna;
    private BoxDiscovery discovery;
    private final ClientHandlers clientHandlers;
    private ScheduledExecutorService heartbeat;
    private boolean verbose;
    private boolean privacySpace = true;

    public BoxServer(File root, String password) throws IOException {
        this.root = root.getCanonicalFile();
        this.hasPassword = password != null && !password.isEmpty();
        this.passwordHash = BoxCrypto.sha256(password == null ? "" : password);
        this.uuid = UUID.nameUUIDFromBytes(this.root.getPath().getBytes(StandardCharsets.UTF_8)).toString();
        LoginHandlers.register(this);
        HomeHandlers.register(this);
        SearchHandlers.register(this);
        clientHandlers = ClientHandlers.register(this);
        UploadHandlers.register(this);
        FileHandlers.register(this);
        DownloadHandlers.register(this);
    }

    /** Answers cmdId with handler on a logged-in connection; before login the box drops the link. */
    public synchronized void register(int cmdId, Handler handler) {
        handlers.put(cmdId, new Registration(handler, true));
    }

    /** Answers cmdId with handler also before login. */
    public synchronized void registerOpen(int cmdId, Handler handler) {
        handlers.put(cmdId, new Registration(handler, false));
    }

    synchronized Registration registration(int cmdId) {
        return handlers.get(cmdId);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** 0 takes a free port; getSocketPort tells it after start. */
    public void setSocketPort(int port) {
        this.socketPort = port;
    }

    public int getSocketPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : socketPort;
    }

    /** Ports of the file port, the DLNA port (-1: none) and the discovery answer; 0 takes a free one. */
    public void setFilePorts(int filePort, int dlnaPort, int discoveryPort) {
        this.filePort = filePort;
        this.dlnaPort = dlnaPort;
        this.discoveryPort = discoveryPort;
    }

    /** Whether the box tells the app at login that it offers the private space (on by default). */
    public void setPrivacySpace(boolean privacySpace) {
        this.privacySpace = privacySpace;
    }

    public BoxHttp getHttp() {
        return http;
    }

    public int getDiscoveryPort() {
        return discovery != null ? discovery.getPort() : discoveryPort;
    }

    public File getRoot() {
        return root;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return root.getName();
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    BoxCrypto crypto() {
        return crypto;
    }

    ClientHandlers clientHandlers() {
        return clientHandlers;
    }

    public void start() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        if (!address.isLoopbackAddress()) {
            throw new IOException("the box serves the loopback interface only, not " + host);
        }
        new File(root, AUTO_BACKUP_DIR).mkdirs();
        new File(root, SHARE_DIR).mkdirs();
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(address, socketPort));
        final ServerSocket listening = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        Socket socket = listening.accept();
                        BoxSession session = new BoxSession(BoxServer.this, socket);
                        sessions.add(session);
                        Thread thread = new Thread(session, "box-session");
                        thread.setDaemon(true);
                        thread.start();
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "box-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        heartbeat = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "box-heartbeat");
            thread.setDaemon(true);
            return thread;
        });
        heartbeat.scheduleAtFixedRate(() -> pushNotify(HEARTBEAT_NOTIFY, new WireWriter()),
                HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
        http = new BoxHttp(root, host, filePort);
        http.start();
        BoxDiscovery.Info info = new BoxDiscovery.Info();
        if (dlnaPort >= 0) {
            dlna = new BoxHttp(root, host, dlnaPort);
            dlna.start();
            info.dlnaAddress = "http://" + host + ":" + dlna.getPort();
        }
        info.name = getName();
        info.socketIp = host;
        info.socketPort = getSocketPort();
        info.filePort = http.getPort();
        info.serverUUID = uuid;
        info.needPwd = hasPassword;
        info.backupPath = AUTO_BACKUP_DIR;
        discovery = new BoxDiscovery(host, discoveryPort, info);
        discovery.start();
        log("serving " + root + " on " + host + ":" + getSocketPort() + ", files on " + http.getPort()
                + ", discovery on " + discovery.getPort());
    }

    public void stop() {
        if (discovery != null) {
            discovery.close();
        }
        if (http != null) {
            http.stop();
        }
        if (dlna != null) {
            dlna.stop();
        }
        if (heartbeat != null) {
            heartbeat.shutdownNow();
            heartbeat = null;
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        closeConnections();
    }

    /** Drops every app connection; the box keeps listening. */
    public void closeConnections() {
        for (BoxSession session : sessions) {
            session.close();
        }
    }

    void removeSession(BoxSession session) {
        sessions.remove(session);
    }

    public List<BoxSession> getSessions() {
        return new ArrayList<>(sessions);
    }

    synchronized int nextNotifySequence() {
        return ++notifySequence;
    }

    /** Sends the notify to every logged-in connection. */
    public void pushNotify(int cmdId, WireWriter body) {
        for (BoxSession session : sessions) {
            if (session.isLoggedIn()) {
                try {
                    session.pushNotify(cmdId, body);
                } catch (IOException e) {
                    session.close();
                }
            }
        }
    }

    /** Whether pinCode is the app's hash (SHA256Encrypt) of the box's password. */
    public boolean checkPinCode(String pinCode) {
        return passwordHash.equalsIgnoreCase(pinCode);
    }

    public BoxServerInfo serverInfo() {
        BoxServerInfo info = new BoxServerInfo();
        info.serverUUID = uuid;
        info.serviceName = getName();
        info.hasPinCode = hasPassword ? 1 : 0;
        info.serverAutoBackupDir = AUTO_BACKUP_DIR;
        info.serverExpBackupDir = new String[0];
        info.serverShareDir = new String[] { SHARE_DIR };
        info.serverExtensions = "{\"feature\":{\"IsSupportPrivacyspace\":" + privacySpace + "}}";
        return info;
    }

    /** Adds or updates the client on login and makes its backup folder. */
    synchronized BoxClientInfo loginClient(String id, int clientType, String clientName) {
        BoxClientInfo client = clients.get(id);
        if (client == null) {
            client = new BoxClientInfo();
            client.id = id;
            client.clientAutoBackupDir = AUTO_BACKUP_DIR + "/" + id;
            client.privateFileDir = client.clientAutoBackupDir + "/Private";
            clients.put(id, client);
        }
        client.clientType = clientType;
        client.clientName = clientName;
        resolve(client.clientAutoBackupDir).mkdirs();
        return clientInfo(id);
    }

    /** The client's record with its file count and latest file time from its backup folder, or null. */
    public synchronized BoxClientInfo clientInfo(String id) {
        BoxClientInfo client = clients.get(id);
        if (client == null) {
            return null;
        }
        long[] countAndTime = new long[2];
        countFiles(resolve(client.clientAutoBackupDir), countAndTime);
        client.clientFileTotal = (int) countAndTime[0];
        client.clientUpdateTime = countAndTime[1];
        return client;
    }

    public synchronized List<BoxClientInfo> clientInfos() {
        List<BoxClientInfo> list = new ArrayList<>();
        for (String id : clients.keySet()) {
            list.add(clientInfo(id));
        }
        return list;
    }

    static void countFiles(File dir, long[] countAndTime) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                countFiles(child, countAndTime);
            } else {
                countAndTime[0]++;
                countAndTime[1] = Math.max(countAndTime[1], child.lastModified());
            }
        }
    }

    /** The file at a box path ("/backup/x/a.jpg"), or null if the path leaves the root. */
    public File resolve(String boxPath) {
        try {
            File file = new File(root, boxPath == null ? "" : boxPath).getCanonicalFile();
            return file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The box path of a file under the root: "/" and its path from the root. */
    public String toBoxPath(File file) {
        String path = file.getAbsolutePath().substring(root.getPath().length()).replace(File.separatorChar, '/');
        return path.isEmpty() ? "/" : path;
    }

    /** A stable id for the box path, the same for as long as the box runs. */
    public synchronized int fileId(String boxPath) {
        Integer id = fileIds.get(boxPath);
        if (id == null) {
            id = fileIds.size() + 1;
            fileIds.put(boxPath, id);
        }
        return id;
    }

    /** The box path that has the id, or null. */
    public synchronized String pathOfFileId(int id) {
        for (Map.Entry<String, Integer> entry : fileIds.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The scene mask set for the picture at the box path (PictureUtils' bits), 0 for none. */
    public synchronized int pictureScene(String boxPath) {
        Integer scene = pictureScenes.get(boxPath);
        return scene == null ? 0 : scene;
    }

    public synchronized void setPictureScene(String boxPath, int scene) {
        pictureScenes.put(boxPath, scene);
    }

    /** The id of the client whose backup folder holds the box path, or "". */
    public synchronized String ownerClientId(String boxPath) {
        for (BoxClientInfo client : clients.values()) {
            if (boxPath.equals(client.clientAutoBackupDir) || boxPath.startsWith(client.clientAutoBackupDir + "/")) {
                return client.id;
            }
        }
        return "";
    }

    void log(String message) {
        if (verbose) {
            System.err.println("boxserver: " + message);
        }
    }

    public static void main(String[] args) throws Exception {
        String root = null;
        String password = "";
        String host = "127.0.0.1";
        int port = 0;
        int filePort = 0;
        int dlnaPort = 11020;
        int discoveryPort = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
            case "--root": root = args[i + 1]; break;
            case "--password": password = args[i + 1]; break;
            case "--host": host = args[i + 1]; break;
            case "--port": port = Integer.parseInt(args[i + 1]); break;
            case "--file-port": filePort = Integer.parseInt(args[i + 1]); break;
            case "--dlna-port": dlnaPort = Integer.parseInt(args[i + 1]); break;
            case "--discovery-port": discoveryPort = Integer.parseInt(args[i + 1]); break;
            default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (root == null) {
            System.err.println("usage: boxserver.BoxServer --root FOLDER [--password PW] [--host 127.0.0.1] [--port N]"
                    + " [--file-port N] [--dlna-port 11020|-1] [--discovery-port N]");
            System.exit(2);
        }
        BoxServer box = new BoxServer(new File(root), password);
        box.verbose = true;
        box.setHost(host);
        box.setSocketPort(port);
        box.setFilePorts(filePort, dlnaPort, discoveryPort);
        box.start();
        System.out.println("socket port " + box.getSocketPort() + ", file port " + box.getHttp().getPort()
                + ", discovery: -Dupnp.search.address=" + host + ":" + box.getDiscoveryPort());
        Thread.currentThread().join();
    }
}
