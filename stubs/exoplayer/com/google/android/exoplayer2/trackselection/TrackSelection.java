// Stand-in for the ExoPlayer engine interface TrackSelection, written from the app's calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
  interface Factory {
    TrackSelection createTrackSelection(TrackGroup group, int... tracks);
  }

  TrackGroup getTrackGroup();

  int length();

  Format getFormat(int index);

  Format getSelectedFormat();
}
