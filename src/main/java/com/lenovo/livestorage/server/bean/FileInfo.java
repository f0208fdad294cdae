/*
 * Describes one stored file and passes it between processes as a Parcelable. The record holds a
 * type code, names, size, owning client id, times, URLs, media details, path, hash and two further
 * int codes. writeToParcel writes all nineteen fields in a fixed order, and CREATOR reads them
 * back in that order into the full constructor. The two must always change together. String fields
 * start as empty strings, but the constructors and the reader store whatever they are given, so
 * null can still appear.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {

    /**
     * Codes for fileType. Nothing in this class checks fileType against them.
     */
    public static final int PICTRUE_TYPE = 0;
    public static final int MUSIC_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int DOCUMENT_TYPE = 3;
    public static final int FILE_INSTALLATION_PACKAGE_TYPE = 4;
    public static final int CONTACTS_TYPE = 5;
    public static final int OTHER_TYPE = 6;
    public static final int FOLDER_TYPE = 7;

    public static final String KEY_MUSIC_DATA = "MusicData";

    public int id;
    public int fileType;
    /**
     * The empty-string defaults hold only after the no-argument constructor, or for fields that a
     * shorter constructor does not set. readString returns null when null was written.
     */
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

    public FileInfo() {
    }

    /**
     * The full constructor. createFromParcel calls it with every field in parcel order.
     */
    public FileInfo(int id, int fileType, String fileName, String fileDisplayName, long size, String clientId,
                    long createTime, long uploadTime, String fileUrl, String thumbnailUrl, long duration, String album,
                    String artist, String filePath, String frame, String fileMD5, int fileSpecialType, int fileScenes, long fileOperateTime) {
        super();
        this.id = id;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileDisplayName = fileDisplayName;
        this.size = size;
        this.clientId = clientId;
        this.createTime = createTime;
        this.uploadTime = uploadTime;
        this.fileUrl = fileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.filePath = filePath;
        this.frame = frame;
        this.fileMD5 = fileMD5;
        this.fileSpecialType = fileSpecialType;
        this.fileScenes = fileScenes;
        this.fileOperateTime = fileOperateTime;
    }

    /**
     * Leaves id, fileSpecialType, fileScenes and fileOperateTime at 0, and fileDisplayName, frame
     * and fileMD5 at "".
     */
    public FileInfo(int fileType, String fileName, long size, String clientId,
                    long createTime, long uploadTime, String fileUrl, String thumbnailUrl,
                    long duration, String album, String artist, String filePath) {
        super();
        this.fileType = fileType;
        this.fileName = fileName;
        this.size = size;
        this.clientId = clientId;
        this.createTime = createTime;
        this.uploadTime = uploadTime;
        this.fileUrl = fileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.filePath = filePath;
    }

    /**
     * The same as the previous constructor, but it also sets frame.
     */
    public FileInfo(int fileType, String fileName, long size, String clientId,
                    long createTime, long uploadTime, String fileUrl, String thumbnailUrl, long duration,
                    String album, String artist, String filePath, String frame) {
        super();
        this.fileType = fileType;
        this.fileName = fileName;
        this.size = size;
        this.clientId = clientId;
        this.createTime = createTime;
        this.uploadTime = uploadTime;
        this.fileUrl = fileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.filePath = filePath;
        this.frame = frame;
    }

    @Override
    public String toString() {
        return "FileInfo [id=" + id + ",fileType=" + fileType + ", fileName=" + fileName + ", size=" + size
                + ", clientId="
                + clientId + ", createTime=" + createTime + ", uploadTime=" + uploadTime
                + ", fileUrl=" + fileUrl
                + ", thumbnailUrl=" + thumbnailUrl + ", duration=" + duration + ", album=" + album + ", artist="
                + artist
                + ", filePath=" + filePath + ", frame=" + frame + ", fileMD5=" + fileMD5
                + ", fileSpecialType = " + fileSpecialType + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout mixes ints, longs and strings. If createFromParcel reads a long where an int
        // was written, every later value shifts, so each read there must match the type and
        // position of the write here.
        dest.writeInt(id);
        dest.writeInt(fileType);
        dest.writeString(fileName);
        dest.writeString(fileDisplayName);
        dest.writeLong(size);
        dest.writeString(clientId);
        dest.writeLong(createTime);
        dest.writeLong(uploadTime);
        dest.writeString(fileUrl);
        dest.writeString(thumbnailUrl);
        dest.writeLong(duration);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(filePath);
        dest.writeString(frame);
        dest.writeString(fileMD5);
        dest.writeInt(fileSpecialType);
        dest.writeInt(fileScenes);
        dest.writeLong(fileOperateTime);
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }

        @Override
        public FileInfo createFromParcel(Parcel source) {
            // Each value goes into a local in write order before the constructor call. One read
            // out of place corrupts every field after it.
            int id = source.readInt();
            int fileType = source.readInt();
            String fileName = source.readString();
            String fileDisplayName = source.readString();
            long size = source.readLong();
            String clientId = source.readString();
            long createTime = source.readLong();
            long uploadTime = source.readLong();
            String fileUrl = source.readString();
            String thumbnailUrl = source.readString();
            long duration = source.readLong();
            String album = source.readString();
            String artist = source.readString();
            String filePath = source.readString();
            String frame = source.readString();
            String fileMD5 = source.readString();
            int fileSpecialType = source.readInt();
            int fileScenes = source.readInt();
            long fileOperateTime = source.readLong();

            // Passes the locals in the full constructor's order, which matches the parcel order.
            return new FileInfo(id, fileType, fileName, fileDisplayName, size, clientId, createTime, uploadTime, fileUrl, thumbnailUrl, duration, album,
                    artist, filePath, frame, fileMD5, fileSpecialType, fileScenes, fileOperateTime);
        }
    };
}
