package boxserver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The box's answers for the app's uploads: an upload task per batch of files, each file of a task
 * accepted for the file port (a token that BoxHttp's /Upload takes, registered at the file's box
 * path), a name already taken answered with a free name for the app to offer, and files not sent
 * yet taken back. When an upload lands, the other logged-in clients are told of the new file
 * (ClientBackupInfoChangeNotify), as they are of the files they don't have yet.
 */
public class UploadHandlers {

    public static final int CREATE_BACKUP_TASK = 0x700B;
    public static final int ADD_UPLOAD_FILE_LIST = 0x700C;
    public static final int REMOVE_UPLOAD_TASK = 0x7013;
    public static final int CLIENT_BACKUP_INFO_CHANGE_NOTIFY = 0x9001;

    /** The app's UploadFileInfo status values. */
    static final int STATUS_NORMAL = 1;
    static final int STATUS_CONFLICT = 2;
    /** The notify's change types. */
    static final int CHANGE_CREATE = 1;
    static final int CHANGE_CHANGE = 3;
    /** RemoveUploadTaskRequest's task id for "whichever task holds the token". */
    static final String ANY_TASK = "-1";

    /** An accepted file that has not arrived yet. */
    private static final class Pending {
        final String boxPath;
        final boolean replaces;

        Pending(String boxPath, boolean replaces) {
            this.boxPath = boxPath;
            this.replaces = replaces;
        }
    }

    private static final class Task {
        final String clientId;
        final Map<String, Pending> pending = new LinkedHashMap<>();

        Task(String clientId) {
            this.clientId = clientId;
        }
    }

    private final BoxServer box;
    private final Map<String, Task> tasks = new HashMap<>();
    private int lastTaskId;

    private UploadHandlers(BoxServer box) {
        this.box = box;
    }

    static void register(BoxServer box) {
        UploadHandlers uploads = new UploadHandlers(box);
        box.register(CREATE_BACKUP_TASK, uploads::createTask);
        box.register(ADD_UPLOAD_FILE_LIST, uploads::addFiles);
        box.register(REMOVE_UPLOAD_TASK, uploads::removeFiles);
    }

    /** Request: int type (1 automatic backup, 2 other). Answer: int result, string task id. */
    private synchronized boolean createTask(BoxSession session, WireReader request, WireWriter answer) {
        int type = request.readInt();
        if (type != 1 && type != 2) {
            answer.writeInt(1).writeString("");
            return true;
        }
        String taskId = String.valueOf(++lastTaskId);
        tasks.put(taskId, new Task(session.getClientId()));
        answer.writeInt(0).writeString(taskId);
        return true;
    }

    /**
     * Request: string task id, int cover (1: replace a file of the same name), int n, n FileInfo
     * (filePath: the box path the file goes to). Answer: int result, int n, n UploadFileInfo: for
     * a free path (or cover) status 1 with the token and file id the upload carries; for a path
     * taken (by a file or an upload not yet arrived) status 2 with a free name, "name(k).ext".
     * A task that isn't the client's, or a path outside the box or at a folder, fails the request.
     */
    private synchronized boolean addFiles(BoxSession session, WireReader request, WireWriter answer) {
        String taskId = request.readString();
        boolean cover = request.readInt() == 1;
        BoxFileInfo[] files = new BoxFileInfo[Math.max(request.readInt(), 0)];
        File[] targets = new File[files.length];
        Task task = tasks.get(taskId);
        boolean valid = task != null && task.clientId.equals(session.getClientId());
        for (int i = 0; i < files.length; i++) {
            files[i] = request.readFileInfo();
            targets[i] = box.resolve(files[i].filePath);
            if (targets[i] == null || targets[i].equals(box.getRoot()) || targets[i].isDirectory()) {
                valid = false;
            }
        }
        if (!valid) {
            answer.writeInt(1).writeInt(0);
            return true;
        }
        box.getHttp().setUploadListener(this::uploaded);
        answer.writeInt(0).writeInt(files.length);
        for (int i = 0; i < files.length; i++) {
            String boxPath = box.toBoxPath(targets[i]);
            boolean taken = targets[i].exists() || isPending(boxPath);
            if (taken && !cover) {
                answer.writeUploadFileInfo(files[i].fileName, freeName(targets[i]), STATUS_CONFLICT, "", "");
            } else {
                String token = UUID.randomUUID().toString();
                task.pending.put(token, new Pending(boxPath, taken));
                box.getHttp().registerUpload(token, boxPath);
                answer.writeUploadFileInfo(files[i].fileName, targets[i].getName(), STATUS_NORMAL, token,
                        String.valueOf(box.fileId(boxPath)));
            }
        }
        return true;
    }

    /**
     * Request: string task id ("-1": any of the client's tasks), int n, n tokens. Answer: int
     * result. The files of those tokens that haven't arrived are no longer taken.
     */
    private synchronized boolean removeFiles(BoxSession session, WireReader request, WireWriter answer) {
        String taskId = request.readString();
        String[] tokens = request.readStrings();
        Task named = tasks.get(taskId);
        if (!ANY_TASK.equals(taskId) && (named == null || !named.clientId.equals(session.getClientId()))) {
            answer.writeInt(1);
            return true;
        }
        for (String token : tokens) {
            for (Task task : tasks.values()) {
                if ((task == named || ANY_TASK.equals(taskId) && task.clientId.equals(session.getClientId()))
                        && task.pending.remove(token) != null) {
                    box.getHttp().cancelUpload(token);
                }
            }
        }
        answer.writeInt(0);
        return true;
    }

    private boolean isPending(String boxPath) {
        for (Task task : tasks.values()) {
            for (Pending pending : task.pending.values()) {
                if (pending.boxPath.equals(boxPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "name(k).ext" with the smallest k from 1 whose path is neither a file nor pending. */
    private String freeName(File target) {
        return FileHandlers.freeName(target.getParentFile(), target.getName(),
                candidate -> isPending(box.toBoxPath(candidate))).getName();
    }

    /**
     * An upload landed: the token is used up, and every logged-in client but the uploader gets
     * the notify: int change bits (1 picture, 2 music, 4 video, 8 document), int change type,
     * FileInfo.
     */
    private void uploaded(String token, File file) {
        String uploader = null;
        boolean replaced = false;
        synchronized (this) {
            for (Task task : tasks.values()) {
                Pending pending = task.pending.remove(token);
                if (pending != null) {
                    uploader = task.clientId;
                    replaced = pending.replaces;
                }
            }
        }
        BoxFileInfo info = BoxFileInfo.of(box, file);
        int changeBits = info.fileType <= BoxFileInfo.DOCUMENT_TYPE ? 1 << info.fileType : 0;
        WireWriter notify = new WireWriter().writeInt(changeBits).writeInt(replaced ? CHANGE_CHANGE : CHANGE_CREATE)
                .writeFileInfo(info);
        for (BoxSession session : box.getSessions()) {
            if (session.isLoggedIn() && !session.getClientId().equals(uploader)) {
                try {
                    session.pushNotify(CLIENT_BACKUP_INFO_CHANGE_NOTIFY, notify);
                } catch (IOException e) {
                    session.close();
                }
            }
        }
    }
}
