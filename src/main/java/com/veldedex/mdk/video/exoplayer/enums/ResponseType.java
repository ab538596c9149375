/*
 * Enumerates response and event names; the first thirteen constants match Action names, while
 * Action's GET_CURRENT_VERSION, GET_PHYSICAL_DISPLAY_SIZE and UNKNOWN have no counterpart here.
 */
package com.veldedex.mdk.video.exoplayer.enums;

public enum ResponseType {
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
    /**
     * From here on the names are camel case, and name() and toString() return them exactly as
     * written.
     */
    onError,
    onStateChanged,
    onAudioFormatEnabled,
    onVideoFormatEnabled,
    onDroppedFrames,
    onLoadCompleted,
    onLoadError,
    onAvaliableRangeChanged,
    onTimelineChanged,
    onDecoderInitializationError,
    onAudioTrackInitializationError,
    onRendererInitializationError,
    onDrmSessionManagerError,
    onCryptoError,
    onCues,
    onId3Metadata,
    onSeek,
    onPlayPause,
    onSkipToNext
}
