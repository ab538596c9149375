/*
 * Tests that drive MainActivity under Robolectric with the stub TV provider, making calls through
 * Page the way the web page would. The content server comes from the videoload.content.host
 * property. Tests point it at paths under that server ("/changed", "/missing") to get other
 * configs, and the @After method puts the original back. Each call is followed by settle, so
 * background tasks finish before rows are read back from the provider and state from Database.
 */
package de.lorvavan.videoload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.SurfaceTexture;
import android.media.tv.TvContract;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pelberix.cordova.plugins.channels.model.Database;
import com.pelberix.cordova.plugins.channels.service.PreviewVideoInputService;
import com.pelberix.cordova.plugins.channels.sync.UpdateChannelJobService;
import com.veldedex.mdk.video.exoplayer.VideoView;

import de.lorvavan.videoload.tvprovider.TvProviderStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The page's channels call fills the home-screen channels from the content server,
 * the daily job refreshes them, and the TV input plays a program's preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private static final String CONTENT_HOST = "videoload.content.host";
    private final String server = System.getProperty(CONTENT_HOST);

    private MainActivity activity;
    private Page page;

    @Before
    public void start() {
        // The provider must be registered before the activity is built, so that the plugin's
        // writes land in the stub.
        Robolectric.setupContentProvider(TvProviderStub.class, TvContract.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Page(activity);
    }

    @After
    public void restoreContentHost() {
        System.setProperty(CONTENT_HOST, server);
    }

    /**
     * Sets the host first, because the task reads it when it fetches. It then sends the token and
     * cid, and settles so that every row and saved value exists before the assertions.
     */
    private void processConfig(String contentHost) throws Exception {
        System.setProperty(CONTENT_HOST, contentHost);
        page.call("Channels", "processConfig", "[\"token-1\", \"cid-1\"]");
        page.settle();
    }

    private List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        // Each row is copied into ContentValues so the assertions can read columns by name after
        // the cursor is closed.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Channel id by display name.
     */
    private Map<String, Long> channels() {
        // Keyed by display name in a TreeMap; if two channels share a name, only the last id read
        // is kept.
        Map<String, Long> channels = new TreeMap<>();
        for (ContentValues channel : rows(TvContract.Channels.CONTENT_URI)) {
            channels.put(channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME), channel.getAsLong(TvContract.Channels._ID));
        }
        return channels;
    }

    /**
     * A channel's programs by title.
     */
    private Map<String, ContentValues> programs(long channelId) {
        Map<String, ContentValues> programs = new TreeMap<>();
        for (ContentValues program : rows(TvContract.PreviewPrograms.CONTENT_URI)) {
            // The query has no selection, so programs are filtered by channel here. A row with no
            // channel id would fail when its value is unboxed.
            if (program.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channelId) {
                programs.put(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE), program);
            }
        }
        return programs;
    }

    @Test
    public void processConfigCreatesAChannelPerSectionWithItsPrograms() throws Exception {
        // Taken before the call, so it gives a lower bound for the stored lastTimeUpdated.
        long before = System.currentTimeMillis();
        processConfig(server);

        // The first message is processConfig's own success callback, sent before the background
        // task runs.
        assertTrue(page.received().get(0).ok);
        assertEquals("token-1", Database.getRequestProperty(activity, "REQUEST_PROP_DEVICE_TOKEN"));
        assertEquals("cid-1", Database.getRequestProperty(activity, "REQUEST_PROP_CID"));
        Map<String, Long> channels = channels();
        assertEquals(Set.of("Neu im Kino", "Serien-Highlights", "Dokumentationen"), channels.keySet());
        long cinema = channels.get("Neu im Kino");
        ContentValues cinemaRow = rows(TvContract.buildChannelUri(cinema)).get(0);
        assertEquals("vodapp://catalog.example/browse/Neu%20im%20Kino", cinemaRow.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI));
        // A non-null stream shows that a logo was stored for the channel.
        assertNotNull(activity.getContentResolver().openInputStream(TvContract.buildChannelLogoUri(cinema)));

        // The tile with an empty title and the one whose details are missing are skipped.
        Map<String, ContentValues> cinemaPrograms = programs(cinema);
        assertEquals(Set.of("Der stille Hafen", "Ein Sommer in Kaltenbrunn"), cinemaPrograms.keySet());
        ContentValues movie = cinemaPrograms.get("Der stille Hafen");
        assertEquals("3.5", movie.getAsString(TvContract.PreviewPrograms.COLUMN_REVIEW_RATING));
        assertEquals(5640000, (int) movie.getAsInteger(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS));
        Uri preview = Uri.parse(movie.getAsString(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI));
        // The preview URI carries the manifest in its mpd parameter, which
        // PreviewVideoInputService reads on tune.
        assertEquals("https://content.example/media/trailers/40117/sd/Manifest", preview.getQueryParameter("mpd"));
        Map<String, ContentValues> series = programs(channels.get("Serien-Highlights"));
        assertEquals(Set.of("Hafenwache"), series.keySet());
        assertEquals(TvContract.PreviewPrograms.TYPE_TV_SERIES, (int) series.get("Hafenwache").getAsInteger(TvContract.PreviewPrograms.COLUMN_TYPE));

        // The section flagged for the home screen and the one listed in "channels" ("1, 2") are asked to be shown.
        Set<Long> shown = new HashSet<>();
        // Drains every activity started for a result and counts only the browsable requests,
        // collecting their channel ids.
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE.equals(started.intent.getAction())) {
                shown.add(started.intent.getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1));
            }
        }
        assertEquals(Set.of(cinema, channels.get("Serien-Highlights")), shown);

        assertEquals(3, Database.getSubscriptions(activity).size());
        // The two saved movies match the two programs that were kept for that channel.
        assertEquals(2, Database.getMovies(activity, cinema).size());
        // Read through reflection because Subscription has no getter for lastTimeUpdated.
        long updated = ReflectionHelpers.getField(Database.findSubscriptionById(activity, 1), "lastTimeUpdated");
        assertTrue(updated >= before && updated <= System.currentTimeMillis());
    }

    @Test
    public void secondCallReconcilesTheProgramsByTitle() throws Exception {
        processConfig(server);
        long cinema = channels().get("Neu im Kino");
        // The id is recorded so the check after the second call can show that this program's row
        // was kept.
        long keptId = programs(cinema).get("Ein Sommer in Kaltenbrunn").getAsLong(TvContract.PreviewPrograms._ID);

        processConfig(server + "/changed");
        assertEquals(3, channels().size());
        Map<String, ContentValues> cinemaPrograms = programs(cinema);
        assertEquals(Set.of("Ein Sommer in Kaltenbrunn", "Nachtzug nach Triest"), cinemaPrograms.keySet());
        // An unchanged id means the program sharing a title was kept in place rather than deleted
        // and inserted again.
        assertEquals(keptId, (long) cinemaPrograms.get("Ein Sommer in Kaltenbrunn").getAsLong(TvContract.PreviewPrograms._ID));
        assertEquals(2, Database.getMovies(activity, cinema).size());
    }

    @Test
    public void configThatCannotBeFetchedCreatesNothing() throws Exception {
        // A config that cannot be fetched must leave both the provider and Database empty, and the
        // job below must still finish.
        processConfig(server + "/missing");
        assertTrue(channels().isEmpty());
        assertTrue(Database.getSubscriptions(activity).isEmpty());

        // The job is started with null parameters, and its finished flag is polled.
        UpdateChannelJobService job = Robolectric.setupService(UpdateChannelJobService.class);
        job.onStartJob(null);
        // Each settle needs five quiet rounds of at least 20 ms, so at least 100 ms. One hundred
        // waits therefore give the job at least 10 seconds.
        for (int wait = 0; wait < 100 && !shadowOf(job).getIsJobFinished(); wait++) {
            page.settle();
        }
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void initializeProgramsBroadcastSchedulesTheDailyJob() {
        activity.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS));
        // Idling the main looper lets the broadcast reach its receiver before the scheduler is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<JobInfo> jobs = activity.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(UpdateChannelJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        assertEquals(UpdateChannelJobService.UPDATE_TIME_MS, jobs.get(0).getIntervalMillis());
    }

    @Test
    public void jobRunRefreshesEveryStoredSubscription() throws Exception {
        processConfig(server);
        long cinema = channels().get("Neu im Kino");
        // Changed after the first run, so the job's own fetch gets the changed config.
        System.setProperty(CONTENT_HOST, server + "/changed");

        UpdateChannelJobService job = Robolectric.setupService(UpdateChannelJobService.class);
        assertTrue(job.onStartJob(null));
        // Waits for both the new program and the finished flag, because the program can appear
        // before the job reports that it is done.
        for (int wait = 0; wait < 100 && !(programs(cinema).containsKey("Nachtzug nach Triest") && shadowOf(job).getIsJobFinished()); wait++) {
            page.settle();
        }
        assertEquals(Set.of("Ein Sommer in Kaltenbrunn", "Nachtzug nach Triest"), programs(cinema).keySet());
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void previewInputPlaysTheProgramsPreviewVideoOnTheGivenSurface() throws Exception {
        processConfig(server);
        Uri preview = Uri.parse(programs(channels().get("Neu im Kino")).get("Der stille Hafen")
                .getAsString(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI));

        PreviewVideoInputService service = Robolectric.setupService(PreviewVideoInputService.class);
        TvInputService.Session session = service.onCreateSession(preview.getQueryParameter("input"));
        // A real Surface is needed so the check below can compare by identity.
        Surface surface = new Surface(new SurfaceTexture(0));
        // The surface is set before the tune, so it is attached by the showOnSurface call inside
        // onTune.
        session.onSetSurface(surface);
        assertTrue(session.onTune(preview));

        VideoView videoView = ReflectionHelpers.getField(session, "videoView");
        SimpleExoPlayer player = videoView.getPlayer();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        assertEquals(90000, player.getDuration());
        // Compared with == to show that the very surface handed to the session reached the player.
        assertTrue(surface == ReflectionHelpers.getField(player, "videoSurface"));

        session.onRelease();
        // Releasing the session disposes the view, which leaves it with no player.
        assertNull(videoView.getPlayer());
    }
}
