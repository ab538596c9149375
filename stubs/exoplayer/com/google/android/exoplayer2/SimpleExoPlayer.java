// Stand-in for the ExoPlayer engine class SimpleExoPlayer, written from the app's calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Keeps the player's state and, on prepare, loads the source's manifest synchronously and reports
 * what it found. It renders nothing. Listener callbacks are posted to the looper of the thread
 * that built the player and go to the listeners registered when they run.
 */
public class SimpleExoPlayer implements ExoPlayer {
  private static final int[] RENDERER_TYPES =
      {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

  private final Handler handler;
  private final TrackSelector trackSelector;
  private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
  private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
  private boolean playWhenReady;
  private int playbackState = STATE_IDLE;
  private int windowIndex;
  private long positionMs;
  private float volume = 1f;
  private Timeline timeline = Timeline.EMPTY;
  private MetadataOutput metadataOutput;
  private Surface videoSurface;

  protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
    Looper looper = Looper.myLooper();
    this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    this.trackSelector = trackSelector;
    this.drmSessionManager = drmSessionManager;
  }

  /**
   * Posts, in order: onTimelineChanged, onTracksChanged, onPlayerStateChanged(BUFFERING) and
   * (READY); a DRM key request runs between the two states when the manifest is protected. A
   * failed load posts onPlayerError and leaves the player IDLE.
   */
  @Override
  public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
    if (resetPosition) {
      windowIndex = 0;
      positionMs = 0;
    }
    if (resetState) {
      timeline = Timeline.EMPTY;
    }
    MediaSource.Content content;
    try {
      content = mediaSource.load();
    } catch (IOException e) {
      ExoPlaybackException error = ExoPlaybackException.createForSource(e);
      notifyListeners(listener -> listener.onPlayerError(error));
      setPlaybackState(STATE_IDLE);
      return;
    }
    timeline = content.timeline;
    if (windowIndex >= timeline.getWindowCount()) {
      windowIndex = 0;
    }
    notifyListeners(listener -> listener.onTimelineChanged(content.timeline, content.manifest,
        TIMELINE_CHANGE_REASON_PREPARED));
    TrackSelectionArray selections =
        trackSelector.selectTracks(RENDERER_TYPES, content.trackGroups);
    notifyListeners(listener -> listener.onTracksChanged(content.trackGroups, selections));
    setPlaybackState(STATE_BUFFERING);
    if (content.drmInitData != null && drmSessionManager != null) {
      drmSessionManager.acquireSession(content.drmInitData);
    }
    setPlaybackState(STATE_READY);
    long durationMs = getDuration();
    for (int i = 0; i < RENDERER_TYPES.length; i++) {
      TrackSelection selection = selections.get(i);
      if (selection != null
          && (RENDERER_TYPES[i] == C.TRACK_TYPE_VIDEO || RENDERER_TYPES[i] == C.TRACK_TYPE_AUDIO)) {
        mediaSource.reportDownstreamFormat(RENDERER_TYPES[i], selection.getSelectedFormat(), durationMs);
      }
    }
  }

  @Override
  public void addListener(Player.EventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(Player.EventListener listener) {
    listeners.remove(listener);
  }

  @Override
  public int getPlaybackState() {
    return playbackState;
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      this.playWhenReady = playWhenReady;
      int state = playbackState;
      notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekToDefaultPosition(int windowIndex) {
    seekTo(windowIndex, 0);
  }

  @Override
  public void seekTo(long positionMs) {
    seekTo(windowIndex, positionMs);
  }

  @Override
  public void seekTo(int windowIndex, long positionMs) {
    // Any window index is accepted here, while ExoPlayer throws IllegalSeekPositionException for
    // an index outside a non-empty timeline.
    this.windowIndex = windowIndex;
    this.positionMs = positionMs;
    notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
    notifyListeners(Player.EventListener::onSeekProcessed);
  }

  @Override
  public void stop() {
    setPlaybackState(STATE_IDLE);
    if (drmSessionManager != null) {
      drmSessionManager.releaseSession();
    }
  }

  @Override
  public void release() {
    listeners.clear();
    stop();
    videoSurface = null;
    metadataOutput = null;
  }

  @Override
  public int getRendererType(int index) {
    // This stub always reports these four types, while a real SimpleExoPlayer reports the track
    // type of whichever renderers its factory built.
    return RENDERER_TYPES[index];
  }

  @Override
  public Timeline getCurrentTimeline() {
    return timeline;
  }

  @Override
  public int getCurrentWindowIndex() {
    return windowIndex;
  }

  @Override
  public long getDuration() {
    return windowIndex < timeline.getWindowCount()
        ? timeline.getWindow(windowIndex, new Timeline.Window()).getDurationMs() : C.TIME_UNSET;
  }

  @Override
  public long getCurrentPosition() {
    // The position changes only on a seek here, while ExoPlayer's position advances as it plays.
    return positionMs;
  }

  @Override
  public boolean isCurrentWindowSeekable() {
    return windowIndex < timeline.getWindowCount()
        && timeline.getWindow(windowIndex, new Timeline.Window()).isSeekable;
  }

  public void setVolume(float volume) {
    // The volume is only stored, while ExoPlayer applies it to its audio renderers.
    this.volume = volume;
  }

  public float getVolume() {
    return volume;
  }

  public void setVideoSurface(Surface surface) {
    // The surface is only stored and nothing is drawn to it, while ExoPlayer hands it to its video
    // renderers.
    this.videoSurface = surface;
  }

  public void setMetadataOutput(MetadataOutput output) {
    // The output is stored but never called, so no metadata reaches it, while ExoPlayer delivers
    // parsed metadata to it.
    this.metadataOutput = output;
  }

  private void setPlaybackState(int state) {
    if (playbackState != state) {
      playbackState = state;
      boolean playWhenReady = this.playWhenReady;
      notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }
  }

  private void notifyListeners(Consumer<Player.EventListener> event) {
    handler.post(() -> {
      for (Player.EventListener listener : listeners) {
        event.accept(listener);
      }
    });
  }
}
