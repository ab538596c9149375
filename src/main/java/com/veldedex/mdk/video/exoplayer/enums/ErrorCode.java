/*
 * Holds numeric error codes as public static ints.
 */
package com.veldedex.mdk.video.exoplayer.enums;

public class ErrorCode {
    public static int UNKNOWN_ACTION = 10000;
}
