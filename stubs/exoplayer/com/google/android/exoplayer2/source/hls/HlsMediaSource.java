// Stand-in for the ExoPlayer engine class HlsMediaSource, written from the app's calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

/** Loads the playlist; the content is one static window of unknown duration with no tracks. */
public final class HlsMediaSource extends BaseMediaSource {
  public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory,
      Handler eventHandler, MediaSourceEventListener eventListener) {
    super(manifestUri, dataSourceFactory, eventHandler, eventListener);
  }
}
