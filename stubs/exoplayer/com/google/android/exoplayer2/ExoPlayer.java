// Stand-in for the ExoPlayer engine interface ExoPlayer, written from the app's calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
  interface EventListener extends Player.EventListener {}

  void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
