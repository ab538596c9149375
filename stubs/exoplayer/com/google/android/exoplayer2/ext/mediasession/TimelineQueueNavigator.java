// Stand-in for the ExoPlayer engine class TimelineQueueNavigator, written from the app's calls.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Navigates between the windows of the player's timeline. The stand-in publishes no queue to the
 * session; the connector asks it for the current window's description.
 */
public abstract class TimelineQueueNavigator implements MediaSessionConnector.QueueNavigator {
  public TimelineQueueNavigator(MediaSessionCompat mediaSession) {}

  public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);

  /** Queue item with more than one window; previous/next when such a window exists. */
  @Override
  public long getSupportedQueueNavigatorActions(Player player) {
    if (player == null) return 0;
    int count = player.getCurrentTimeline().getWindowCount();
    int index = player.getCurrentWindowIndex();
    long actions = 0;
    if (count > 1) actions |= PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
    if (index > 0 && index < count) actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    if (index < count - 1) actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
    return actions;
  }

  @Override
  public void onSkipToPrevious(Player player) {
    int index = player.getCurrentWindowIndex();
    if (index > 0) player.seekToDefaultPosition(index - 1);
  }

  @Override
  public void onSkipToQueueItem(Player player, long id) {
    Timeline timeline = player.getCurrentTimeline();
    if (id >= 0 && id < timeline.getWindowCount()) player.seekToDefaultPosition((int) id);
  }

  @Override
  public void onSkipToNext(Player player) {
    int index = player.getCurrentWindowIndex();
    if (index < player.getCurrentTimeline().getWindowCount() - 1) {
      player.seekToDefaultPosition(index + 1);
    }
  }
}
