package com.veldedex.mdk.video.exoplayer.drm;

import android.content.Context;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.veldedex.mdk.video.exoplayer.VideoView;

/**
 * The video view that MainActivity puts under the web view.
 */
public class DrmVideoView extends VideoView {

    public DrmVideoView(Context context) {
        super(context);
    }

    /**
     * True once load has run on this view.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * True while the view has a player that is ready and set to play.
     */
    public boolean isPlaying() {
        SimpleExoPlayer player = getPlayer();
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }
}
