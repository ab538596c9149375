/*
 * Drives the video plugin the way the page does. Each test builds MainActivity, inits the plugin,
 * then calls actions through Page and waits with settle() until replies and player events are in
 * received(). Events arrive as JSON payloads with a type field, and last() finds the newest one of
 * a type, so a later event hides an earlier one. All media come over HTTP from the MEDIA prefix,
 * which must serve the sd, missing, unplayable, protected and dynamic manifests the tests name.
 */
package de.lorvavan.videoload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.veldedex.mdk.video.exoplayer.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The video plugin's actions, the player's events and the media session, from the
 * page's calls through MainActivity's video view and the player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {
    /**
     * Prefix for every manifest path. MainActivityTest reuses it, so both classes depend on the
     * same media layout.
     */
    static final String MEDIA = "http://127.0.0.1:8089/media/trailers/40117/";

    private Page page;
    private VideoView videoView;

    @Before
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        videoView = activity.getVideoView();
        page = new Page(activity);
        page.call("VideoPlugin", "init", "[]");
    }

    /**
     * Each action is followed by settle, so asynchronous replies and events are in received()
     * before a test reads them.
     */
    private void call(String action, String arguments) throws Exception {
        page.call("VideoPlugin", action, arguments);
        page.settle();
    }

    private void load(String manifest, String requestInfo) throws Exception {
        // Builds the argument array as the manifest URL, 0, then the request info object. For
        // example, sd/Manifest with {} sends the URL string, 0 and {}.
        call("load", "[\"" + MEDIA + manifest + "\", 0, " + requestInfo + "]");
    }

    /**
     * The last event of this type that the page received, or null.
     */
    private JSONObject last(String type) throws Exception {
        List<Page.Message> received = page.received();
        // Walks back from the newest message. Payloads that are not JSON objects, such as bare
        // strings, fail the brace check and are skipped before parsing, which would throw on them.
        for (int i = received.size() - 1; i >= 0; i--) {
            String payload = received.get(i).payload;
            if (payload.startsWith("{") && type.equals(new JSONObject(payload).optString("type"))) {
                return new JSONObject(payload);
            }
        }
        return null;
    }

    @Test
    public void loadReportsTimelineStateTracksAndSourceEvents() throws Exception {
        load("sd/Manifest", "{}");

        assertNotNull(last("LOAD"));
        JSONObject window = last("onTimelineChanged").getJSONObject("value").getJSONObject("timeline")
                .getJSONArray("windows").getJSONObject(0);
        assertEquals(90000, window.getLong("duration"));
        assertFalse(window.getBoolean("isDynamic"));
        assertEquals(Player.STATE_READY, last("onStateChanged").getJSONObject("value").getInt("playbackState"));
        assertTrue(last("onLoadCompleted").getJSONObject("value").getLong("bytesLoaded") > 0);
        assertEquals("v720", last("onVideoFormatEnabled").getJSONObject("value").getJSONObject("format").getString("id"));
        assertEquals("a128", last("onAudioFormatEnabled").getJSONObject("value").getJSONObject("format").getString("id"));

        // Track info lists every video format, two here with the 1280-wide one second, and the
        // single audio track with language de.
        call("get_total_video_info", "[]");
        JSONArray video = last("GET_TOTAL_VIDEO_INFO").getJSONArray("value");
        assertEquals(2, video.length());
        assertEquals(1280, video.getJSONObject(1).getInt("width"));
        call("get_total_audio_info", "[]");
        JSONArray audio = last("GET_TOTAL_AUDIO_INFO").getJSONArray("value");
        assertEquals(1, audio.length());
        assertEquals("de", audio.getJSONObject(0).getString("language"));
    }

    @Test
    public void controlActionsReachThePlayer() throws Exception {
        load("sd/Manifest", "{}");
        SimpleExoPlayer player = videoView.getPlayer();

        // Each action replies with its own upper-case type. Both the reply and the player's state
        // are checked.
        call("play_when_ready", "[true]");
        assertTrue(last("PLAY_WHEN_READY").getBoolean("value"));
        assertTrue(player.getPlayWhenReady());
        call("seek", "[5000]");
        call("get_current_position", "[]");
        assertEquals(5000, last("GET_CURRENT_POSITION").getLong("value"));
        // Of 10, 20, 640 and 360, the first ends up as the left margin and the last as the height
        // of the view's RelativeLayout parameters.
        call("set_viewport", "[10, 20, 640, 360]");
        assertNotNull(last("SET_VIEWPORT"));
        assertEquals(10, ((RelativeLayout.LayoutParams) videoView.getLayoutParams()).leftMargin);
        assertEquals(360, videoView.getLayoutParams().height);
        call("set_volume", "[0.5]");
        assertNotNull(last("SET_VOLUME"));
        assertEquals(0.5f, player.getVolume(), 0f);
        // Stop returns the player to idle but keeps it. Only dispose, below, clears the player.
        call("stop", "[]");
        assertNotNull(last("STOP"));
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());

        // These two replies are plain payloads, not typed JSON events, so the last message is read
        // directly rather than through last().
        call("get_current_version", "[]");
        assertEquals("s2.9.6", page.received().get(page.received().size() - 1).payload);
        call("get_physical_display_size", "[]");
        assertTrue(new JSONObject(page.received().get(page.received().size() - 1).payload).getInt("x") > 0);

        call("dispose", "[]");
        assertNull(videoView.getPlayer());
    }

    @Test
    public void unknownActionAndTrackInfoBeforeLoadAreErrors() throws Exception {
        // An action the plugin does not know gives an UNKNOWN event whose error code is 10000.
        call("fastForward", "[]");
        assertEquals(10000, last("UNKNOWN").getJSONObject("error").getInt("code"));

        call("get_total_video_info", "[]");
        assertNotNull(last("GET_TOTAL_VIDEO_INFO").getJSONObject("error"));

        // Seek without its position fails the call itself: the reply carries seek's callback id
        // and is not ok, unlike the typed error events above.
        String seek = page.call("VideoPlugin", "seek", "[]");
        page.settle();
        Page.Message reply = page.received().get(page.received().size() - 1);
        assertEquals(seek, reply.callbackId);
        assertFalse(reply.ok);
    }

    @Test
    public void failedLoadsAndUnplayableTracksAreErrors() throws Exception {
        load("missing/Manifest", "{}");
        assertNotNull(last("onError").getJSONObject("error"));

        load("unplayable/Manifest", "{}");
        assertTrue(last("onError").getJSONObject("error").getString("message").contains("video tracks"));
    }

    @Test
    public void refusedLicenseRequestIsDrmSessionManagerError() throws Exception {
        // The request info's laUrl sends license requests to the local server. The refusal comes
        // back as onDrmSessionManagerError.
        load("protected/Manifest", "{\"laUrl\": \"http://127.0.0.1:8089/license\"}");
        assertNotNull(last("onDrmSessionManagerError").getJSONObject("error"));
    }

    @Test
    public void liveContentThatTurnsStaticIsReportedAsEnded() throws Exception {
        load("dynamic/Manifest", "{}");
        assertTrue(last("onTimelineChanged").getJSONObject("value").getJSONObject("timeline")
                .getJSONArray("windows").getJSONObject(0).getBoolean("isDynamic"));
        // The loaded span has no end yet, so the new format's start time is reported.
        assertEquals(0, last("onVideoFormatEnabled").getJSONObject("value").getLong("mediaTimeMs"));
        // Counts the messages before the second load, so that only messages from that load are
        // checked.
        int timelines = page.received().size();

        // Loading static content over live content sends no new timeline, only an ended state:
        // playbackState 4 with playWhenReady false.
        load("sd/Manifest", "{}");
        boolean ended = false;
        for (Page.Message message : page.received().subList(timelines, page.received().size())) {
            assertFalse(message.payload.contains("onTimelineChanged"));
            ended |= message.payload.contains("{\"type\":\"onStateChanged\",\"value\":{\"playWhenReady\":false,\"playbackState\":4}}");
        }
        assertTrue(ended);
    }

    @Test
    public void id3MetadataFromThePlayerReachesThePage() throws Exception {
        load("sd/Manifest", "{}");
        // The player's private metadataOutput is fetched so that ID3 frames can be fed in as if
        // the stream carried them.
        MetadataOutput output = ReflectionHelpers.getField(videoView.getPlayer(), "metadataOutput");
        output.onMetadata(new Metadata(new TextInformationFrame("TIT2", "title", "Der stille Hafen")));
        page.settle();

        JSONObject metadata = last("onId3Metadata").getJSONObject("value");
        assertEquals("TIT2", metadata.getString("type"));
        assertEquals("Der stille Hafen", metadata.getString("value"));

        // Both frames go in one Metadata, and the latest onId3Metadata event holds both: the PRIV
        // bytes as privateData and the GEOB bytes as data, each a JSON array of byte values.
        output.onMetadata(new Metadata(new PrivFrame("ad-break", new byte[] {1, 2}),
                new GeobFrame("text/plain", "cue.txt", "cue", new byte[] {104, 105})));
        page.settle();
        metadata = last("onId3Metadata").getJSONObject("value");
        assertEquals("[1,2]", metadata.getJSONArray("privateData").toString());
        assertEquals("[104,105]", metadata.getJSONArray("data").toString());
    }

    @Test
    public void mediaSessionAdvertisesAllowedActionsAndRoutesCommandsToThePage() throws Exception {
        String description = "{\"mediaDescription\": {\"title\": \"Der stille Hafen\", \"mediaId\": \"40117\"}}";
        // Loads, inits the media session, then loads again with the same description. The state
        // and metadata checked below therefore come from a load made while the session exists.
        load("sd/Manifest", description);
        call("init_media_session", "[]");
        assertNotNull(last("INIT_MEDIA_SESSION"));
        load("sd/Manifest", description);

        // The session is private to the view's media session adaptor and is reached by reflection,
        // so renaming either field breaks the test.
        MediaSessionCompat session = ReflectionHelpers.getField(
                ReflectionHelpers.getField(videoView, "mediaSessionAdaptor"), "mediaSession");
        long actions = session.getController().getPlaybackState().getActions();
        // Exactly these six actions must be advertised. Any extra or missing action changes the
        // mask and fails the equality.
        long allowed = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        assertEquals(allowed, actions);
        MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
        assertEquals("Der stille Hafen", metadata.getDescription().getTitle().toString());

        // Robolectric's session binder doesn't pass controller commands on, so they are handed to
        // the session's callback as the system would.
        MediaSession.Callback commands = ReflectionHelpers.getField(
                ReflectionHelpers.getField((MediaSession) session.getMediaSession(), "mCallback"), "mCallback");
        // Pause and play both reach the page as onPlayPause, with false for pause and true for
        // play.
        commands.onPause();
        page.settle();
        assertFalse(last("onPlayPause").getBoolean("value"));
        commands.onPlay();
        page.settle();
        assertTrue(last("onPlayPause").getBoolean("value"));
        // A seek command reaches the page as onSeek and also moves the player, here to 30000 ms.
        commands.onSeekTo(30000);
        page.settle();
        assertEquals(30000, last("onSeek").getLong("value"));
        assertEquals(30000, videoView.getCurrentPosition());
        commands.onSkipToNext();
        page.settle();
        assertNotNull(last("onSkipToNext"));
    }
}
