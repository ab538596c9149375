// Stand-in for the ExoPlayer engine class AdaptiveTrackSelection, written from the app's calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.Arrays;
import java.util.Comparator;

/** Orders its tracks by decreasing bitrate and stays on the first (highest) one. */
public class AdaptiveTrackSelection implements TrackSelection {
  public static final class Factory implements TrackSelection.Factory {
    private final BandwidthMeter bandwidthMeter;

    public Factory(BandwidthMeter bandwidthMeter) {
      this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
      return new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
    }
  }

  private final TrackGroup group;
  private final Format[] formats;
  private final BandwidthMeter bandwidthMeter;

  public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
    this.group = group;
    this.bandwidthMeter = bandwidthMeter;
    formats = new Format[tracks.length];
    for (int i = 0; i < tracks.length; i++) {
      formats[i] = group.getFormat(tracks[i]);
    }
    // Stable, so equal bitrates keep their manifest order.
    Arrays.sort(formats, Comparator.comparingInt((Format f) -> f.bitrate).reversed());
  }

  @Override
  public TrackGroup getTrackGroup() {
    return group;
  }

  @Override
  public int length() {
    return formats.length;
  }

  @Override
  public Format getFormat(int index) {
    return formats[index];
  }

  @Override
  public Format getSelectedFormat() {
    return formats[0];
  }
}
