// Stand-in for the ExoPlayer engine class DefaultTrackSelector, written from the app's calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects, for the video and the audio renderer, the playable tracks of the first group that has
 * any; text and metadata renderers get no selection.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
  private final TrackSelection.Factory adaptiveTrackSelectionFactory;

  public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory != null
        ? adaptiveTrackSelectionFactory : new AdaptiveTrackSelection.Factory(null);
  }

  @Override
  protected TrackSelection[] selectTracks(MappedTrackInfo info) {
    TrackSelection[] selections = new TrackSelection[info.rendererTrackTypes.length];
    for (int i = 0; i < selections.length; i++) {
      int type = info.rendererTrackTypes[i];
      if (type != C.TRACK_TYPE_VIDEO && type != C.TRACK_TYPE_AUDIO) continue;
      TrackGroupArray groups = info.getTrackGroups(i);
      for (int g = 0; g < groups.length && selections[i] == null; g++) {
        TrackGroup group = groups.get(g);
        List<Integer> playable = new ArrayList<>();
        for (int t = 0; t < group.length; t++) {
          if (isPlayable(group.getFormat(t))) playable.add(t);
        }
        if (!playable.isEmpty()) {
          selections[i] = adaptiveTrackSelectionFactory.createTrackSelection(group,
              playable.stream().mapToInt(Integer::intValue).toArray());
        }
      }
    }
    return selections;
  }
}
