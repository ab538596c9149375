// Stand-in for the ExoPlayer engine class DefaultPlaybackController, written from the app's calls.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

public class DefaultPlaybackController implements MediaSessionConnector.PlaybackController {
  private static final long BASE_ACTIONS = PlaybackStateCompat.ACTION_PLAY
      | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
      | PlaybackStateCompat.ACTION_STOP;

  protected final long fastForwardIncrementMs;
  protected final long rewindIncrementMs;
  protected final int repeatToggleModes;

  public DefaultPlaybackController(long fastForwardIncrementMs, long rewindIncrementMs,
      int repeatToggleModes) {
    this.fastForwardIncrementMs = fastForwardIncrementMs;
    this.rewindIncrementMs = rewindIncrementMs;
    this.repeatToggleModes = repeatToggleModes;
  }

  /**
   * None without a player or with an empty timeline; otherwise play, pause, play/pause and stop,
   * seek in a seekable window, and fast forward or rewind with a positive increment.
   */
  @Override
  public long getSupportedPlaybackActions(Player player) {
    if (player == null || player.getCurrentTimeline().isEmpty()) return 0;
    long actions = BASE_ACTIONS;
    if (player.isCurrentWindowSeekable()) actions |= PlaybackStateCompat.ACTION_SEEK_TO;
    if (fastForwardIncrementMs > 0) actions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
    if (rewindIncrementMs > 0) actions |= PlaybackStateCompat.ACTION_REWIND;
    return actions;
  }

  @Override
  public void onPlay(Player player) {
    player.setPlayWhenReady(true);
  }

  @Override
  public void onPause(Player player) {
    player.setPlayWhenReady(false);
  }

  @Override
  public void onSeekTo(Player player, long positionMs) {
    player.seekTo(player.getCurrentWindowIndex(), positionMs);
  }

  /** Moves forward by the increment, stopping at the duration when it is known. */
  @Override
  public void onFastForward(Player player) {
    if (fastForwardIncrementMs <= 0) return;
    long position = player.getCurrentPosition() + fastForwardIncrementMs;
    long duration = player.getDuration();
    onSeekTo(player, duration == C.TIME_UNSET ? position : Math.min(position, duration));
  }

  /** Moves back by the increment, stopping at 0. */
  @Override
  public void onRewind(Player player) {
    if (rewindIncrementMs <= 0) return;
    onSeekTo(player, Math.max(player.getCurrentPosition() - rewindIncrementMs, 0));
  }

  @Override
  public void onStop(Player player) {
    player.stop();
  }
}
