package com.lenovo.livestorage.aidl;

import com.lenovo.livestorage.server.bean.FileInfo;

/**
 * The binder interface between MusicServiceManager and MusicService. The committed
 * src/main/java/com/lenovo/livestorage/aidl/MusicConnect.java is aidl's output for this file
 * (aidl --lang=java -Isrc/main/aidl -o src/main/java this file).
 */
interface MusicConnect {
    void refreshMusicList(int position, in List<FileInfo> musicFileList);
    List<FileInfo> getFileList();
    void play(int position);
    void pause();
    void rePlay();
    void stop();
    void playNext();
    void playPre();
    void seekTo(int rate);
    long getCurPosition();
    long getDuration();
    int getPlayState();
    int getPlayMode();
    int getPlayIndex();
    void setPlayMode(int playMode);
    FileInfo getCurFileInfo();
    void remove(in FileInfo fileInfo);
}
