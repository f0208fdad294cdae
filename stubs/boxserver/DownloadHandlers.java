package boxserver;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The box's answers for the app's downloads: a page of what a folder holds, which the app asks
 * for when the user downloads a folder (it then downloads each file and asks again for each
 * subfolder, page after page until a page comes back empty).
 */
public class DownloadHandlers {

    public static final int GET_SPECIFIED_DIR_ALL_FILE = 0x7012;

    static void register(BoxServer box) {
        box.register(GET_SPECIFIED_DIR_ALL_FILE, DownloadHandlers::dirAllFiles);
    }

    /**
     * Request: string dir, int start, int count. Answer: int result (0, or 1 for a folder the box
     * doesn't have), int n, n FileInfo: the files and folders in the folder, by name, from start.
     */
    private static boolean dirAllFiles(BoxSession session, WireReader request, WireWriter answer) {
        String dir = request.readString();
        int start = Math.max(request.readInt(), 0);
        int count = Math.max(request.readInt(), 0);
        BoxServer box = session.box();
        File folder = box.resolve(dir);
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            answer.writeInt(1).writeInt(0);
            return true;
        }
        Arrays.sort(children, Comparator.comparing(File::getName));
        int end = (int) Math.min((long) start + count, children.length);
        answer.writeInt(0).writeInt(Math.max(end - start, 0));
        for (int i = start; i < end; i++) {
            answer.writeFileInfo(BoxFileInfo.of(box, children[i]));
        }
        return true;
    }
}
