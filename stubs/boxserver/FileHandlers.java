package boxserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The box's answers for browsing and changing its folder: folder listings (the top level, a
 * folder, a client's backup), folder and file details, the files of a kind by group (date,
 * folder, device, album, singer) with the picture scenes, and create folder, rename, delete,
 * copy and move, each done on the folder itself.
 */
public class FileHandlers {

    public static final int GET_SERVER_FILE_ON_CATEGORY = 0x7003;
    public static final int GET_SERVER_FILE_ON_DIR = 0x7004;
    public static final int COPY_OR_MOVE_FILES = 0x7005;
    public static final int DELETE_FILES = 0x7006;
    public static final int RENAME_FILE = 0x7007;
    public static final int GET_GROUP_INFO = 0x7008;
    public static final int NEW_CREATE_DIR = 0x700D;
    public static final int GET_SERVER_BACKUP_FILE_ON_DIR = 0x700E;
    public static final int GET_SERVER_SHARE_FILE_ON_DIR = 0x700F;
    public static final int GET_SPECIFIED_DIR_DETAILED = 0x7016;
    public static final int GET_FILE_COUNT_IN_GROUP = 0x701B;
    public static final int GET_SPECIFIED_FILE_DETAILED = 0x701D;
    public static final int GET_PICTURE_SCENE = 0x7028;
    public static final int SET_PICTURE_SCENE = 0x7029;
    public static final int GET_DELETE_FILE_ID = 0x7030;

    /** Results: done; refused (no such file, the name is taken, a fixed folder, a path that leaves the folder). */
    public static final int OK = 0;
    public static final int REFUSED = 1;
    /** No room on the box's disk for a copy. */
    public static final int NO_SPACE = -10;
    /** A name longer than the disk allows. */
    public static final int NAME_TOO_LONG = -13;

    /** The app's name for the box's top level. */
    public static final String ROOT = "ROOT";
    private static final int MAX_NAME_BYTES = 255;

    /** The app's sort modes of a folder listing. */
    private static final int SORT_NAME = 0;
    private static final int SORT_TIME = 1;
    private static final int SORT_TYPE = 3;
    private static final int SORT_SIZE = 4;

    /** The app's group types of a category: groups, and orders with all files in one group "0". */
    private static final int GROUP_DEVICE = 1;
    private static final int GROUP_DATE = 2;
    private static final int GROUP_FOLDER = 4;
    private static final int GROUP_ALBUM = 5;
    private static final int GROUP_SINGER = 6;
    private static final int ORDER_TYPE = 7;
    private static final int ORDER_NAME = 8;
    private static final int ORDER_SIZE = 9;
    private static final String ALL_IN_ONE_GROUP = "0";

    /** The backup folders of a client by the app's backup search type. */
    private static final Map<Integer, String> BACKUP_FOLDERS = Map.of(0, "/Pictures", 1, "/Music", 2, "/Videos",
            3, "/Documents", 7, "/Others");
    private static final int BACKUP_ALL = 6;
    private static final int BACKUP_PRIVATE = 9;

    /** A file id the box deleted and when. */
    private static final class Deleted {
        final long time;
        final int id;

        Deleted(long time, int id) {
            this.time = time;
            this.id = id;
        }
    }

    static void register(BoxServer box) {
        List<Deleted> deleted = new ArrayList<>();
        box.register(GET_SERVER_FILE_ON_DIR, (session, request, answer) -> listing(session.box(), request, answer, false));
        box.register(GET_SERVER_SHARE_FILE_ON_DIR, (session, request, answer) -> listing(session.box(), request, answer, true));
        box.register(GET_SERVER_BACKUP_FILE_ON_DIR, FileHandlers::backupListing);
        // request: dir; answer: result, files and folders at any depth, their bytes, the folder
        box.register(GET_SPECIFIED_DIR_DETAILED, (session, request, answer) -> {
            BoxServer server = session.box();
            File dir = server.resolve(request.readString());
            if (dir == null || !dir.isDirectory()) {
                answer.writeInt(REFUSED).writeInt(0).writeInt(0).writeLong(0).writeFileInfo(new BoxFileInfo());
                return true;
            }
            long[] countsAndSize = new long[3];
            measure(dir, countsAndSize);
            answer.writeInt(OK).writeInt((int) countsAndSize[0]).writeInt((int) countsAndSize[1]).writeLong(countsAndSize[2])
                    .writeFileInfo(BoxFileInfo.of(server, dir));
            return true;
        });
        // request: path; answer: result (1: no such file) and, when found, the file
        box.register(GET_SPECIFIED_FILE_DETAILED, (session, request, answer) -> {
            File file = session.box().resolve(request.readString());
            if (file == null || !file.exists()) {
                answer.writeInt(REFUSED);
            } else {
                answer.writeInt(OK).writeFileInfo(BoxFileInfo.of(session.box(), file));
            }
            return true;
        });
        box.register(GET_GROUP_INFO, FileHandlers::groups);
        box.register(GET_SERVER_FILE_ON_CATEGORY, FileHandlers::categoryFiles);
        // request: group id, scene mask; answer: result, the files of the group showing the scenes
        box.register(GET_FILE_COUNT_IN_GROUP, (session, request, answer) -> {
            String groupId = request.readString();
            int scene = request.readInt();
            List<File> files = groupFiles(session.box(), groupId, -1, "-1", scene);
            answer.writeInt(files == null ? REFUSED : OK).writeInt(files == null ? 0 : files.size());
            return true;
        });
        box.register(NEW_CREATE_DIR, FileHandlers::createDir);
        box.register(RENAME_FILE, FileHandlers::rename);
        box.register(DELETE_FILES, (session, request, answer) -> {
            answer.writeInt(delete(session.box(), request.readStrings(), deleted));
            return true;
        });
        box.register(COPY_OR_MOVE_FILES, (session, request, answer) -> {
            int operation = request.readInt();
            String[] paths = request.readStrings();
            answer.writeInt(copyOrMove(session.box(), operation, paths, request.readString()));
            return true;
        });
        // request: time, start, count; answer: result, n, the ids of the files deleted after the time
        box.register(GET_DELETE_FILE_ID, (session, request, answer) -> {
            long time = request.readLong();
            int start = Math.max(request.readInt(), 0);
            int count = Math.max(request.readInt(), 0);
            List<Integer> ids = new ArrayList<>();
            synchronized (deleted) {
                for (Deleted entry : deleted) {
                    if (entry.time > time) {
                        ids.add(entry.id);
                    }
                }
            }
            List<Integer> page = ids.subList(Math.min(start, ids.size()), Math.min(start + count, ids.size()));
            answer.writeInt(OK).writeInt(page.size());
            for (int id : page) {
                answer.writeInt(id);
            }
            return true;
        });
        // request: file id; answer: result, the picture's scene mask
        box.register(GET_PICTURE_SCENE, (session, request, answer) -> {
            String path = pathOfId(session.box(), request.readString());
            answer.writeInt(path == null ? REFUSED : OK).writeInt(path == null ? 0 : session.box().pictureScene(path));
            return true;
        });
        // request: file id, scene mask; answer: result
        box.register(SET_PICTURE_SCENE, (session, request, answer) -> {
            BoxServer server = session.box();
            String path = pathOfId(server, request.readString());
            int scene = request.readInt();
            File file = path == null ? null : server.resolve(path);
            if (file == null || !file.isFile() || BoxFileInfo.typeOf(file.getName()) != BoxFileInfo.PICTURE_TYPE) {
                answer.writeInt(REFUSED);
            } else {
                server.setPictureScene(path, scene);
                answer.writeInt(OK);
            }
            return true;
        });
    }

    /**
     * Request: sort mode, dir ("ROOT": the box's top level, the backup folder first), start,
     * count. Answer: result, n, n FileInfo, folders before files.
     */
    private static boolean listing(BoxServer box, WireReader request, WireWriter answer, boolean share) {
        int sortMode = request.readInt();
        String path = request.readString();
        int start = request.readInt();
        int count = request.readInt();
        File dir = share && ROOT.equals(path) ? box.getRoot() : box.resolve(path);
        if (dir == null || !dir.isDirectory()) {
            answer.writeInt(REFUSED).writeInt(0);
            return true;
        }
        List<File> entries = sorted(children(dir), sortMode);
        if (dir.equals(box.getRoot())) {
            File backup = box.resolve(BoxServer.AUTO_BACKUP_DIR);
            entries.remove(backup);
            entries.add(0, backup);
        }
        writePage(box, answer, entries, start, count);
        return true;
    }

    /**
     * Request: sort mode, client id, search type (6: the client's backup folder, 0/1/2/3/7 its
     * Pictures, Music, Videos, Documents, Others folder, 9 its private space, once this connection
     * opened it with its password), start, count.
     * Answer as a folder listing.
     */
    private static boolean backupListing(BoxSession session, WireReader request, WireWriter answer) {
        BoxServer box = session.box();
        int sortMode = request.readInt();
        BoxClientInfo client = box.clientInfo(request.readString());
        int type = request.readInt();
        int start = request.readInt();
        int count = request.readInt();
        String path = client == null ? null
                : type == BACKUP_ALL ? client.clientAutoBackupDir
                : type == BACKUP_PRIVATE ? (ClientHandlers.isOpen(session, client.id) ? client.privateFileDir : null)
                : BACKUP_FOLDERS.containsKey(type) ? client.clientAutoBackupDir + BACKUP_FOLDERS.get(type) : null;
        File dir = path == null ? null : box.resolve(path);
        if (dir == null) {
            answer.writeInt(REFUSED).writeInt(0);
            return true;
        }
        writePage(box, answer, dir.isDirectory() ? sorted(children(dir), sortMode) : new ArrayList<>(), start, count);
        return true;
    }

    /**
     * Request: file type, group type, client id ("-1": all), scene mask (pictures; 0 or -1: all).
     * Answer: result, n GroupInfo (id, name, file count), the box's time. Pictures by date group
     * by day in the current month and by month before; groups by device are named by the client
     * (the box's own files by its UUID), by folder by the folder's path, by album "album|singer",
     * by singer the singer. Other orders give one group "0" of all the files.
     */
    private static boolean groups(BoxSession session, WireReader request, WireWriter answer) {
        BoxServer box = session.box();
        int fileType = request.readInt();
        int groupType = request.readInt();
        String clientId = request.readString();
        int scene = request.readInt();
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, List<File>> groups = group(box, fileType, groupType, clientId, scene, names);
        answer.writeInt(OK).writeInt(groups.size());
        for (Map.Entry<String, List<File>> group : groups.entrySet()) {
            answer.writeGroupInfo(group.getKey(), names.get(group.getKey()), group.getValue().size());
        }
        answer.writeLong(System.currentTimeMillis());
        return true;
    }

    /**
     * Request: file type, sort mode (the group type), start, count, client id, group id, scene
     * mask. Answer: result, n FileInfo of the group.
     */
    private static boolean categoryFiles(BoxSession session, WireReader request, WireWriter answer) {
        BoxServer box = session.box();
        int fileType = request.readInt();
        request.readInt();
        int start = request.readInt();
        int count = request.readInt();
        String clientId = request.readString();
        String groupId = request.readString();
        int scene = request.readInt();
        List<File> files = groupFiles(box, groupId, fileType, clientId, scene);
        if (files == null) {
            answer.writeInt(REFUSED).writeInt(0);
            return true;
        }
        writePage(box, answer, files, start, count);
        return true;
    }

    /**
     * The files of a group id as groups() gives it ("type:groupType:key", or "0" for all the
     * files of fileType in one group); null for an id groups() never gives.
     */
    private static List<File> groupFiles(BoxServer box, String groupId, int fileType, String clientId, int scene) {
        int groupType = ORDER_NAME;
        if (!ALL_IN_ONE_GROUP.equals(groupId)) {
            String[] parts = groupId.split(":", 3);
            if (parts.length < 3) {
                return null;
            }
            try {
                fileType = Integer.parseInt(parts[0]);
                groupType = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (fileType < 0) {
            fileType = BoxFileInfo.PICTURE_TYPE;
        }
        List<File> files = group(box, fileType, groupType, clientId, scene, new LinkedHashMap<>()).get(groupId);
        return files == null ? new ArrayList<>() : files;
    }

    /** The files of the kind in their groups, in the order the app shows them; names gets each group's name. */
    private static Map<String, List<File>> group(BoxServer box, int fileType, int groupType, String clientId,
            int scene, Map<String, String> names) {
        List<File> kind = new ArrayList<>();
        for (File file : files(box.getRoot())) {
            String path = box.toBoxPath(file);
            if (BoxFileInfo.typeOf(file.getName()) == fileType
                    && ("-1".equals(clientId) || clientId.equals(box.ownerClientId(path)))
                    && (fileType != BoxFileInfo.PICTURE_TYPE || scene == 0 || scene == -1
                            || (box.pictureScene(path) & scene) != 0)) {
                kind.add(file);
            }
        }
        Comparator<File> newestFirst = Comparator.comparingLong(File::lastModified).reversed();
        Comparator<File> byName = Comparator.comparing(file -> file.getName().toLowerCase(Locale.ROOT));
        Map<String, List<File>> groups = new LinkedHashMap<>();
        boolean grouped = groupType == GROUP_DEVICE || groupType == GROUP_FOLDER || groupType == GROUP_ALBUM
                || groupType == GROUP_SINGER || (groupType == GROUP_DATE && fileType == BoxFileInfo.PICTURE_TYPE);
        if (!grouped) {
            kind.sort(groupType == GROUP_DATE ? newestFirst
                    : groupType == ORDER_SIZE ? Comparator.comparingLong(File::length).reversed().thenComparing(byName)
                    : groupType == ORDER_TYPE ? Comparator.comparing((File file) -> extension(file.getName())).thenComparing(byName)
                    : byName);
            if (!kind.isEmpty()) {
                groups.put(ALL_IN_ONE_GROUP, kind);
                names.put(ALL_IN_ONE_GROUP, "");
            }
            return groups;
        }
        kind.sort(groupType == GROUP_DATE ? newestFirst : byName);
        Map<String, String> keyNames = new TreeMap<>();
        Map<String, List<File>> byKey = new LinkedHashMap<>();
        long monthStart = monthStart(System.currentTimeMillis());
        for (File file : kind) {
            String path = box.toBoxPath(file);
            String key;
            String name;
            switch (groupType) {
            case GROUP_DATE:
                long stamp = file.lastModified() >= monthStart ? dayStart(file.lastModified()) : monthStart(file.lastModified());
                // newest first: the key sorts by the negated stamp
                key = String.format(Locale.ROOT, "%020d", Long.MAX_VALUE - stamp);
                name = String.valueOf(stamp);
                break;
            case GROUP_DEVICE:
                String owner = box.ownerClientId(path);
                BoxClientInfo client = owner.isEmpty() ? null : box.clientInfo(owner);
                name = client == null ? box.getUuid() : client.clientName;
                key = owner;
                break;
            case GROUP_FOLDER:
                name = box.toBoxPath(file.getParentFile());
                key = name;
                break;
            default:
                // the stand-in reads no tags: album and singer are unknown
                name = groupType == GROUP_ALBUM ? "|" : "";
                key = name;
                break;
            }
            keyNames.put(key, name);
            byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(file);
        }
        for (Map.Entry<String, String> entry : keyNames.entrySet()) {
            String id = fileType + ":" + groupType + ":" + entry.getKey();
            groups.put(id, byKey.get(entry.getKey()));
            names.put(id, entry.getValue());
        }
        return groups;
    }

    /**
     * Request: name, target dir, whether to take another name when it is taken (1). Answer:
     * result, the path asked, the path made.
     */
    private static boolean createDir(BoxSession session, WireReader request, WireWriter answer) {
        BoxServer box = session.box();
        String name = request.readString();
        String targetPath = request.readString();
        boolean takeOtherName = request.readInt() == 1;
        File target = box.resolve(targetPath);
        int result = checkName(name);
        File dir = null;
        if (result == OK && (target == null || !target.isDirectory() || target.equals(box.getRoot()))) {
            result = REFUSED;
        }
        if (result == OK) {
            dir = new File(target, name);
            if (dir.exists()) {
                dir = takeOtherName ? freeName(target, name, file -> false) : null;
            }
            result = dir != null && dir.mkdir() ? OK : REFUSED;
        }
        String asked = target == null ? "" : box.toBoxPath(new File(target, name));
        answer.writeInt(result).writeString(asked).writeString(result == OK ? box.toBoxPath(dir) : "");
        return true;
    }

    /** Request: path, new name (in the same folder). Answer: result. */
    private static boolean rename(BoxSession session, WireReader request, WireWriter answer) {
        BoxServer box = session.box();
        File file = box.resolve(request.readString());
        String name = request.readString();
        int result = checkName(name);
        if (result == OK) {
            File renamed = file == null ? null : new File(file.getParentFile(), name);
            result = file != null && file.exists() && !fixed(box, file) && !renamed.exists() && file.renameTo(renamed)
                    ? OK : REFUSED;
        }
        answer.writeInt(result);
        return true;
    }

    /** Deletes all the paths, folders with what they hold, or none when one of them can't be. */
    private static int delete(BoxServer box, String[] paths, List<Deleted> deleted) {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = box.resolve(path);
            if (file == null || !file.exists() || fixed(box, file)) {
                return REFUSED;
            }
            files.add(file);
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            for (File gone : filesAndFolders(file)) {
                synchronized (deleted) {
                    deleted.add(new Deleted(now, box.fileId(box.toBoxPath(gone))));
                }
            }
            if (!deleteTree(file)) {
                return REFUSED;
            }
        }
        return OK;
    }

    /**
     * Copies (operation 0) or moves the paths into the target folder, each under its name or,
     * when that is taken there, the next free "name(n)". Refused when a path or the target is
     * missing, a folder would go into itself, or a fixed folder would move; NO_SPACE when the
     * disk lacks room for the copies.
     */
    private static int copyOrMove(BoxServer box, int operation, String[] paths, String targetPath) {
        File target = box.resolve(targetPath);
        if (target == null || !target.isDirectory() || target.equals(box.getRoot())) {
            return REFUSED;
        }
        List<File> sources = new ArrayList<>();
        long bytes = 0;
        for (String path : paths) {
            File source = box.resolve(path);
            if (source == null || !source.exists() || (operation != 0 && fixed(box, source))
                    || target.toPath().startsWith(source.toPath())) {
                return REFUSED;
            }
            sources.add(source);
            long[] countsAndSize = new long[3];
            measure(source, countsAndSize);
            bytes += source.isDirectory() ? countsAndSize[2] : source.length();
        }
        if (operation == 0 && bytes >= target.getUsableSpace()) {
            return NO_SPACE;
        }
        try {
            for (File source : sources) {
                if (operation != 0 && source.getParentFile().equals(target)) {
                    continue;
                }
                File destination = new File(target, source.getName());
                if (destination.exists()) {
                    destination = freeName(target, source.getName(), file -> false);
                }
                if (operation == 0) {
                    copyTree(source, destination);
                } else {
                    Files.move(source.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE);
                }
            }
        } catch (IOException e) {
            return REFUSED;
        }
        return OK;
    }

    /** OK for a name the disk takes as one entry of a folder. */
    private static int checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..") || name.contains("/")
                || name.contains("\\")) {
            return REFUSED;
        }
        return name.getBytes(StandardCharsets.UTF_8).length > MAX_NAME_BYTES ? NAME_TOO_LONG : OK;
    }

    /** The box's top level, its backup and share folders and the clients' backup folders stay put. */
    private static boolean fixed(BoxServer box, File file) {
        String path = box.toBoxPath(file);
        if (file.equals(box.getRoot()) || file.getParentFile().equals(box.getRoot())
                && (path.equals(BoxServer.AUTO_BACKUP_DIR) || path.equals(BoxServer.SHARE_DIR))) {
            return true;
        }
        for (BoxClientInfo client : box.clientInfos()) {
            if (path.equals(client.clientAutoBackupDir)) {
                return true;
            }
        }
        return false;
    }

    /** "name(n).ext" with the lowest n from 1 whose file neither exists nor is taken otherwise. */
    static File freeName(File dir, String name, Predicate<File> taken) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int n = 1;; n++) {
            File file = new File(dir, base + "(" + n + ")" + extension);
            if (!file.exists() && !taken.test(file)) {
                return file;
            }
        }
    }

    private static void copyTree(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.mkdir()) {
                throw new IOException("can't make " + destination);
            }
            for (File child : children(source)) {
                copyTree(child, new File(destination, child.getName()));
            }
        } else {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static boolean deleteTree(File file) {
        for (File child : children(file)) {
            if (!deleteTree(child)) {
                return false;
            }
        }
        return file.delete();
    }

    /** Adds to {files, folders, bytes} what dir holds at any depth. */
    private static void measure(File dir, long[] countsAndSize) {
        for (File child : children(dir)) {
            if (child.isDirectory()) {
                countsAndSize[1]++;
                measure(child, countsAndSize);
            } else {
                countsAndSize[0]++;
                countsAndSize[2] += child.length();
            }
        }
    }

    private static String pathOfId(BoxServer box, String fileId) {
        try {
            return box.pathOfFileId(Integer.parseInt(fileId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void writePage(BoxServer box, WireWriter answer, List<File> entries, int start, int count) {
        int from = Math.min(Math.max(start, 0), entries.size());
        int to = Math.min(from + Math.max(count, 0), entries.size());
        answer.writeInt(OK).writeInt(to - from);
        for (File file : entries.subList(from, to)) {
            answer.writeFileInfo(BoxFileInfo.of(box, file));
        }
    }

    /** Folders before files, each in the sort mode's order. */
    private static List<File> sorted(List<File> entries, int sortMode) {
        Comparator<File> byName = Comparator.comparing(file -> file.getName().toLowerCase(Locale.ROOT));
        Comparator<File> order = sortMode == SORT_TIME ? Comparator.comparingLong(File::lastModified).reversed().thenComparing(byName)
                : sortMode == SORT_SIZE ? Comparator.comparingLong(File::length).reversed().thenComparing(byName)
                : sortMode == SORT_TYPE ? Comparator.comparing((File file) -> extension(file.getName())).thenComparing(byName)
                : byName;
        entries.sort(Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(order));
        return entries;
    }

    /** The name's extension in lower case, "" without one. */
    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static List<File> children(File dir) {
        File[] children = dir.listFiles();
        List<File> list = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                list.add(child);
            }
        }
        return list;
    }

    /** The files (not folders) under dir, at any depth. */
    static List<File> files(File dir) {
        List<File> list = new ArrayList<>();
        for (File child : children(dir)) {
            if (child.isDirectory()) {
                list.addAll(files(child));
            } else {
                list.add(child);
            }
        }
        return list;
    }

    /** The file itself and, for a folder, all it holds. */
    private static List<File> filesAndFolders(File file) {
        List<File> list = new ArrayList<>();
        list.add(file);
        for (File child : children(file)) {
            list.addAll(filesAndFolders(child));
        }
        return list;
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long monthStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart(time));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
