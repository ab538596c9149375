// Stand-in for the ExoPlayer engine class SimpleExoPlayerView, written from the app's calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * A FrameLayout holding the video SurfaceView, whose surface it hands to the player. It has no
 * controller, so the visibility listener is kept but never called.
 */
public class SimpleExoPlayerView extends FrameLayout {
  private final SurfaceView surfaceView;
  private SimpleExoPlayer player;
  private boolean useController = true;
  private PlaybackControlView.VisibilityListener controllerVisibilityListener;

  public SimpleExoPlayerView(Context context) {
    super(context);
    surfaceView = new SurfaceView(context);
    surfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) player.setVideoSurface(holder.getSurface());
      }

      @Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}

      @Override public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) player.setVideoSurface(null);
      }
    });
    addView(surfaceView);
  }

  /**
   * Only the video surface moves between players here; ExoPlayer's own view also hands the player
   * to its controller and registers listeners on it.
   */
  public void setPlayer(SimpleExoPlayer player) {
    if (this.player == player) return;
    if (this.player != null) this.player.setVideoSurface(null);
    this.player = player;
    Surface surface = surfaceView.getHolder().getSurface();
    if (player != null && surface != null && surface.isValid()) player.setVideoSurface(surface);
  }

  public SimpleExoPlayer getPlayer() {
    return player;
  }

  public SurfaceView getVideoSurfaceView() {
    return surfaceView;
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
  }

  public boolean getUseController() {
    return useController;
  }

  public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    this.controllerVisibilityListener = listener;
  }
}
