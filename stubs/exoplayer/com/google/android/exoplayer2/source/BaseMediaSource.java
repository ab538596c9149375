// Stand-in for the ExoPlayer engine class BaseMediaSource, written from the app's calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.function.Consumer;

/** Loads a URI through a DataSource.Factory and reports the load on the event handler. */
public abstract class BaseMediaSource implements MediaSource {
  private final Uri uri;
  private final DataSource.Factory dataSourceFactory;
  private final Handler eventHandler;
  private final MediaSourceEventListener eventListener;

  protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
      MediaSourceEventListener eventListener) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  /** Posts onLoadStarted, then onLoadCompleted, or onLoadError if loading or parsing fails. */
  @Override
  public final Content load() throws IOException {
    // In ExoPlayer a Loader reads the manifest on a background thread. Here load() reads and
    // parses it on the calling thread and blocks until both finish. Only the listener callbacks
    // are posted to the handler.
    MediaLoadData data = new MediaLoadData(C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null,
        C.SELECTION_REASON_UNKNOWN, C.TIME_UNSET, C.TIME_UNSET);
    LoadEventInfo started = new LoadEventInfo(uri, SystemClock.elapsedRealtime(), 0, 0);
    post(listener -> listener.onLoadStarted(0, null, started, data));
    long startNs = System.nanoTime();
    byte[] bytes = null;
    try {
      bytes = Util.readFully(dataSourceFactory.createDataSource(), uri, null);
      Content content = parse(bytes);
      LoadEventInfo completed = loadEventInfo(startNs, bytes.length);
      post(listener -> listener.onLoadCompleted(0, null, completed, data));
      return content;
    } catch (IOException | RuntimeException e) {
      IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
      LoadEventInfo failed = loadEventInfo(startNs, bytes == null ? 0 : bytes.length);
      post(listener -> listener.onLoadError(0, null, failed, data, error, false));
      throw error;
    }
  }

  @Override
  public final void reportDownstreamFormat(int trackType, Format format, long mediaEndTimeMs) {
    MediaLoadData data = new MediaLoadData(C.DATA_TYPE_MEDIA, trackType, format,
        C.SELECTION_REASON_INITIAL, 0, mediaEndTimeMs);
    post(listener -> listener.onDownstreamFormatChanged(0, new MediaPeriodId(0), data));
  }

  /** Describes the loaded bytes: by default one static window of unknown duration, no tracks. */
  protected Content parse(byte[] data) throws IOException {
    return new Content(new SinglePeriodTimeline(C.TIME_UNSET, false, false), null,
        TrackGroupArray.EMPTY, null);
  }

  private LoadEventInfo loadEventInfo(long startNs, long bytesLoaded) {
    return new LoadEventInfo(uri, SystemClock.elapsedRealtime(),
        (System.nanoTime() - startNs) / 1_000_000, bytesLoaded);
  }

  private void post(Consumer<MediaSourceEventListener> event) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(() -> event.accept(eventListener));
    }
  }
}
