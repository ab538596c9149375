// Stand-in for the ExoPlayer engine class SsMediaSource, written from the app's calls.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

/** Loads the manifest; the content is one static window of unknown duration with no tracks. */
public final class SsMediaSource extends BaseMediaSource {
  public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
      DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
      MediaSourceEventListener eventListener) {
    super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
  }
}
