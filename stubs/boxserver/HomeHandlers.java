package boxserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The box's answers for the app's home screen: the files changed since a time (the app's unread
 * files), the file counts per kind and per area, and the clients that backed up recently.
 */
public class HomeHandlers {

    public static final int GET_RECENT_BACKUP_DEVICE_LIST = 0x7000;
    public static final int GET_NATIVE_FILE_TYPE_DATA = 0x7010;
    public static final int GET_UNREAD_FILE = 0x702D;
    public static final int GET_NATIVE_FILE_TYPE_FILE_COUNT = 0x7031;

    static void register(BoxServer box) {
        box.register(GET_UNREAD_FILE, HomeHandlers::unreadFiles);
        // request: int kind (0: all); answer: int result, int n, n counts (picture, music, video, document)
        box.register(GET_NATIVE_FILE_TYPE_DATA, (session, request, answer) -> {
            if (request.readInt() != 0) {
                answer.writeInt(1).writeInt(0);
                return true;
            }
            int[] counts = new int[4];
            for (File file : files(session.box().getRoot())) {
                int type = BoxFileInfo.typeOf(file.getName());
                if (type <= BoxFileInfo.DOCUMENT_TYPE) {
                    counts[type]++;
                }
            }
            answer.writeInt(0).writeInt(counts.length);
            for (int count : counts) {
                answer.writeInt(count);
            }
            return true;
        });
        // request: int kind (0: all); answer: int result, 3, the files in the client's private
        // space, in its backup folder and in the shared folder
        box.register(GET_NATIVE_FILE_TYPE_FILE_COUNT, (session, request, answer) -> {
            request.readInt();
            BoxServer server = session.box();
            BoxClientInfo client = server.clientInfo(session.getClientId());
            answer.writeInt(0).writeInt(3)
                    .writeInt(client == null ? 0 : files(server.resolve(client.privateFileDir)).size())
                    .writeInt(client == null ? 0 : client.clientFileTotal)
                    .writeInt(files(server.resolve(BoxServer.SHARE_DIR)).size());
            return true;
        });
        // answer: int result, int n, the n clients that have backups, the latest first
        box.register(GET_RECENT_BACKUP_DEVICE_LIST, (session, request, answer) -> {
            List<BoxClientInfo> recent = new ArrayList<>();
            for (BoxClientInfo client : session.box().clientInfos()) {
                if (client.clientFileTotal > 0) {
                    recent.add(client);
                }
            }
            recent.sort(Comparator.comparingLong((BoxClientInfo client) -> client.clientUpdateTime).reversed());
            answer.writeInt(0).writeInt(recent.size());
            for (BoxClientInfo client : recent) {
                answer.writeClientInfo(client);
            }
            return true;
        });
    }

    /**
     * Request: long time, int start, int count. Answer: int result, long new time (the latest
     * change time, at least the time asked), int n, n UnreadFileInfo: the files changed after the
     * time, oldest first, leaving out those in the asking client's own backup folder.
     */
    private static boolean unreadFiles(BoxSession session, WireReader request, WireWriter answer) {
        long time = request.readLong();
        int start = request.readInt();
        int count = request.readInt();
        BoxServer box = session.box();
        List<File> changed = new ArrayList<>();
        for (File file : files(box.getRoot())) {
            if (file.lastModified() > time && !box.ownerClientId(box.toBoxPath(file)).equals(session.getClientId())) {
                changed.add(file);
            }
        }
        changed.sort(Comparator.comparingLong(File::lastModified));
        long newTime = time;
        for (File file : changed) {
            newTime = Math.max(newTime, file.lastModified());
        }
        List<File> page = changed.subList(Math.min(Math.max(start, 0), changed.size()),
                Math.min(Math.max(start, 0) + Math.max(count, 0), changed.size()));
        answer.writeInt(0).writeLong(newTime).writeInt(page.size());
        for (File file : page) {
            BoxFileInfo info = BoxFileInfo.of(box, file);
            answer.writeUnreadFileInfo(info.id, info.clientId, info.filePath, info.fileName, info.fileType);
        }
        return true;
    }

    /** The files (not folders) under dir, at any depth; none for null. */
    private static List<File> files(File dir) {
        List<File> list = new ArrayList<>();
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    list.addAll(files(child));
                } else {
                    list.add(child);
                }
            }
        }
        return list;
    }
}
