/*
 * Integer play-state codes held as plain int constants. MPS_NOFILE is negative and MPS_INVALID is
 * zero, both outside the ascending run of 1 to 5.
 */
package com.lenovo.livestorage.player;

public class PlayState {
    public static final int MPS_INVALID 		        = 0;
    public static final int MPS_NOFILE 		            = -1;
    public static final int MPS_PLAYING 		        = 1;
    public static final int MPS_PAUSE                   = 2;
    public static final int MPS_STOP                    = 3;
    public static final int MPS_PARESYNC                = 4;
    public static final int MPS_PARECOMPLETE            = 5;
}
