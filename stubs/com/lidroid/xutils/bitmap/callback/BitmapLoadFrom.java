package com.lidroid.xutils.bitmap.callback;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: where BitmapUtils found a
 * picture, in its memory cache or by reading the file(s).
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, FILE
}
