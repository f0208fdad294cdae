package com.lenovo.livestorage.music;

/**
 * 音乐播放模式
 */
public class MusicPlayMode {

    /**
     * 单曲循环
     */
    public static final int PLAYMODE_SINGLE_LOOP_PLAY = 0;

    /**
     * 列表播放
     */
    public static final int PLAYMODE_LIST_PLAY = 1;

    /**
     * 列表循环
     */
    public static final int PLAYMODE_LIST_LOOP_PLAY = 2;

    /**
     * 随机
     */
    public static final int PLAYMODE_RANDOM_PLAY = 3;

    /**
     * 随机循环
     */
    public static final int PLAYMODE_RANDOM_LOOP_PLAY = 4;

}
