package com.lenovo.livestorage.porxy.upnp;

/**
 * The item the player engine reports on (PlayerEngineListener); its callers use it only as a type.
 */
public class MediaItem {
}
