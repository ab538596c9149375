// Stand-in for the ExoPlayer engine class ExtractorMediaSource, written from the app's calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** Loads the media file whole; only a load error reaches the listener. */
public final class ExtractorMediaSource extends BaseMediaSource {
  public interface EventListener {
    void onLoadError(IOException error);
  }

  public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
      DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
      EventListener eventListener) {
    super(uri, dataSourceFactory, eventHandler, eventListener == null ? null
        : new MediaSourceEventListener() {
          @Override
          public void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId,
              LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
              boolean wasCanceled) {
            eventListener.onLoadError(error);
          }
        });
  }
}
