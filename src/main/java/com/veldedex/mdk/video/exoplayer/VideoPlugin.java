/*
 * A Cordova plugin that takes action names from JavaScript, turns them into an Action value and
 * runs each one on the Android UI thread against the VideoView supplied by the hosting activity.
 * Most actions report their result through a shared Notificator instead of the per-call callback.
 * That makes init a prerequisite: it creates the Notificator and attaches the global callback.
 * Load creates the player, attaches the event and metadata listeners, and applies the stored play
 * state; dispose detaches them. Through IVideoInfo it also answers playing-state, duration and
 * track queries, which init hands to the event listener.
 */
package com.veldedex.mdk.video.exoplayer;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.Util;
import com.veldedex.mdk.video.exoplayer.enums.Action;
import com.veldedex.mdk.video.exoplayer.enums.ErrorCode;
import com.veldedex.mdk.video.exoplayer.enums.ResponseType;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlugin extends CordovaPlugin implements IVideoInfo {

  /**
   * Created once per plugin instance and reused across loads: init gives it this object and the
   * notificator, each load adds it to the new player, and dispose removes it.
   */
  private ExoPlayerEventsListener exoPlayerEventsListener = new ExoPlayerEventsListener();
  private ExoPlayerMetadataRendererOutput exoPlayerMetadataRendererOutput = new ExoPlayerMetadataRendererOutput();

  /**
   * Created by the first init and kept afterwards; every action except INIT, GET_CURRENT_VERSION
   * and GET_PHYSICAL_DISPLAY_SIZE reports through it.
   */
  private Notificator notificator;
  /**
   * Remembers the last requested play state so load can apply it to a freshly created player.
   */
  private boolean _playWhenReady;

  /**
   * Set by dispose and cleared by load; while set, isPlaying reports false even if the view still
   * holds a player.
   */
  private boolean videoDisposed;

  @Override
  public boolean execute(final String actionName, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    // Parsed here, outside the posted Runnable and its try, so any exception from parsing leaves
    // execute directly instead of reaching callbackContext.error.
    final Action action = Action.fromString(actionName);

    // Work is posted to the UI thread and execute returns true at once, so results always arrive
    // later through the callbacks.
    cordova.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        try {
          switch (action) {
            case INIT:
              VideoPlugin.this.init(callbackContext);
              break;

            case INIT_MEDIA_SESSION:
              VideoPlugin.this.initMediaSession();
              break;

            case LOAD:
              JSONObject webRequestInfo;
              // The third argument is optional; without it an empty object is passed, so load
              // never receives a null request info.
              if (args.length() > 2) {
                webRequestInfo = args.getJSONObject(2);
              } else {
                webRequestInfo = new JSONObject();
              }

              VideoPlugin.this.load(args.getString(0), args.getInt(1), webRequestInfo);
              break;

            case PLAY_WHEN_READY:
              VideoPlugin.this.playWhenReady(args.getBoolean(0));
              break;

            case SEEK:
              VideoPlugin.this.seek(args.getLong(0));
              break;

            case STOP:
              VideoPlugin.this.stop();
              break;

            case DISPOSE:
              VideoPlugin.this.dispose();
              break;

            case GET_CURRENT_POSITION:
              VideoPlugin.this.getCurrentPosition();
              break;

            case SET_VIEWPORT:
              VideoPlugin.this.setViewport(args.getInt(0), args.getInt(1), args.getInt(2), args.getInt(3));
              break;

            case SET_VOLUME:
              VideoPlugin.this.setVolume(args.getDouble(0));
              break;

            case GET_TOTAL_AUDIO_INFO:
              VideoPlugin.this.getTotalAudioTrackInfo();
              break;

            case GET_TOTAL_VIDEO_INFO:
              VideoPlugin.this.getTotalVideoTrackInfo();
              break;

            case GET_CURRENT_VERSION:
              // Answered directly on this call's own callback rather than through the notificator.
              callbackContext.success("2.9.6");
              break;

            case GET_PHYSICAL_DISPLAY_SIZE:
              callbackContext.success(getPhysicalDisplaySize());
              break;

            default:
              // Before init, notificator is null, so this throws a NullPointerException that the
              // catch below reports on this call's callback.
              notificator.error(action.toString(), ErrorCode.UNKNOWN_ACTION, "Action " + action + " is not implemented.");
              break;
          }
        } catch (Exception error) {
          // Catches argument errors such as a JSONException from args.getInt(1) when fewer
          // arguments were sent. It also catches exceptions thrown by a handler's own catch block,
          // for example when notificator is still null.
          callbackContext.error(error.toString());
        }
      }
    });

    return true;
  }

  VideoView getVideoView(){
    Activity activity = cordova.getActivity();
    if (activity != null && activity instanceof IVideoViewContainer) {
      IVideoViewContainer videoContainer = (IVideoViewContainer) activity;
      return videoContainer.getVideoView();
    }
    return null;
  }

  /**
   * The callback sent with INIT becomes the global channel for all later results, replacing any
   * earlier one. Each call attaches fresh source and DRM listeners. If the activity supplies no
   * VideoView, the listener setup throws and the error reaches the caller's callback.
   */
  private void init(CallbackContext globalCallback) {
    if (notificator == null) {
      notificator = new Notificator();
    }
    notificator.globalCallback = globalCallback;
    VideoView videoView = getVideoView();
    ExoPlayerSourceEventsListener listener = new ExoPlayerSourceEventsListener(this, notificator);
    ExoPlayerDrmErrorsReporter reporter = new ExoPlayerDrmErrorsReporter(notificator);
    videoView.setMediaSourceEventListener(listener);
    videoView.setDrmSessionEventsListener(reporter);
    exoPlayerEventsListener.setVideoInfo(this);
    exoPlayerEventsListener.setNotificator(notificator);
    exoPlayerMetadataRendererOutput.setNotificator(notificator);
  }

  private void initMediaSession() {
    try {
      getVideoView().initMediaSession(notificator);
      notificator.success(ResponseType.INIT_MEDIA_SESSION);
    } catch(Exception error) {
      notificator.error(ResponseType.INIT_MEDIA_SESSION, error);
    }
  }

  private void load(String url, int contentType, JSONObject webRequestInfo) {
    // Cleared before loading so isPlaying can report true again once the view holds a player.
    videoDisposed = false;
    try {
      VideoView videoView = getVideoView();
      videoView.load(Uri.parse(url), contentType, webRequestInfo);
      // Listeners are attached after load because they go on the player the view holds once
      // loading has run.
      videoView.getPlayer().setMetadataOutput(exoPlayerMetadataRendererOutput);
      videoView.getPlayer().addListener(exoPlayerEventsListener);
      // A play state sent before any load, such as playWhenReady(true), takes effect here.
      videoView.getPlayer().setPlayWhenReady(_playWhenReady);
      notificator.success(ResponseType.LOAD);
    } catch(Exception error) {
      notificator.error(ResponseType.LOAD, error);
    }
  }

  private void playWhenReady(boolean playWhenReady) {
    try {
      // Stored before the view call, so the next load uses it even if that call fails.
      _playWhenReady = playWhenReady;
      getVideoView().setPlayWhenReady(playWhenReady);
      notificator.success(ResponseType.PLAY_WHEN_READY, playWhenReady);
    } catch(Exception error) {
      notificator.error(ResponseType.PLAY_WHEN_READY, error);
    }
  }

  private void stop() {
    try {
      getVideoView().stop();
      notificator.success(ResponseType.STOP);
    } catch(Exception error) {
      notificator.error(ResponseType.STOP, error);
    }
  }

  private void seek(long time) {
    try {
      getVideoView().seekTo(time);
      notificator.success(ResponseType.SEEK);
    } catch(Exception error) {
      notificator.error(ResponseType.SEEK, error);
    }
  }

  private void dispose() {
    // Set first so isPlaying reports false even if teardown throws. Teardown errors are only
    // printed and no response is sent.
    videoDisposed = true;
   try {
    VideoView videoView = getVideoView();
    if(videoView != null){
      if(videoView.getPlayer() != null) {
        videoView.getPlayer().removeListener(exoPlayerEventsListener);
      }
      videoView.dispose();
    }
   } catch(Exception e) {
     e.printStackTrace();
   }
   // With the global callback dropped, init must run again before further results reach
   // JavaScript.
   notificator.globalCallback = null;
  }

  private void getCurrentPosition() {
    try {
      notificator.success(ResponseType.GET_CURRENT_POSITION, getVideoView().getCurrentPosition());
    } catch(Exception error) {
      notificator.error(ResponseType.GET_CURRENT_POSITION, error);
    }
  }

  private void setViewport(int x, int y, int width, int height) {
    try {
      getVideoView().setViewport(x, y, width, height);
      notificator.success(ResponseType.SET_VIEWPORT);
    } catch (Exception error) {
      notificator.error(ResponseType.SET_VIEWPORT, error);
    }
  }

  private void setVolume(double volume) {
    try {
      getVideoView().setVolume((float) volume);
      notificator.success(ResponseType.SET_VOLUME);
    } catch (Exception error) {
      notificator.error(ResponseType.SET_VOLUME, error);
    }
  }

  private void getTotalVideoTrackInfo() {
    try {
      notificator.success(ResponseType.GET_TOTAL_VIDEO_INFO,
          JsonUtils.getListMediaFormatToJsonArray(getVideoView().getTotalTrackInfo(C.TRACK_TYPE_VIDEO)));
    } catch (Exception error) {
      notificator.error(ResponseType.GET_TOTAL_VIDEO_INFO, error);
    }
  }

  private void getTotalAudioTrackInfo() {
    try {
      notificator.success(ResponseType.GET_TOTAL_AUDIO_INFO,
          JsonUtils.getListMediaFormatToJsonArray(getVideoView().getTotalTrackInfo(C.TRACK_TYPE_AUDIO)));
    } catch (Exception error) {
      notificator.error(ResponseType.GET_TOTAL_AUDIO_INFO, error);
    }
  }

  /**
   * Returns null if a put fails, and that null is then passed to callbackContext.success.
   */
  private JSONObject getPhysicalDisplaySize() {
    Point physicalDisplaySize = Util.getPhysicalDisplaySize(cordova.getActivity().getApplicationContext());
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("x", physicalDisplaySize.x);
      jsonObject.put("y", physicalDisplaySize.y);
    } catch (JSONException e) {
      return null;
    }
    return jsonObject;
  }

  @Override
  public boolean isPlaying() {
    VideoView videoView = getVideoView();
    // Checks only that the plugin is not disposed and the view holds a player, not whether media
    // is actually advancing.
    return !videoDisposed && videoView != null && videoView.getPlayer() != null;
  }

  @Override
  public List<Format> getTotalTrackInfo(int trackType) {
    VideoView videoView = getVideoView();
    // Gives an empty list rather than null when the activity supplies no VideoView.
    if(videoView == null) return new LinkedList<>();
    return videoView.getTotalTrackInfo(trackType);
  }

  @Override
  public long getDuration() {
    VideoView videoView = getVideoView();
    // Returns 0 without a player; otherwise it returns the player's value, which ExoPlayer sets to
    // C.TIME_UNSET while the duration is unknown.
    if(videoView == null || videoView.getPlayer() == null) return 0;
    return videoView.getPlayer().getDuration();
  }

  @Override
  public MappingTrackSelector.MappedTrackInfo getCurrentMappedTrackInfo(){
    VideoView videoView = getVideoView();
    // Null when no VideoView is available, so callers must check before reading track info.
    if(videoView == null) return null;
    return videoView.getCurrentMappedTrackInfo();
  }
}
