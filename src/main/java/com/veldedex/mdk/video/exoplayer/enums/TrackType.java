/*
 * Integer constants for track kinds, with UNKNOWN as -1; the class is abstract so it can't be
 * instantiated.
 */
package com.veldedex.mdk.video.exoplayer.enums;

public abstract class TrackType {
    public static final int DEFAULT = 0;
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;
    public static final int TEXT = 3;
    public static final int METADATA = 4;
    public static final int UNKNOWN = -1;
}
