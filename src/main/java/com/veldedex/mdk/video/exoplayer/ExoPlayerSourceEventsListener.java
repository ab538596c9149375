/*
 * Turns ExoPlayer media source events into Notificator events that carry JSON payloads. Only
 * completed loads and downstream format changes are acted on; every other callback is empty.
 * Format changes are split by track type into video and audio events. Each of those events lists
 * every format of that type reported by IVideoInfo. The video info and the Notificator are both
 * held weakly. An event is dropped when either one is gone or when the video is not playing.
 */
package com.veldedex.mdk.video.exoplayer;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.veldedex.mdk.video.exoplayer.enums.ResponseType;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ExoPlayerSourceEventsListener implements AdaptiveMediaSourceEventListener {
  /**
   * Both references are fixed at construction. Once either referent is collected, this listener
   * stays silent for good.
   */
  private final WeakReference<IVideoInfo> videoInfoReference;
  private final WeakReference<Notificator> notificatorReference;

  public ExoPlayerSourceEventsListener(IVideoInfo videoInfo, Notificator notificator) {
    this.videoInfoReference = new WeakReference<>(videoInfo);
    this.notificatorReference = new WeakReference<>(notificator);
  }

  /**
   * Load start, cancel, error, upstream discard and media period events are received but produce
   * no event.
   */
  @Override public void onLoadStarted(
    int sourceId,
    @Nullable MediaSource.MediaPeriodId mediaPeriodId,
    MediaSourceEventListener.LoadEventInfo loadEventInfo,
    MediaSourceEventListener.MediaLoadData mediaLoadData) {
  }

  @Override public void onLoadCompleted(
    int sourceId,
    @Nullable MediaSource.MediaPeriodId mediaPeriodId,
    MediaSourceEventListener.LoadEventInfo loadEventInfo,
    MediaSourceEventListener.MediaLoadData mediaLoadData) {

    IVideoInfo videoInfo = videoInfoReference.get();
    Notificator notificator = notificatorReference.get();
    // Any missing piece, or playback that is not running, ends the callback before any JSON is
    // built.
    if (
      notificator == null
        || videoInfo == null || !videoInfo.isPlaying()
        || loadEventInfo == null
        || mediaLoadData == null) return;

    // The load figures from ExoPlayer are sent together with the total duration reported by the
    // video info.
    notificator.success(ResponseType.onLoadCompleted, JsonUtils.loadCompletedToJson(
      mediaLoadData.dataType,
      mediaLoadData.trackType,
      mediaLoadData.trackFormat,
      mediaLoadData.trackSelectionReason,
      mediaLoadData.mediaStartTimeMs,
      mediaLoadData.mediaEndTimeMs,
      loadEventInfo.elapsedRealtimeMs,
      loadEventInfo.loadDurationMs,
      loadEventInfo.bytesLoaded,
      videoInfo.getDuration()
    ));
  }

  @Override public void onLoadCanceled(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
    MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

  }

  @Override public void onLoadError(
    int sourceId,
    @Nullable MediaSource.MediaPeriodId mediaPeriodId,
    MediaSourceEventListener.LoadEventInfo loadEventInfo,
    MediaSourceEventListener.MediaLoadData mediaLoadData,
    IOException e,
    boolean wasCanceled) {
  }

  @Override public void onUpstreamDiscarded(
    int sourceId,
    @Nullable MediaSource.MediaPeriodId mediaPeriodId,
    MediaSourceEventListener.MediaLoadData mediaLoadData) {
  }

  @Override public void onDownstreamFormatChanged(
    int sourceId,
    @Nullable MediaSource.MediaPeriodId mediaPeriodId,
    MediaSourceEventListener.MediaLoadData mediaLoadData) {
    if (mediaLoadData == null) return;

    // Length of the loaded span, e.g. start 10000 and end 14000 gives 4000 ms; with the end unset,
    // the start time of the new format is passed on.
    long mediaTimeMs = mediaLoadData.mediaEndTimeMs == C.TIME_UNSET ? mediaLoadData.mediaStartTimeMs
        : mediaLoadData.mediaEndTimeMs - mediaLoadData.mediaStartTimeMs;
    // Track types other than video and audio, such as text, are ignored.
    if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
      onVideoFormatEnabled(mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason, mediaTimeMs);
    } else if (mediaLoadData.trackType == C.TRACK_TYPE_AUDIO) {
      onAudioFormatEnabled(mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason, mediaTimeMs);
    }
  }

  @Override public void onMediaPeriodCreated(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {

  }

  @Override public void onMediaPeriodReleased(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {

  }

  @Override public void onReadingStarted(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {

  }

  /**
   * trigger carries the track selection reason from the load data. The payload pairs the new
   * format with every video format that getTotalTrackInfo reports.
   */
  public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
    IVideoInfo videoInfo = videoInfoReference.get();
    Notificator notificator = notificatorReference.get();
    if (
      notificator == null
      || videoInfo == null || !videoInfo.isPlaying()) return;
    notificator.success(ResponseType.onVideoFormatEnabled, JsonUtils.formatToJson(format, trigger, mediaTimeMs, videoInfo.getTotalTrackInfo(C.TRACK_TYPE_VIDEO)));
  }


  /**
   * Audio counterpart of onVideoFormatEnabled. The same checks apply, and the format list is taken
   * for the audio track type.
   */
  public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
    IVideoInfo videoInfo = videoInfoReference.get();
    Notificator notificator = notificatorReference.get();
    if (
      notificator == null
      || videoInfo == null || !videoInfo.isPlaying()) return;
    notificator.success(ResponseType.onAudioFormatEnabled, JsonUtils.formatToJson(format, trigger, mediaTimeMs, videoInfo.getTotalTrackInfo(C.TRACK_TYPE_AUDIO)));
  }
}
