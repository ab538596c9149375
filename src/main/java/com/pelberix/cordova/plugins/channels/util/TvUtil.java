/*
 * Manages Android TV home-screen preview channels and their programs through the TV provider's
 * content resolver. createChannel first calls checkChannelExists, then inserts a preview channel
 * and stores its logo when one is given. createPrograms, insertProgram and updateProgram all turn
 * each Movie into a PreviewProgram through buildProgram before writing it.
 * scheduleUpdateForChannel registers a periodic job for UpdateChannelJobService. All methods are
 * static, and they share only the log tag and the channel projection.
 */
package com.pelberix.cordova.plugins.channels.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.media.tv.Channel;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.model.Movie;
import com.pelberix.cordova.plugins.channels.model.Subscription;
import com.pelberix.cordova.plugins.channels.service.PreviewVideoInputService;
import com.pelberix.cordova.plugins.channels.sync.UpdateChannelJobService;

import java.util.ArrayList;
import java.util.List;

public class TvUtil {

    private static final String TAG = "TvUtil";

    /**
     * Only the id, display name and browsable columns are read back, and the scan below uses only
     * the display name from each row.
     */
    private static final String[] CHANNELS_PROJECTION = {
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
            TvContractCompat.Channels.COLUMN_BROWSABLE
    };

    /**
     * Check whether a channel with the given display name exists.
     *
     * @param context
     * @param channelName
     *
     * @return true if a channel with that display name exists
     */
    @WorkerThread
    public static boolean checkChannelExists(Context context, String channelName) {

        // No selection is given, so every channel row the provider returns to this app is scanned
        // one by one.
        Cursor query = context.getContentResolver().query(
                TvContractCompat.Channels.CONTENT_URI,
                CHANNELS_PROJECTION, null, null, null);

        // On an empty cursor moveToFirst is false, so the loop is skipped and the method falls
        // through to return false.
        if (query != null && query.moveToFirst()) {
            do {
                // The match is exact and case-sensitive, so "News" and "news" count as different
                // channels.
                boolean channelExists = channelName
                        .equals(Channel.fromCursor(query).getDisplayName());
                if (channelExists) {
                    // The cursor has to be closed here because this early return skips the close
                    // below.
                    query.close();
                    return true;
                }
            } while (query.moveToNext());
        }
        if (query != null) {
            query.close();
        }

        // the channel doesn't appear to exist, return false
        return false;
    }

    /**
     * Create Channel on channels.
     *
     * @param context
     * @param subscription
     * @param internalProviderId
     *
     * @return channel id
     */
    @WorkerThread
    public static long createChannel(Context context, Subscription subscription, String internalProviderId) {

        // Existence is decided only by display name, so a second subscription with the same name
        // creates no channel.
        boolean channelExists = checkChannelExists(context, subscription.getName());

        // Callers must treat -1 as "nothing created" and not as a channel id.
        if (channelExists) {
            // early out - channel already exists
            return -1;
        }

        Uri appLinkIntentUri = Uri.parse(subscription.getAppLinkIntentUri());

        Channel.Builder builder = new Channel.Builder();
        // TYPE_PREVIEW marks the row as a home-screen preview channel, and the parsed URI is
        // stored as the channel's app link.
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(subscription.getName())
                .setDescription(subscription.getDescription())
                .setInternalProviderId(internalProviderId)
                .setAppLinkIntentUri(appLinkIntentUri);

        Channel channel = builder.build();

        Log.d(TAG, "Creating channel: " + subscription.getName() + " | uri = " + appLinkIntentUri);
        Log.d(TAG, "Creating isBrowsable: " + channel.isBrowsable());

        Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
        Log.d(TAG, "channel insert at " + channelUri);

        // parseId takes the numeric last path segment of the returned row URI as the new channel
        // id.
        long channelId = ContentUris.parseId(channelUri);
        Log.d(TAG, "channel id " + channelId);

        // The logo is a drawable resource id, and values of 0 or below mean no logo is stored.
        int channelLogo = subscription.getChannelLogo();
        if (channelLogo > 0) {
            ChannelLogoUtils.storeChannelLogo(context, channelId, convertToBitmap(context, channelLogo));
        }

        // Only the subscription whose id is 0 asks the system to make the new channel browsable;
        // any other subscription's channel is left as inserted.
        if (subscription.getId() == 0) {
            TvContractCompat.requestChannelBrowsable(context, channelId);
        }

        return channelId;
    }

    /**
     * The result is the number of channel rows the provider returns, and it is 0 when the query
     * yields no cursor.
     */
    public static int getNumberOfChannels(Context context) {
        Cursor query = context.getContentResolver().query(
                TvContractCompat.Channels.CONTENT_URI,
                CHANNELS_PROJECTION,
                null, null, null);

        int count = 0;
        if (query != null) {
            count = query.getCount();
            query.close();
        }
        return count;
    }

    /**
     * VectorDrawables cannot be decoded by BitmapFactory, so they are drawn onto an ARGB_8888
     * bitmap at their intrinsic size, while other resources are decoded directly.
     */
    @NonNull
    public static Bitmap convertToBitmap(Context context, int channelLogo) {
        Bitmap bitmap;
        Drawable logoDrawable = context.getDrawable(channelLogo);
        if (logoDrawable instanceof VectorDrawable) {
            bitmap = Bitmap.createBitmap(logoDrawable.getIntrinsicWidth(),
                    logoDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds are set to the whole canvas so that the vector fills the bitmap it was
            // sized for.
            logoDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            logoDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), channelLogo);
        }
        return bitmap;
    }


    /**
     * Each Movie is inserted in order and gets the new program id, or -1, written back onto it.
     * The returned list holds those same mutated objects.
     */
    public static List<Movie> createPrograms(Context context, long channelId, List<Movie> movies) {
        List<Movie> newMovies = new ArrayList<>(movies.size());

        for (int i = 0; i < movies.size(); i++) {
            Movie movie = movies.get(i);
            movie.setProgramId(insertProgram(context, channelId, movie));
            newMovies.add(movie);
        }
        return newMovies;
    }

    public static void deleteProgram(Context context, Movie movie) {
        // The row to delete is found only by the program id stored on the movie.
        Uri previewProgramUri = TvContractCompat.buildPreviewProgramUri(movie.getProgramId());
        context.getContentResolver().delete(previewProgramUri, null, null);
        Log.d(TAG, "> Deleted program: " + movie.getProgramId());
    }

    /**
     * Returns the new program's row id, or -1 when the provider returns no URI for the insert.
     */
    public static long insertProgram(Context context, long channelId, Movie movie) {
        PreviewProgram program = buildProgram(context, channelId, movie);

        Uri programUri = context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());
        Log.d(TAG, "> Inserted new program: " + program.getContentId() + " | " + programUri);

        if (programUri != null) {
            return ContentUris.parseId(programUri);
        } else {
            Log.i(TAG,
                    "Program > problem parsing programUri: " + programUri + " | " + program.toString());
        }
        return -1;
    }

    /**
     * The program is rebuilt from the movie in full, and every column the builder sets overwrites
     * row programId.
     */
    public static void updateProgram(Context context, long channelId, long programId, Movie movie) {
        PreviewProgram program = buildProgram(context, channelId, movie);

        context.getContentResolver().update(
                TvContractCompat.buildPreviewProgramUri(programId),
                program.toContentValues(),
                null,
                null
        );
        Log.d(TAG, "> Updated program: " + programId);
    }


    /**
     * The card image becomes the poster art, and the app link built from the channel id, movie id
     * and category becomes the intent launched for this program.
     */
    @NonNull
    public static PreviewProgram buildProgram(Context context, long channelId, Movie movie) {
        Uri posterArtUri = Uri.parse(movie.getCardImageUrl());

        Uri intentUri = AppLinkUtil.buildProgramUri(channelId, movie.getId(), movie.getCategory());
        Log.d(TAG, "> Build program: " + intentUri);

        PreviewProgram.Builder builder = new PreviewProgram.Builder()
                .setChannelId(channelId)
                .setTitle(movie.getTitle())
                .setReleaseDate(movie.getReleaseDate())
                .setCanonicalGenres(movie.getGenres())
                .setAudioLanguages(movie.getLanguages())
                .setAuthor(movie.getAuthor())
                .setDescription(movie.getDescription())
                .setPosterArtUri(posterArtUri)
                .setIntentUri(intentUri);


        // A rating is written, with star style, only when the rating string is non-empty.
        if (movie.getRating().length() > 0) {
            builder.setReviewRating(movie.getRating()).setReviewRatingStyle(TvContractCompat.PreviewProgramColumns.REVIEW_RATING_STYLE_STARS);
        }

        Log.i(TAG, "movie.getPreviewURL() = " + movie.getPreviewURL());
        // Duration and item count are set only when they are positive. For example, a movie with
        // 10 episodes becomes TYPE_TV_SERIES with an item count of 10, and one with 0 episodes
        // becomes TYPE_MOVIE.
        if (movie.getDurationMs() > 0) {
            builder.setDurationMillis(movie.getDurationMs());
        }
        if (movie.getEpisodesCount() > 0) {
            builder.setItemCount(movie.getEpisodesCount());
            builder.setType(TvContractCompat.PreviewPrograms.TYPE_TV_SERIES);
        } else {
            builder.setType(TvContractCompat.PreviewPrograms.TYPE_MOVIE);
        }

        // The preview video URI is a preview-program URI built from the movie id, which must parse
        // as a long. It carries the preview input's id as "input" and the preview URL as "mpd", so
        // id "42" yields the URI for program 42 with both query parameters appended.
        if (movie.getPreviewURL() != null) {
            ComponentName componentName = new ComponentName(context, PreviewVideoInputService.class);

            Uri previewVideoURI = TvContractCompat.buildPreviewProgramUri(Long.parseLong(movie.getId()));
            Uri uri = previewVideoURI.buildUpon()
                    .appendQueryParameter("input", TvContractCompat.buildInputId(componentName))
                    .appendQueryParameter("mpd", movie.getPreviewURL())
                    .build();
            builder.setPreviewVideoUri(uri);
        }

        return builder.build();
    }


    public static void scheduleUpdateForChannel(Context context) {
        ComponentName component = new ComponentName(context, UpdateChannelJobService.class);

        // A fixed job id means that each call replaces any job already scheduled under that id
        // instead of adding another one.
        int channelUpdateJobId = 123456789;
        JobInfo.Builder builder = new JobInfo.Builder(channelUpdateJobId, component);

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setOverrideDeadline(0);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        // The job repeats every UpdateChannelJobService.UPDATE_TIME_MS, needs any network
        // connection, and does not wait for idle or charging.
        builder.setPeriodic(UpdateChannelJobService.UPDATE_TIME_MS);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Log.d(TAG, "> Scheduled channels update.");
        jobScheduler.schedule(builder.build());
    }
}
