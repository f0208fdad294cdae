package boxserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The box's answer for showing a client's backup (BackupMessageFragment): the listing of the
 * client's backup folder by kind. The backup's task and uploads are UploadHandlers' (BackupManager
 * uploads as the upload screens do, replacing the box's copy).
 */
public class BackupHandlers {

    public static final int GET_SERVER_BACKUP_FILE_ON_DIR = 0x700E;
    /** The app's backup kinds (BackupMessageFragment's *_BACKUP_TYPE) and the folders they list. */
    private static final int ALL_FILE_BACKUP_TYPE = 6;
    private static final int PRIVATE_SPACE_TYPE = 9;
    private static final String[] KIND_FOLDERS = { "/Pictures", "/Music", "/Videos", "/Documents" };
    private static final int OTHERS_BACKUP_TYPE = 7;

    /** The app's sort modes (BackupMessageFragment.SORT_MODE_*). */
    private static final int SORT_MODE_LAST_EDIT_TIME = 1;
    private static final int SORT_MODE_TYPE = 3;
    private static final int SORT_MODE_SIZE = 4;

    static void register(BoxServer box) {
        box.register(GET_SERVER_BACKUP_FILE_ON_DIR, BackupHandlers::backupFiles);
    }

    /**
     * Request: int sort mode, client id, int kind, int start, int count. Answer: int result, int n,
     * n FileInfo: a page of the entries of the client's backup folder (kind 6), of its folder of
     * the kind (0 Pictures, 1 Music, 2 Videos, 3 Documents, 7 Others) or of its private space (9),
     * folders first, in the sort asked.
     */
    private static boolean backupFiles(BoxSession session, WireReader request, WireWriter answer) {
        int sortMode = request.readInt();
        String clientId = request.readString();
        int kind = request.readInt();
        int start = Math.max(request.readInt(), 0);
        int count = Math.max(request.readInt(), 0);
        BoxServer box = session.box();
        BoxClientInfo client = box.clientInfo(clientId);
        String dir = null;
        if (client != null) {
            if (kind == ALL_FILE_BACKUP_TYPE) {
                dir = client.clientAutoBackupDir;
            } else if (kind >= 0 && kind < KIND_FOLDERS.length) {
                dir = client.clientAutoBackupDir + KIND_FOLDERS[kind];
            } else if (kind == OTHERS_BACKUP_TYPE) {
                dir = client.clientAutoBackupDir + "/Others";
            } else if (kind == PRIVATE_SPACE_TYPE) {
                dir = client.privateFileDir;
            }
        }
        File folder = dir == null ? null : box.resolve(dir);
        if (folder == null) {
            answer.writeInt(1).writeInt(0);
            return true;
        }
        File[] children = folder.listFiles();
        List<File> entries = children == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(children));
        entries.sort(Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(order(sortMode)));
        List<File> page = entries.subList(Math.min(start, entries.size()), Math.min(start + count, entries.size()));
        answer.writeInt(0).writeInt(page.size());
        for (File file : page) {
            answer.writeFileInfo(BoxFileInfo.of(box, file));
        }
        return true;
    }

    private static Comparator<File> order(int sortMode) {
        Comparator<File> byName = Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
        switch (sortMode) {
        case SORT_MODE_LAST_EDIT_TIME:
            return Comparator.comparingLong(File::lastModified).reversed().thenComparing(byName);
        case SORT_MODE_TYPE:
            return Comparator.comparingInt((File file) -> BoxFileInfo.typeOf(file.getName())).thenComparing(byName);
        case SORT_MODE_SIZE:
            return Comparator.comparingLong(File::length).thenComparing(byName);
        default:
            return byName;
        }
    }
}
