package boxserver;

import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The fields of the app's FileInfo, for WireWriter.writeFileInfo and WireReader.readFileInfo. */
public class BoxFileInfo {

    /** The app's FileInfo type values. */
    public static final int PICTURE_TYPE = 0;
    public static final int MUSIC_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int DOCUMENT_TYPE = 3;
    public static final int INSTALLATION_PACKAGE_TYPE = 4;
    public static final int CONTACTS_TYPE = 5;
    public static final int OTHER_TYPE = 6;
    public static final int FOLDER_TYPE = 7;

    public int id;
    public int fileType;
    public String fileName = "";
    public String fileDisplayName = "";
    public long size;
    public String clientId = "";
    public long createTime;
    public long uploadTime;
    public String fileUrl = "";
    public String thumbnailUrl = "";
    public long duration;
    public String album = "";
    public String artist = "";
    public String filePath = "";
    public String frame = "";
    public String fileMD5 = "";
    public int fileSpecialType;
    public int fileScenes;
    public long fileOperateTime;

    /**
     * The record of a file or folder under the box's root: its box path, a stable id, the type
     * from its name, size (of a folder: the files it holds) and times from the disk, the client
     * whose backup folder holds it, a picture's scenes and its "WxH" frame.
     * fileUrl is the box path; thumbnailUrl too for pictures and videos.
     */
    public static BoxFileInfo of(BoxServer box, File file) {
        BoxFileInfo info = new BoxFileInfo();
        info.filePath = box.toBoxPath(file);
        info.id = box.fileId(info.filePath);
        info.fileType = file.isDirectory() ? FOLDER_TYPE : typeOf(file.getName());
        info.fileName = file.getName();
        info.fileDisplayName = file.getName();
        info.size = file.isDirectory() ? FileHandlers.files(file).size() : file.length();
        info.clientId = box.ownerClientId(info.filePath);
        info.createTime = file.lastModified();
        info.uploadTime = file.lastModified();
        info.fileOperateTime = file.lastModified();
        info.fileScenes = box.pictureScene(info.filePath);
        info.fileUrl = info.filePath;
        if (info.fileType == PICTURE_TYPE || info.fileType == VIDEO_TYPE) {
            info.thumbnailUrl = info.filePath;
        }
        if (info.fileType == PICTURE_TYPE) {
            info.frame = frameOf(file);
        }
        return info;
    }

    /** A picture's width and height as "WxH", read from its header; "" where it can't be read. */
    static String frameOf(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                return "";
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                return reader.getWidth(0) + "x" + reader.getHeight(0);
            } finally {
                reader.dispose();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static int typeOf(String name) {
        switch (FileHandlers.extension(name)) {
        case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
            return PICTURE_TYPE;
        case "mp3": case "wav": case "aac": case "flac": case "ogg": case "m4a": case "wma": case "amr":
            return MUSIC_TYPE;
        case "mp4": case "3gp": case "mkv": case "avi": case "mov": case "wmv": case "flv": case "rmvb": case "ts": case "webm":
            return VIDEO_TYPE;
        case "txt": case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx": case "pdf":
            return DOCUMENT_TYPE;
        case "apk":
            return INSTALLATION_PACKAGE_TYPE;
        case "vcf":
            return CONTACTS_TYPE;
        default:
            return OTHER_TYPE;
        }
    }
}
