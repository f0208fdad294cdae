package org.cybergarage.upnp;

/**
 * Stand-in for the UPnP library's control point, as far as LiveStorageApplication uses it: a type
 * it holds and hands out (it calls no member). The device search is the discovery work's part.
 */
public class ControlPoint {
}
