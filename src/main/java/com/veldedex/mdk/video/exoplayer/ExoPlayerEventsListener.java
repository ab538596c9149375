/*
 * Turns ExoPlayer events into Notificator messages. State changes become JSON with playWhenReady
 * and playbackState, errors are forwarded, track changes are checked against renderer support, and
 * timeline changes are serialized. The Notificator and IVideoInfo are held weakly and set through
 * setters, and each reporting callback returns silently while its reference is empty.
 * isContentTypeDynamic remembers that dynamic (live) content was seen, so that a timeline turning
 * static is reported as an ended state.
 */
package com.veldedex.mdk.video.exoplayer;

import android.content.res.Resources;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.veldedex.mdk.video.exoplayer.enums.ResponseType;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ExoPlayerEventsListener implements ExoPlayer.EventListener {

    private WeakReference<Notificator> notificatorReference = new WeakReference<>(null);
    private WeakReference<IVideoInfo> videoInfoReference = new WeakReference<>(null);
    /**
     * Set from the last timeline window, and cleared on errors, on new video info and after the
     * synthetic end.
     */
    private boolean isContentTypeDynamic = false;

    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    public void onLoadingChanged(boolean isLoading) {

    }

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        Notificator notificator = this.notificatorReference.get();
        if(notificator==null) return;

        JSONObject json = new JSONObject();

        // JSON errors are swallowed so that a message is still sent, possibly missing fields.
        try {
            json.put("playWhenReady", playWhenReady);
            json.put("playbackState", playbackState);
        } catch (JSONException ignored) {
        }

        notificator.success(ResponseType.onStateChanged, json);
    }


    public void onPlayerError(ExoPlaybackException error) {

        Notificator notificator = this.notificatorReference.get();
        if(notificator==null) return;

        // The dynamic flag is cleared so that the next timeline starts fresh after an error.
        this.isContentTypeDynamic = false;
        notificator.error(ResponseType.onError, error);

    }

    public void onPositionDiscontinuity(int i) {
    }


    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        ExoPlayer.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    public void onSeekProcessed() {
        ExoPlayer.EventListener.super.onSeekProcessed();
    }

    public void onRepeatModeChanged(int repeatMode) {

    }

    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        IVideoInfo videoInfo = this.videoInfoReference.get();
        Notificator notificator = this.notificatorReference.get();
        if(notificator==null || videoInfo==null) return;

        // When no mapped track info is available, no support check is made.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = videoInfo.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // Video and audio are checked separately, so media with neither kind playable produces
            // two error messages.
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                notificator.error(
                        ResponseType.onError,
                        new Resources.NotFoundException("Media includes video tracks, but none are playable by this device"));
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                notificator.error(
                        ResponseType.onError,
                        new Resources.NotFoundException("Media includes audio tracks, but none are playable by this device"));
            }
        }
    }

    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        if (timeline == null) {
            return;
        }

        Notificator notificator = this.notificatorReference.get();
        if (notificator == null) return;

        // Only the last window decides.
        int windowCount = timeline.getWindowCount();

        // Trace: flag true and last window static gives a synthetic ENDED and clears the flag,
        // with no timeline message. Flag false copies the window's isDynamic. Flag true with a
        // dynamic window leaves it unchanged.
        if (windowCount > 0) {
            Timeline.Window lastWindow = new Timeline.Window();
            timeline.getWindow(windowCount - 1, lastWindow);

            if (isContentTypeDynamic && !lastWindow.isDynamic) {
                // Going through onPlayerStateChanged sends it as an ordinary onStateChanged
                // message with playWhenReady false.
                onPlayerStateChanged(false, ExoPlayer.STATE_ENDED);
                isContentTypeDynamic = false;
                return;
            } else if (!isContentTypeDynamic) {
                isContentTypeDynamic = lastWindow.isDynamic;
            }
        }

        // A timeline with no windows skips the flag logic but is still reported.
        JSONObject json = new JSONObject();
        try {

            json.put("timeline", JsonUtils.timelineToJson(timeline));

        } catch (JSONException ignored) {
        }

        notificator.success(ResponseType.onTimelineChanged, json);
    }

    /**
     * Replacing the notificator does not reset the dynamic flag.
     */
    public void setNotificator(Notificator notificator) {
        this.notificatorReference = new WeakReference<>(notificator);
    }

    public void setVideoInfo(IVideoInfo videoInfo) {
        // New video info starts with the flag cleared, so an earlier live stream cannot trigger a
        // false end.
        this.isContentTypeDynamic = false;
        this.videoInfoReference = new WeakReference<>(videoInfo);
    }
}
