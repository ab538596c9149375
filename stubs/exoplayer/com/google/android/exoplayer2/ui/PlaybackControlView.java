// Stand-in for the ExoPlayer engine class PlaybackControlView, written from the app's calls.
package com.google.android.exoplayer2.ui;

/** A type only: the stand-in shows no playback controls. */
public final class PlaybackControlView {
  private PlaybackControlView() {}

  public interface VisibilityListener {
    void onVisibilityChange(int visibility);
  }
}
