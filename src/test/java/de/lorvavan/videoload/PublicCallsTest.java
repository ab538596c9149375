/*
 * Calls the plugin libraries' static helpers directly, the way other code does: the DRM options
 * parser, recommendations loaded from a URL, deep link URI builders and the rewrite of a TV
 * preview program. The program test registers TvProviderStub under the TvContract authority.
 * Inserts and queries on that authority then go to the stub instead of the system TV provider.
 */
package de.lorvavan.videoload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;

import com.pelberix.cordova.plugins.channels.model.Movie;
import com.pelberix.cordova.plugins.channels.util.AppLinkUtil;
import com.pelberix.cordova.plugins.channels.util.MovieUtil;
import com.pelberix.cordova.plugins.channels.util.TvUtil;
import com.veldedex.mdk.video.exoplayer.drm.parser.AdvancedDataParser;
import com.veldedex.mdk.video.exoplayer.drm.valueObject.AdvancedData;

import de.lorvavan.videoload.tvprovider.TvProviderStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The public calls that other code makes.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void advancedDataParserReadsFieldsUntilOneHasTheWrongType() throws Exception {
        // When every field has the right type, each one is read, and a key that is absent stays
        // null.
        AdvancedData data = AdvancedDataParser.parse(new JSONObject(
                "{\"maxBitrate\": 3000000, \"laUrl\": \"https://license.example/wv\", \"useL3\": true, \"customData\": \"abc\"}"));
        assertEquals(3000000, data.maxBitrate);
        assertEquals("https://license.example/wv", data.laUrl);
        assertEquals(true, data.useL3);
        assertEquals("abc", data.customData);
        assertNull(data.customDataForAudio);

        // useL3 is a string here, not a boolean. The parser stops at the first mistyped field:
        // maxBitrate and laUrl, read before it, keep their values, useL3 stays false and
        // customData after it stays null.
        AdvancedData broken = AdvancedDataParser.parse(new JSONObject(
                "{\"maxBitrate\": 800, \"laUrl\": \"https://license.example/wv\", \"useL3\": \"often\", \"customData\": \"abc\"}"));
        assertEquals(800, broken.maxBitrate);
        assertEquals("https://license.example/wv", broken.laUrl);
        assertFalse(broken.useL3);
        assertNull(broken.customData);
    }

    @Test
    public void recommendationsAreTheGroupsMoviesAndSeasons() {
        // Expects exactly two items: the group's movie first, then a series entry built from a
        // season, whose card image is the season's cover.
        List<Movie> movies = MovieUtil.retrieveMoviesForRecommendations(
                "https://vod-api.example/cvss/ce01-cdn/vodplayer/v3/recommendations/32004");
        assertEquals(2, movies.size());
        assertEquals("movie", movies.get(0).getCategory());
        assertEquals("40117", movies.get(0).getId());
        assertEquals("Der stille Hafen", movies.get(0).getTitle());
        assertEquals("series", movies.get(1).getCategory());
        assertEquals("501", movies.get(1).getId());
        assertEquals("https://content.example/images/covers/s-501/small.jpg", movies.get(1).getCardImageUrl());
    }

    @Test
    public void appLinksNameTheChannelAndTheProgram() {
        // Spaces in a channel name are percent-encoded in the path. A program URI puts the number,
        // the category and the id into the path in that order, so 7, movie and 40117 give
        // playback/7/movie/40117.
        assertEquals("vodapp://catalog.example/browse/Neu%20im%20Kino", AppLinkUtil.buildChannelUri("Neu im Kino").toString());
        assertEquals("vodapp://catalog.example/playback/7/movie/40117", AppLinkUtil.buildProgramUri(7, "40117", "movie").toString());
    }

    @Test
    public void updateProgramRewritesTheProgramFromTheMovie() {
        Robolectric.setupContentProvider(TvProviderStub.class, TvContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        Movie movie = MovieUtil.buildMovieInfo("movie", "40233", "Ein Sommer in Kaltenbrunn", "", "2019",
                "https://content.example/images/covers/40233/small.jpg", new String[]{"de"}, new String[]{"Komödie"});
        // insertProgram returns the new row's id, which the update and the query below both use.
        long programId = TvUtil.insertProgram(context, 4, movie);

        movie.setTitle("Ein Sommer in Kaltenbrunn (Director's Cut)");
        movie.setRating("4.0");
        // The update rewrites the row from the whole movie. The changed title and rating land, and
        // the intent URI is rebuilt from 4, movie and 40233.
        TvUtil.updateProgram(context, 4, programId, movie);

        try (Cursor cursor = context.getContentResolver().query(TvContract.buildPreviewProgramUri(programId), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Ein Sommer in Kaltenbrunn (Director's Cut)", cursor.getString(cursor.getColumnIndex(TvContract.PreviewPrograms.COLUMN_TITLE)));
            assertEquals("4.0", cursor.getString(cursor.getColumnIndex(TvContract.PreviewPrograms.COLUMN_REVIEW_RATING)));
            assertEquals("vodapp://catalog.example/playback/4/movie/40233", cursor.getString(cursor.getColumnIndex(TvContract.PreviewPrograms.COLUMN_INTENT_URI)));
        }
    }
}
