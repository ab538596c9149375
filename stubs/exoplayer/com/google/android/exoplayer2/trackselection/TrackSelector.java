// Stand-in for the ExoPlayer engine class TrackSelector, written from the app's calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {
  /** Stand-in: selects tracks for renderers of the given track types, one entry per renderer. */
  public abstract TrackSelectionArray selectTracks(int[] rendererTrackTypes,
      TrackGroupArray trackGroups);
}
