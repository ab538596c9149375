/*
 * A TV input service in which each session owns its own VideoView. Tuning loads the URI's mpd
 * parameter as a DASH stream. The surface given by onSetSurface is attached to that view's player.
 * The surface and the tune can arrive in either order, so both paths call showOnSurface, which
 * attaches the held surface once a player exists.
 */
package com.pelberix.cordova.plugins.channels.service;

import android.content.Context;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pelberix.cordova.plugins.channels.util.NetworkUtil;
import com.veldedex.mdk.video.exoplayer.VideoView;

import org.json.JSONObject;

/**
 * The TV input that a program's preview video URI names: it plays the URI's mpd parameter, a DASH
 * manifest, on the surface that the launcher gives.
 */
public class PreviewVideoInputService extends TvInputService {

    @Override
    public Session onCreateSession(String inputId) {
        // The inputId is not used, so every session is built the same way.
        return new PreviewSession(this);
    }

    static class PreviewSession extends Session {
        private final VideoView videoView;
        private Surface surface;

        PreviewSession(Context context) {
            super(context);
            videoView = new VideoView(context);
        }

        @Override
        public boolean onTune(Uri channelUri) {
            String mpd = channelUri.getQueryParameter("mpd");
            // A URI without mpd is refused and loads nothing.
            if (mpd == null) {
                return false;
            }
            // The manifest URL first goes through NetworkUtil.resolveHost, and an empty JSON
            // object is passed as the load options.
            videoView.load(Uri.parse(NetworkUtil.resolveHost(mpd)), C.TYPE_DASH, new JSONObject());
            showOnSurface();
            return true;
        }

        @Override
        public boolean onSetSurface(Surface surface) {
            this.surface = surface;
            showOnSurface();
            return true;
        }

        private void showOnSurface() {
            SimpleExoPlayer player = videoView.getPlayer();
            // Before load there is no player, so a surface that arrives early is only stored and
            // gets attached on tune.
            if (player != null) {
                player.setVideoSurface(surface);
            }
        }

        @Override
        public void onSetStreamVolume(float volume) {
            videoView.setVolume(volume);
        }

        @Override
        public void onSetCaptionEnabled(boolean enabled) {
        }

        @Override
        public void onRelease() {
            // Disposing the view clears its player; the test checks that getPlayer returns null
            // afterwards.
            videoView.dispose();
        }
    }
}
