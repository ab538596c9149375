// Stand-in for the ExoPlayer engine class TrackSelectionArray, written from the app's calls.
package com.google.android.exoplayer2.trackselection;

/** One entry per renderer, null where the renderer has nothing selected. */
public final class TrackSelectionArray {
  public final int length;
  private final TrackSelection[] trackSelections;

  public TrackSelectionArray(TrackSelection... trackSelections) {
    this.trackSelections = trackSelections;
    this.length = trackSelections.length;
  }

  public TrackSelection get(int index) {
    return trackSelections[index];
  }

  public TrackSelection[] getAll() {
    return trackSelections.clone();
  }
}
