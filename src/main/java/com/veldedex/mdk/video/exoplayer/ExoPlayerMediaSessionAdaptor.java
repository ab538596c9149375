/*
 * Connects an ExoPlayer Player to an Android media session so system media controls can drive
 * playback. The constructor builds the session, a playback controller and a queue navigator, then
 * wires both into one MediaSessionConnector. activate attaches a player and its display metadata,
 * and deactivate undoes that in reverse order. Play, pause, stop and seek commands are reported
 * through the Notificator and then handed to the default controller. Skip-to-next is only
 * reported. Both inner classes hold the Notificator weakly, so once it is gone, control commands
 * are dropped without acting.
 */
package com.veldedex.mdk.video.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.DefaultPlaybackController;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.veldedex.mdk.video.exoplayer.enums.ResponseType;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ExoPlayerMediaSessionAdaptor {
  private static final String TAG = "MediaSessionAdaptor";
  private static final String MEDIA_DESCRIPTION_TITLE = "title";
  private static final String MEDIA_DESCRIPTION_MEDIA_ID = "mediaId";
  private static final String MEDIA_DESCRIPTION_SUBTITLE = "subtitle";
  private static final String MEDIA_DESCRIPTION_DESCRIPTION = "description";
  private static final String MEDIA_DESCRIPTION_IMAGE_URL = "imageUrl";
  private static final String MEDIA_DESCRIPTION_MEDIA_URL = "mediaUrl";

  private MediaSessionCompat mediaSession;
  private MediaSessionConnector mediaSessionConnector;
  private LocalPlaybackController playbackController;
  private LocalTimelineQueueNavigator timelineQueueNavigator;

  public ExoPlayerMediaSessionAdaptor(Context context, Notificator notificator, int mediaSessionPlayerSeekIncrement) {
    this.mediaSession = new MediaSessionCompat(context, TAG);

    // Converts the seconds argument to milliseconds, e.g. 10 gives 10000. The multiplication is
    // done in int before the result is widened to long.
    long playerSeekIncrementMs = mediaSessionPlayerSeekIncrement * 1000;

    // The same step is used for fast forward and rewind. A value of 0 makes
    // getSupportedPlaybackActions leave both actions out.
    this.playbackController = new LocalPlaybackController(playerSeekIncrementMs, playerSeekIncrementMs);
    this.playbackController.setNotificator(notificator);

    this.timelineQueueNavigator = new LocalTimelineQueueNavigator(mediaSession);
    this.timelineQueueNavigator.setNotificator(notificator);

    // The connector sends transport commands from the session to playbackController, and queue
    // commands to the navigator set on the next line.
    this.mediaSessionConnector = new MediaSessionConnector(mediaSession, playbackController);
    this.mediaSessionConnector.setQueueNavigator(timelineQueueNavigator);
  }

  /**
   * Passing live as true makes the controller advertise no actions at all. Controller and
   * navigator state is set before the player is attached and the session is made active.
   */
  public void activate(Player player, boolean live, JSONObject mediaDescriptionAsset) {
    this.playbackController.setLinear(live);
    this.timelineQueueNavigator.setMediaDescriptionAsset(mediaDescriptionAsset);

    this.mediaSessionConnector.setPlayer(player, null);
    this.mediaSession.setActive(true);
  }

  /**
   * Makes the session inactive before detaching the player, then resets the live flag and metadata
   * so a later activate starts from defaults.
   */
  public void deactivate() {
    this.mediaSession.setActive(false);
    this.mediaSessionConnector.setPlayer(null, null);
    this.playbackController.setLinear(false);
    this.timelineQueueNavigator.setMediaDescriptionAsset(null);
  }

  /**
   * Limits which transport actions the session advertises, and reports each accepted command to
   * the Notificator before running the inherited behavior.
   */
  private class LocalPlaybackController extends DefaultPlaybackController {
    //region Static fields
    private static final long BASE_ACTIONS = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
      | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE;
    //endregion
    private boolean isLinear;
    /**
     * Starts as an empty reference, so every command is ignored until setNotificator is called.
     */
    private WeakReference<Notificator> notificatorReference = new WeakReference<>(null);

    /**
     * Both increments are stored in inherited fields, which getSupportedPlaybackActions reads to
     * decide on fast forward and rewind.
     */
    private LocalPlaybackController(long fastForwardIncrementMs, long rewindIncrementMs) {
      super(fastForwardIncrementMs, rewindIncrementMs, 0);
    }

    private void setNotificator(Notificator notificator) {
      notificatorReference = new WeakReference<>(notificator);
    }

    public void setLinear(boolean live) {
      this.isLinear = live;
    }

    /**
     * Returns 0, meaning no actions, for a missing player, an empty timeline or live content.
     * Otherwise it starts from stop, pause, play and play/pause and adds optional actions. For
     * example, a seekable window with a 10000 ms increment also gets seek, fast forward and
     * rewind. With a 0 increment it gets only seek.
     */
    @Override public long getSupportedPlaybackActions(Player player) {
      if (player == null || player.getCurrentTimeline().isEmpty() || isLinear) {
        return 0;
      }

      long supportedPlaybackActions = BASE_ACTIONS;
      if (player.isCurrentWindowSeekable()) {
        supportedPlaybackActions |= PlaybackStateCompat.ACTION_SEEK_TO;
      }

      if (fastForwardIncrementMs > 0) {
        supportedPlaybackActions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
      }
      if (rewindIncrementMs > 0) {
        supportedPlaybackActions |= PlaybackStateCompat.ACTION_REWIND;
      }

      return supportedPlaybackActions;
    }

    /**
     * Performs the play action for the given Player.
     *
     * @param player The Player on which to perform the action.
     */
    @Override public void onPlay(Player player) {
      Notificator notificator = notificatorReference.get();
      // If the Notificator has been collected, the command is not carried out either, not just
      // left unreported.
      if (notificator == null) return;
      notificator.success(ResponseType.onPlayPause, true);
      super.onPlay(player);
    }

    /**
     * Performs the pause action for the given Player.
     *
     * @param player The Player on which to perform the action.
     */
    @Override public void onPause(Player player) {
      Notificator notificator = notificatorReference.get();
      if (notificator == null) return;
      notificator.success(ResponseType.onPlayPause, false);
      super.onPause(player);
    }

    /**
     * Performs the stop action for the given Player.
     *
     * @param player The Player on which to perform the action.
     */
    @Override public void onStop(Player player) {
      Notificator notificator = notificatorReference.get();
      if (notificator == null) return;
      // Stop is reported with the same value as a pause and carried out through the inherited
      // pause action.
      notificator.success(ResponseType.onPlayPause, false);
      super.onPause(player);
    }

    /**
     * Performs the seek action for the given Player.
     *
     * @param player The Player on which to perform the action.
     * @param positionMs The seek position in the current window.
     */
    @Override public void onSeekTo(Player player, long positionMs) {
      Notificator notificator = notificatorReference.get();
      if (notificator == null) return;
      // A position outside 0 to duration is dropped with no event. For example, with a 60000 ms
      // duration, a seek to 70000 does nothing. An unknown duration is C.TIME_UNSET, a negative
      // value, so every seek is dropped then.
      if (canSeekTo(player, positionMs)) {
        notificator.success(ResponseType.onSeek, positionMs);
        super.onSeekTo(player, positionMs);
      }
    }

    private boolean canSeekTo(Player player, long positionMs) {
      final long duration = player.getDuration();
      return positionMs >= 0 && positionMs <= duration;
    }
  }

  /**
   * Supplies session metadata from a JSON asset and advertises only skip-to-next. A skip-to-next
   * command is reported to the Notificator, but the player is not moved.
   */
  private class LocalTimelineQueueNavigator extends TimelineQueueNavigator {

    private WeakReference<Notificator> notificatorReference = new WeakReference<>(null);
    private JSONObject mediaDescriptionAsset;

    private LocalTimelineQueueNavigator(MediaSessionCompat mediaSession) {super(mediaSession);}

    private void setNotificator(Notificator notificator) {
      notificatorReference = new WeakReference<>(notificator);
    }

    private void setMediaDescriptionAsset(JSONObject mediaDescriptionAsset) {
      this.mediaDescriptionAsset = mediaDescriptionAsset;
    }

    @Override public void onSkipToNext(Player player) {
      Notificator notificator = notificatorReference.get();
      if (notificator == null) return;
      notificator.success(ResponseType.onSkipToNext);
    }

    /**
     * Builds the same description for every window index. A null asset is treated as an empty
     * object, so every field is left unset.
     */
    @Override public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
      JSONObject mediaDescriptionAsset = this.mediaDescriptionAsset;
      if (mediaDescriptionAsset == null) {
        mediaDescriptionAsset = new JSONObject();
      }

      MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
      builder.setMediaId(mediaDescriptionAsset.optString(MEDIA_DESCRIPTION_MEDIA_ID, null))
        .setTitle(mediaDescriptionAsset.optString(MEDIA_DESCRIPTION_TITLE, null))
        .setSubtitle(mediaDescriptionAsset.optString(MEDIA_DESCRIPTION_SUBTITLE, null))
        .setDescription(mediaDescriptionAsset.optString(MEDIA_DESCRIPTION_DESCRIPTION, null));

      // The icon and media URIs are set only when their keys are present in the asset.
      String imageUrl = mediaDescriptionAsset.optString(MEDIA_DESCRIPTION_IMAGE_URL, null);
      if (imageUrl != null) {
        builder.setIconUri(Uri.parse(imageUrl));
      }

      String mediaUrl = mediaDescriptionAsset.optString(MEDIA_DESCRIPTION_MEDIA_URL, null);
      if (mediaUrl != null) {
        builder.setMediaUri(Uri.parse(mediaUrl));
      }

      return builder.build();
    }

    /**
     * Only skip-to-next is advertised, which is why the previous and queue-item handlers below can
     * stay empty.
     */
    @Override public long getSupportedQueueNavigatorActions(Player player) {
      return PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
    }

    @Override public void onSkipToQueueItem(Player player, long id) { }

    @Override public void onSkipToPrevious(Player player) { }
  }
}
