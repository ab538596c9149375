// Stand-in for the ExoPlayer engine class MediaSessionConnector, written from the app's calls.
package com.google.android.exoplayer2.ext.mediasession;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Routes the session's transport commands to the playback controller and the queue navigator,
 * each only while a player is set and the action is supported, and publishes the player's state
 * and the current window's description to the session on every player event.
 */
public final class MediaSessionConnector {
  public interface PlaybackPreparer {}

  public interface PlaybackController {
    long getSupportedPlaybackActions(Player player);

    void onPlay(Player player);

    void onPause(Player player);

    void onSeekTo(Player player, long positionMs);

    void onFastForward(Player player);

    void onRewind(Player player);

    void onStop(Player player);
  }

  public interface QueueNavigator {
    long getSupportedQueueNavigatorActions(Player player);

    void onSkipToPrevious(Player player);

    void onSkipToQueueItem(Player player, long id);

    void onSkipToNext(Player player);
  }

  private static final long SKIP_ACTIONS = PlaybackStateCompat.ACTION_SKIP_TO_NEXT
      | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;

  public final MediaSessionCompat mediaSession;
  private final PlaybackController playbackController;
  private QueueNavigator queueNavigator;
  private Player player;
  private final Player.EventListener playerListener = new Player.EventListener() {
    @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
      publish();
    }

    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      publish();
    }

    @Override public void onPositionDiscontinuity(int reason) {
      publish();
    }
  };

  public MediaSessionConnector(MediaSessionCompat mediaSession,
      PlaybackController playbackController) {
    this.mediaSession = mediaSession;
    this.playbackController = playbackController;
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    Looper looper = Looper.myLooper();
    mediaSession.setCallback(new MediaSessionCompat.Callback() {
      @Override public void onPlay() {
        if (can(PlaybackStateCompat.ACTION_PLAY)) playbackController.onPlay(player);
      }

      @Override public void onPause() {
        if (can(PlaybackStateCompat.ACTION_PAUSE)) playbackController.onPause(player);
      }

      @Override public void onStop() {
        if (can(PlaybackStateCompat.ACTION_STOP)) playbackController.onStop(player);
      }

      @Override public void onSeekTo(long positionMs) {
        if (can(PlaybackStateCompat.ACTION_SEEK_TO)) {
          playbackController.onSeekTo(player, positionMs);
        }
      }

      @Override public void onFastForward() {
        if (can(PlaybackStateCompat.ACTION_FAST_FORWARD)) playbackController.onFastForward(player);
      }

      @Override public void onRewind() {
        if (can(PlaybackStateCompat.ACTION_REWIND)) playbackController.onRewind(player);
      }

      @Override public void onSkipToNext() {
        if (can(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)) queueNavigator.onSkipToNext(player);
      }

      @Override public void onSkipToPrevious() {
        if (can(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)) {
          queueNavigator.onSkipToPrevious(player);
        }
      }

      @Override public void onSkipToQueueItem(long id) {
        if (can(PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM)) {
          queueNavigator.onSkipToQueueItem(player, id);
        }
      }
    }, new Handler(looper != null ? looper : Looper.getMainLooper()));
  }

  public void setQueueNavigator(QueueNavigator queueNavigator) {
    this.queueNavigator = queueNavigator;
  }

  /** Attaches to (or, with null, detaches from) a player and publishes its state at once. */
  public void setPlayer(Player player, PlaybackPreparer playbackPreparer) {
    // The preparer argument is ignored and PlaybackPreparer declares nothing in this stub, so no
    // prepare or play-from actions are offered or dispatched, while the library's connector routes
    // them to the preparer.
    if (this.player != null) this.player.removeListener(playerListener);
    this.player = player;
    if (player != null) player.addListener(playerListener);
    publish();
  }

  private long playbackActions() {
    return playbackController.getSupportedPlaybackActions(player);
  }

  private long queueActions() {
    return queueNavigator == null ? 0 : queueNavigator.getSupportedQueueNavigatorActions(player);
  }

  /** Skip actions are asked of the navigator, the others of the playback controller. */
  private boolean can(long action) {
    if (player == null) return false;
    long supported = (action & SKIP_ACTIONS) != 0 ? queueActions() : playbackActions();
    return (supported & action) != 0;
  }

  private void publish() {
    int state = PlaybackStateCompat.STATE_NONE;
    if (player != null) {
      switch (player.getPlaybackState()) {
        case Player.STATE_BUFFERING: state = PlaybackStateCompat.STATE_BUFFERING; break;
        case Player.STATE_READY:
          state = player.getPlayWhenReady()
              ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
          break;
        case Player.STATE_ENDED: state = PlaybackStateCompat.STATE_STOPPED; break;
        default: break;
      }
    }
    // The speed is a fixed 1 while playing, while the library's connector takes it from the
    // player's playback parameters; this stub also sets no buffered position or active queue item
    // id.
    mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
        .setActions(playbackActions() | queueActions())
        .setState(state, player == null ? 0 : player.getCurrentPosition(),
            state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f, SystemClock.elapsedRealtime())
        .build());
    mediaSession.setMetadata(player == null ? null : metadata());
  }

  private MediaMetadataCompat metadata() {
    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
    long duration = player.getDuration();
    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
        duration == C.TIME_UNSET ? -1 : duration);
    // Because this stub publishes no queue, the description comes straight from the navigator for
    // the current window, while the library's connector looks it up in the queue its navigator
    // publishes.
    if (queueNavigator instanceof TimelineQueueNavigator) {
      MediaDescriptionCompat description = ((TimelineQueueNavigator) queueNavigator)
          .getMediaDescription(player, player.getCurrentWindowIndex());
      if (description != null) {
        putText(builder, MediaMetadataCompat.METADATA_KEY_TITLE, description.getTitle());
        putText(builder, MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, description.getTitle());
        putText(builder, MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
            description.getSubtitle());
        putText(builder, MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION,
            description.getDescription());
        putText(builder, MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId());
        putText(builder, MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
            description.getIconUri() == null ? null : description.getIconUri().toString());
        putText(builder, MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
            description.getMediaUri() == null ? null : description.getMediaUri().toString());
      }
    }
    return builder.build();
  }

  private static void putText(MediaMetadataCompat.Builder builder, String key, CharSequence value) {
    if (value != null) builder.putText(key, value);
  }
}
