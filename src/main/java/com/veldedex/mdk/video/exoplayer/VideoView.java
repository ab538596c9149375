/*
 * Embeds an ExoPlayer inside a RelativeLayout and drives a single playback session: load stores
 * the URI, content type and JSON arguments, then initializePlayer builds the player and prepares a
 * media source chosen by that content type. releasePlayer tears the player down and keeps the
 * current window index, so a later initializePlayer can rebuild it and seek back when the timeline
 * was static. The inner player listener updates shared state that initializePlayer reads, namely
 * isTimelineStatic, needRetrySource and the per-renderer format lists in trackFormats. An optional
 * media-session adaptor is activated on each initializePlayer call and deactivated on each
 * release.
 */
package com.veldedex.mdk.video.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class VideoView extends RelativeLayout {

    /**
     * One static meter is shared by every instance; data sources built with the meter report their
     * transfers to it, and the adaptive track selection reads its estimate.
     */
    protected static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Keys read from the loadArguments JSON passed to load.
     */
    private static final String     IS_LINEAR                   = "isLinear";
    private static final String     SKIP_TIME                   = "skipTime";
    private static final String     LA_URL                      = "laUrl";
    private static final String     MEDIA_DESCRIPTION           = "mediaDescription";
    private static final String     BACKGROUND_COLOR_TRANSPARENT = "#00000000";
    protected Uri contentUri;
    protected int contentType;
    private DataSource.Factory      mediaDataSourceFactory;
    private SimpleExoPlayer         player;
    /**
     * True while a player exists but has no prepared media source; initializePlayer sets it for a
     * new player and clears it only after prepare succeeds.
     */
    private boolean                 needRetrySource;
    private FrameLayout             rootView;
    private MappingTrackSelector    trackSelector;
    /**
     * Set by onTimelineChanged and read by initializePlayer to decide whether to seek to the saved
     * window and whether prepare resets position and state.
     */
    public boolean                  isTimelineStatic;
    protected boolean               isActive;
    /**
     * Window index saved by releasePlayer, used to seek back when a player is rebuilt over a
     * static timeline.
     */
    private int                     playerWindow;
    protected Handler               mainHandler;
    private Timeline.Window         window;
    private SimpleExoPlayerView     simpleExoPlayerView;
    private AdaptiveMediaSourceEventListener mediaSourceEventListener;
    /**
     * Keyed by renderer type as returned by player.getRendererType, not by renderer index.
     */
    private Map<Integer, List<Format>>       trackFormats = new HashMap<>();
    private JSONObject              loadArguments;
    private ExoPlayerMediaSessionAdaptor mediaSessionAdaptor;
    public DefaultDrmSessionManager.EventListener drmSessionEventsListener;
    private ExoPlayer.EventListener exoPlayerEventListener = new LocalExoPlayerEventListener();
    private PlaybackControlView.VisibilityListener visibilityListener = new LocalVisibilityListener();
    private ExtractorMediaSource.EventListener emptyExtractorEventListener = new EmptyExtractorEventListener();

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // MATCH_PARENT is -1, so this gives this view zero margins and makes it fill its parent.
        setViewport(0,0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        simpleExoPlayerView = new SimpleExoPlayerView(context);
        simpleExoPlayerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(simpleExoPlayerView);

        // Added after the player view, so this full-size overlay sits above it in drawing order
        // and receives touches first.
        LinearLayout clickView = new LinearLayout(context);
        clickView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        clickView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR_TRANSPARENT));
        rootView.addView(clickView);

        addView(rootView);
        // Built with the bandwidth meter, so media and chunk loads feed the shared estimate;
        // manifest loads use a factory built without it.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        window = new Timeline.Window();
        simpleExoPlayerView.setControllerVisibilityListener(visibilityListener);
        // The built-in controls stay off; LocalVisibilityListener turns them off again whenever
        // their visibility changes.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
    }

    /**
     * load must have run first, because loadArguments is read here; skipTime defaults to 0 when
     * absent.
     */
    public void initMediaSession(Notificator notificator) {
        mediaSessionAdaptor = new ExoPlayerMediaSessionAdaptor(getContext(), notificator,
                loadArguments.optInt(SKIP_TIME, 0));
    }

    public boolean mediaSessionEnabled() {
        return mediaSessionAdaptor != null;
    }

    public void onActivityDestroyed() {
        releasePlayer();
    }

    public void setDrmSessionEventsListener(DefaultDrmSessionManager.EventListener drmSessionEventsListener) {
        this.drmSessionEventsListener = drmSessionEventsListener;
    }

    /**
     * trackSelector is null before the first player is built and after releasePlayer, so call this
     * only while a player exists.
     */
    public MappingTrackSelector.MappedTrackInfo getCurrentMappedTrackInfo() {
        return trackSelector.getCurrentMappedTrackInfo();
    }

    /**
     * Does nothing until load has set contentUri; it may be called again after a release or an
     * error to rebuild the player and re-prepare the source.
     */
    public void initializePlayer() {
        if (contentUri == null) {
            return;
        }
        String drmScheme = "";
        // The same contentType also picks the media source below. DASH streams get Widevine and
        // SmoothStreaming gets PlayReady. HLS and other types get no DRM session manager.
        if (contentType == C.TYPE_DASH){
            drmScheme = C.WIDEVINE_UUID.toString();
        } else if (contentType == C.TYPE_SS){
            drmScheme = C.PLAYREADY_UUID.toString();
        }
        if (player == null) {
            // drmScheme is never null here; the empty string left for HLS and other types yields
            // no UUID, so no DRM manager is built.
            UUID drmSchemeUuid = drmScheme != null && !drmScheme.isEmpty() ? UUID.fromString(drmScheme) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            try {
                if (drmSchemeUuid != null) {
                    // When laUrl is absent the license URL passed on is null.
                    String drmLicenseUrl = loadArguments.optString(LA_URL, null);
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, null);
                }
            } catch (UnsupportedDrmException e) {
                // On unsupported DRM the method returns with player still null, so nothing plays
                // and a later call tries the whole build again.
                return;
            }
            trackSelector = createTrackSelector();
            player = createPlayer(drmSessionManager, trackSelector);
            player.addListener(exoPlayerEventListener);
            simpleExoPlayerView.setPlayer(player);
            // The surface is made visible again because dispose hides it.
            simpleExoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
            // Only a static timeline is trusted to still have the window saved at release time.
            if (isTimelineStatic) {
                player.seekToDefaultPosition(playerWindow);
            }
            // A freshly built player has no source yet, so it must always be prepared below.
            needRetrySource = true;
        }
        if (needRetrySource) {
            Uri[] uris = new Uri[]{contentUri};
            Context context = getContext();
            // If a read-storage permission request was started, the method stops with
            // needRetrySource still true, so a later call prepares the source.
            if (context instanceof Activity && Util.maybeRequestReadExternalStoragePermission((Activity) context, uris)) {
                return;
            }
            MediaSource mediaSource = buildMediaSource(contentUri);
            // For static timelines both reset flags are false, keeping the position set by the
            // seek above; dynamic timelines start from their default position with fresh state.
            player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
            needRetrySource = false;
            player.setPlayWhenReady(true);
        }
        // Runs on every call, including calls that neither built a player nor prepared a source.
        if (mediaSessionEnabled()) {
            mediaSessionAdaptor.activate(player,
                    loadArguments.optBoolean(IS_LINEAR, false),
                    loadArguments.optJSONObject(MEDIA_DESCRIPTION));
        }
    }

    protected SimpleExoPlayer createPlayer(DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                           MappingTrackSelector trackSelector){
        // Trimming on reset is on, and each allocation is 32768 bytes.
        DefaultAllocator allocator = new DefaultAllocator(true, 32768);
        CustomLoadControl loadControl = new CustomLoadControl(allocator);
        // extension renderer mode 2: prefer extension renderers
        return ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl,
                drmSessionManager, 2);
    }

    protected MappingTrackSelector createTrackSelector() {
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        return new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    /**
     * For DASH and SmoothStreaming the manifest factory is built without the bandwidth meter,
     * while chunks use mediaDataSourceFactory, which has it, so only chunk loads shape the
     * adaptive estimate.
     */
    private MediaSource buildMediaSource(Uri uri) {
        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler,
                        mediaSourceEventListener);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler,
                        mediaSourceEventListener);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler,
                        mediaSourceEventListener);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, emptyExtractorEventListener);
            // Any content type other than DASH, SmoothStreaming, HLS or OTHER ends here, and load
            // propagates the exception to its caller.
            default: {
                throw new IllegalStateException("Unsupported type: " + contentType);
            }
        }
    }

    /**
     * Builds a session manager whose license requests are sent over HTTP to licenseUrl, with
     * events posted on mainHandler to drmSessionEventsListener as it stands when the manager is
     * built.
     */
    protected DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                    String licenseUrl, String[] keyRequestPropertiesArray)
            throws UnsupportedDrmException {
        // Below JELLY_BEAN_MR2 there is no framework MediaDrm, so playback goes ahead without a DRM
        // session manager.
        if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // Entries are read as name and value pairs; with ["a", "1", "b"] only a=1 is set and
            // the trailing unpaired "b" is ignored.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback,
                null, mainHandler, drmSessionEventsListener);
    }

    /**
     * Safe to call repeatedly; the media session is deactivated even when no player exists.
     */
    public void releasePlayer() {
        if (mediaSessionEnabled()) {
            mediaSessionAdaptor.deactivate();
        }
        if (player != null) {
            // The window index is saved before release, because the player cannot be queried
            // afterwards.
            playerWindow = player.getCurrentWindowIndex();
            // The listener is removed first so no callbacks reach this view from a player that is
            // being released.
            player.removeListener(exoPlayerEventListener);
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Hides the video surface before releasing; initializePlayer makes it visible again when a new
     * player is built.
     */
    public void dispose() {
        simpleExoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
        releasePlayer();
    }

    /**
     * DefaultDataSourceFactory serves local and content URIs itself and delegates HTTP(S) to the
     * inner HTTP factory, which shares the same meter or none.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
        return new DefaultDataSourceFactory(getContext(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    protected HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
        return buildHttpDataSourceFactory(bandwidthMeter);
    }

    /**
     * Util.getUserAgent builds the user agent string from the name "VideoLoad" together with
     * details read from the context.
     */
    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), "VideoLoad"),
                bandwidthMeter);
    }

    /**
     * The margins place this view at x and y inside a parent that honours margin layout params;
     * the width and height may be pixel sizes or MATCH_PARENT or WRAP_CONTENT.
     */
    public void setViewport(int x, int y, int width, int height) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        setLayoutParams(layoutParams);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * The first load only marks the view active; each later load releases the current player so
     * initializePlayer builds a new one for the new content.
     */
    public void load(Uri contentUri, int contentType, JSONObject loadArguments) {
        this.contentUri = contentUri;
        this.contentType = contentType;
        this.loadArguments = loadArguments;
        if (!isActive) {
            isActive = true;
        } else {
            releasePlayer();
        }
        initializePlayer();
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void setMediaSourceEventListener(AdaptiveMediaSourceEventListener mediaSourceEventListener) {
        this.mediaSourceEventListener = mediaSourceEventListener;
    }

    /**
     * Returns null when no formats have been recorded for that renderer type yet.
     */
    public List<Format> getTotalTrackInfo(int renderType) {
        return trackFormats.get(renderType);
    }

    public void setPlayWhenReady(boolean value) {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(value);
    }

    public void seekTo(long positionMs) {
        if (player == null) {
            return;
        }
        player.seekTo(positionMs);
    }

    /**
     * Returns 0 when there is no player, for example before load or after a release.
     */
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public void setVolume(float volume) {
        if (player == null) {
            return;
        }
        player.setVolume(volume);
    }

    /**
     * Updates the view's shared playback state from player callbacks on its own thread.
     */
    public class LocalExoPlayerEventListener implements ExoPlayer.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // The last window decides: a timeline whose last window is dynamic, such as a live
            // stream, gives false, and an empty or null timeline also gives false.
            isTimelineStatic = timeline != null && timeline.getWindowCount() > 0
                    && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (player == null) {
                return;
            }
            // Mapped info can still be null before the first selection, so the lists are only
            // rebuilt once it exists.
            MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
            if (info == null) {
                return;
            }
            // Each renderer index maps to a renderer type, and each track group under it becomes a
            // list of every format it holds.
            for (int i = 0; i < trackSelections.length; i++) {
                TrackGroupArray groups = info.getTrackGroups(i);
                for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
                    List<Format> list = new ArrayList<>();
                    for (int formatIndex = 0; formatIndex < groups.get(groupIndex).length; formatIndex++) {
                        Format format = groups.get(groupIndex).getFormat(formatIndex);
                        list.add(format);
                    }
                    // Later groups and renderers of the same type overwrite earlier entries, so
                    // with two audio groups only the second group's formats remain.
                    trackFormats.put(player.getRendererType(i), list);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Releasing saves the window index and clears the player; needRetrySource is then set
            // so the next initializePlayer call re-prepares the source.
            releasePlayer();
            needRetrySource = true;
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            /*parameter ignored*/
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            /*parameter ignored*/
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            /*parameter ignored*/
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            /*parameter ignored*/
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            /*parameter ignored*/
        }
    }

    public class LocalVisibilityListener implements PlaybackControlView.VisibilityListener {

        @Override
        public void onVisibilityChange(int visibility) {
            // Turning the controller off again on every visibility change keeps the built-in
            // controls hidden whatever triggered them.
            simpleExoPlayerView.setUseController(false);
        }
    }
}
