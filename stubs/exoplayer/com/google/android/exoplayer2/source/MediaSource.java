// Stand-in for the ExoPlayer engine interface MediaSource, written from the app's calls.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

public interface MediaSource {
  final class MediaPeriodId {
    public final int periodIndex;

    public MediaPeriodId(int periodIndex) {
      this.periodIndex = periodIndex;
    }
  }

  /** Stand-in: what a loaded source describes. */
  final class Content {
    public final Timeline timeline;
    public final Object manifest;
    public final TrackGroupArray trackGroups;
    /** Null for clear content; otherwise the init data (pssh box) found, possibly empty. */
    public final byte[] drmInitData;

    public Content(Timeline timeline, Object manifest, TrackGroupArray trackGroups,
        byte[] drmInitData) {
      this.timeline = timeline;
      this.manifest = manifest;
      this.trackGroups = trackGroups;
      this.drmInitData = drmInitData;
    }
  }

  /** Stand-in: loads the source's URI synchronously and reports the load to its listener. */
  Content load() throws java.io.IOException;

  /** Stand-in: reports the format the player selected for a track type to the listener. */
  void reportDownstreamFormat(int trackType, Format format, long mediaEndTimeMs);
}
