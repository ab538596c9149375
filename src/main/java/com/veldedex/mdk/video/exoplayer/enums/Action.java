/*
 * Enumerates action names, with UNKNOWN as the fallback, and maps incoming text to one constant.
 */
package com.veldedex.mdk.video.exoplayer.enums;

public enum Action {
    INIT,
    INIT_MEDIA_SESSION,
    LOAD,
    PLAY_WHEN_READY,
    SEEK,
    STOP,
    DISPOSE,
    GET_CURRENT_POSITION,
    SET_VIEWPORT,
    SET_VOLUME,
    SET_AUDIO,
    GET_TOTAL_AUDIO_INFO,
    GET_TOTAL_VIDEO_INFO,
    GET_CURRENT_VERSION,
    GET_PHYSICAL_DISPLAY_SIZE,
    UNKNOWN;

    /**
     * Compares against each constant's name ignoring case, so "seek" yields SEEK, while null or
     * unmatched text yields UNKNOWN instead of throwing.
     */
    public static Action fromString(String string) {
        Action[] actions = Action.values();
        for (Action action: actions) {
            if (action.toString().equalsIgnoreCase(string))
                return action;
        }
        return UNKNOWN;
    }
}
