// Stand-in for the ExoPlayer engine interface BandwidthMeter, written from the app's calls.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
  long NO_ESTIMATE = -1;

  /** Bits per second. */
  long getBitrateEstimate();
}
