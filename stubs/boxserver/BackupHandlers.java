package boxserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The box's answers for the phone's backup (BackupManager) and for showing a client's backup
 * (BackupMessageFragment): a backup task, the upload registration of the task's files, and the
 * listing of a client's backup folder by kind. A stored upload is told to the logged-in apps
 * with ClientBackupInfoChangeNotify.
 */
public class BackupHandlers {

    public static final int CREATE_BACKUP_TASK = 0x700B;
    public static final int ADD_UPLOAD_FILE_LIST = 0x700C;
    public static final int GET_SERVER_BACKUP_FILE_ON_DIR = 0x700E;
    public static final int CLIENT_BACKUP_INFO_CHANGE_NOTIFY = 0x9001;

    /** ClientBackupInfoChangeNotify's change type of a new file. */
    private static final int CHANGE_TYPE_CREATE = 0x01;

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
        // request: int type (auto 1, other 2); answer: int result, a new task id
        box.register(CREATE_BACKUP_TASK, (session, request, answer) -> {
            int type = request.readInt();
            answer.writeInt(type == 1 || type == 2 ? 0 : 1).writeString(UUID.randomUUID().toString());
            return true;
        });
        box.register(ADD_UPLOAD_FILE_LIST, BackupHandlers::addUploadFiles);
        box.register(GET_SERVER_BACKUP_FILE_ON_DIR, BackupHandlers::backupFiles);
    }

    /**
     * Request: task id, int cover, int n, n FileInfo whose filePath is where the file goes on the
     * box. Answer: int result, n UploadFileInfo (name, name, status 1, token, file id), one per file
     * in order; each token is registered with the file port for its path. Only overwriting (cover 1)
     * is answered, as the backup asks.
     */
    private static boolean addUploadFiles(BoxSession session, WireReader request, WireWriter answer) {
        request.readString();
        int cover = request.readInt();
        int count = request.readInt();
        BoxServer box = session.box();
        List<BoxFileInfo> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BoxFileInfo info = request.readFileInfo();
            if (box.resolve(info.filePath) == null) {
                answer.writeInt(1).writeInt(0);
                return true;
            }
            files.add(info);
        }
        if (cover != 1) {
            answer.writeInt(1).writeInt(0);
            return true;
        }
        box.getHttp().setUploadListener((token, file) -> pushCreated(box, file));
        answer.writeInt(0).writeInt(files.size());
        for (BoxFileInfo info : files) {
            String token = UUID.randomUUID().toString();
            box.getHttp().registerUpload(token, info.filePath);
            answer.writeUploadFileInfo(info.fileName, info.fileName, 1, token, String.valueOf(box.fileId(info.filePath)));
        }
        return true;
    }

    /** Tells the logged-in apps of a file stored on the box: its kind's bit, CREATE, its FileInfo. */
    private static void pushCreated(BoxServer box, File file) {
        BoxFileInfo info = BoxFileInfo.of(box, file);
        int changeBits = info.fileType <= BoxFileInfo.DOCUMENT_TYPE ? 1 << info.fileType : 0;
        box.pushNotify(CLIENT_BACKUP_INFO_CHANGE_NOTIFY,
                new WireWriter().writeInt(changeBits).writeInt(CHANGE_TYPE_CREATE).writeFileInfo(info));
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
