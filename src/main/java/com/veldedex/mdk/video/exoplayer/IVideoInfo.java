/*
 * Read-only view of player state that listeners query: the duration, whether playback is running,
 * the formats available per track type, and the current track mapping.
 */
package com.veldedex.mdk.video.exoplayer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.List;

interface IVideoInfo {
  long getDuration();
  boolean isPlaying();
  List<Format> getTotalTrackInfo(int trackType);
  MappingTrackSelector.MappedTrackInfo getCurrentMappedTrackInfo();
}
