package boxserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The box's answers for the app's search: by name under a folder, and by name within a kind of
 * file, over the files and folders in the box's folder.
 */
public class SearchHandlers {

    public static final int SEARCH_SERVER_FILE_ON_CATEGORY = 0x7001;
    public static final int SEARCH_SERVER_FILE_ON_DIR = 0x7002;

    /** The folder the app names for the box's whole folder. */
    public static final String ROOT = "ROOT";
    /** The client id that asks for every client's files. */
    public static final String ALL_CLIENTS = "-1";

    /** The app's sort modes: by name, by last change (latest first), by type, by size. */
    static final int SORT_NAME = 0;
    static final int SORT_LAST_EDIT_TIME = 1;
    static final int SORT_TYPE = 3;
    static final int SORT_SIZE = 4;

    static void register(BoxServer box) {
        // request: string key, int kind (0 picture, 1 music, 2 video, 3 document, 6 other,
        // 7 folder), string client id, int start, int count, int sort mode
        box.register(SEARCH_SERVER_FILE_ON_CATEGORY, (session, request, answer) -> {
            String key = request.readString();
            int kind = request.readInt();
            String clientId = request.readString();
            int start = request.readInt();
            int count = request.readInt();
            int sortMode = request.readInt();
            BoxServer server = session.box();
            List<BoxFileInfo> hits = new ArrayList<>();
            for (BoxFileInfo info : matches(server, server.getRoot(), key, clientId, closedPrivateSpaces(session))) {
                if (info.fileType == kind || (kind == BoxFileInfo.OTHER_TYPE
                        && info.fileType > BoxFileInfo.DOCUMENT_TYPE && info.fileType != BoxFileInfo.FOLDER_TYPE)) {
                    hits.add(info);
                }
            }
            writePage(answer, hits, start, count, sortMode);
            return true;
        });
        // request: string key, string folder ("ROOT": the box's folder), string client id,
        // int start, int count, int sort mode
        box.register(SEARCH_SERVER_FILE_ON_DIR, (session, request, answer) -> {
            String key = request.readString();
            String targetDir = request.readString();
            String clientId = request.readString();
            int start = request.readInt();
            int count = request.readInt();
            int sortMode = request.readInt();
            BoxServer server = session.box();
            File dir = targetDir == null || targetDir.isEmpty() || ROOT.equals(targetDir)
                    ? server.getRoot() : server.resolve(targetDir);
            Set<String> closed = closedPrivateSpaces(session);
            if (dir == null || !dir.isDirectory() || inside(server.toBoxPath(dir), closed)) {
                answer.writeInt(1).writeInt(0);
                return true;
            }
            writePage(answer, matches(server, dir, key, clientId, closed), start, count, sortMode);
            return true;
        });
    }

    /** The box paths of the private spaces that this connection hasn't opened with their password. */
    private static Set<String> closedPrivateSpaces(BoxSession session) {
        Set<String> closed = new HashSet<>();
        for (BoxClientInfo client : session.box().clientInfos()) {
            if (!ClientHandlers.isOpen(session, client.id)) {
                closed.add(client.privateFileDir);
            }
        }
        return closed;
    }

    private static boolean inside(String boxPath, Set<String> folders) {
        for (String folder : folders) {
            if (boxPath.equals(folder) || boxPath.startsWith(folder + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The files and folders under dir, at any depth, whose name holds the key (ignoring case), of
     * the client asked for or of all clients, leaving out the closed private spaces. A folder's
     * size is the number of entries in it.
     */
    private static List<BoxFileInfo> matches(BoxServer box, File dir, String key, String clientId, Set<String> closed) {
        String lowerKey = key == null ? "" : key.toLowerCase(Locale.ROOT);
        List<BoxFileInfo> hits = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children == null) {
            return hits;
        }
        for (File child : children) {
            if (closed.contains(box.toBoxPath(child))) {
                continue;
            }
            if (child.getName().toLowerCase(Locale.ROOT).contains(lowerKey)) {
                BoxFileInfo info = BoxFileInfo.of(box, child);
                if (ALL_CLIENTS.equals(clientId) || info.clientId.equals(clientId)) {
                    if (child.isDirectory()) {
                        String[] entries = child.list();
                        info.size = entries == null ? 0 : entries.length;
                    }
                    hits.add(info);
                }
            }
            if (child.isDirectory()) {
                hits.addAll(matches(box, child, key, clientId, closed));
            }
        }
        return hits;
    }

    /** Answer: int result 0, int n, the n hits from start in the sort mode's order. */
    private static void writePage(WireWriter answer, List<BoxFileInfo> hits, int start, int count, int sortMode) {
        Comparator<BoxFileInfo> byName = Comparator.comparing(info -> info.fileName.toLowerCase(Locale.ROOT));
        switch (sortMode) {
        case SORT_LAST_EDIT_TIME:
            hits.sort(Comparator.comparingLong((BoxFileInfo info) -> info.fileOperateTime).reversed().thenComparing(byName));
            break;
        case SORT_TYPE:
            hits.sort(Comparator.comparingInt((BoxFileInfo info) -> info.fileType).thenComparing(byName));
            break;
        case SORT_SIZE:
            hits.sort(Comparator.comparingLong((BoxFileInfo info) -> info.size).thenComparing(byName));
            break;
        default:
            hits.sort(byName);
            break;
        }
        int from = Math.min(Math.max(start, 0), hits.size());
        int to = Math.min(from + Math.max(count, 0), hits.size());
        answer.writeInt(0).writeInt(to - from);
        for (BoxFileInfo info : hits.subList(from, to)) {
            answer.writeFileInfo(info);
        }
    }
}
