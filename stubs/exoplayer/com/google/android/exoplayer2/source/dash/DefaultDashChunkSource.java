// Stand-in for the ExoPlayer engine class DefaultDashChunkSource, written from the app's calls.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/** The stand-in loads no chunks; the factory only holds its data source factory. */
public final class DefaultDashChunkSource {
  private DefaultDashChunkSource() {}

  public static final class Factory {
    private final DataSource.Factory dataSourceFactory;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }
  }
}
