/*
 * Refreshes the programs of existing TV channels as a scheduled job. onStartJob reads the stored
 * subscriptions, then on a new thread fetches the remote quick-links config and starts one
 * UpdateChannelTask for each subscription whose stored record and config section both resolve. The
 * subscription list is read once, before the thread starts. onStartJob returns true, so the
 * scheduler treats the job as running until the thread's finally block calls jobFinished. That
 * happens after success, a null config or a JSON error alike.
 */
package com.pelberix.cordova.plugins.channels.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.model.Database;
import com.pelberix.cordova.plugins.channels.model.Subscription;
import com.pelberix.cordova.plugins.channels.tasks.UpdateChannelTask;
import com.pelberix.cordova.plugins.channels.tasks.dto.ChannelDTO;
import com.pelberix.cordova.plugins.channels.util.NetworkUtil;
import com.pelberix.cordova.plugins.channels.util.TvUtil;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChannelJobService extends JobService {
    private static final String TAG = "UpdateChannelJobService";

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which fits in int before it
     * widens to long.
     */
    public static final long UPDATE_TIME_MS = 24 * 60 * 60 * 1000;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob");
        final Context context = getApplicationContext();

        final List<Subscription> subscriptions = Database.getSubscriptions(context);
        int numChannels = TvUtil.getNumberOfChannels(context);
        Log.i(TAG, "SyncChannelTask : subscriptions = " + subscriptions);

        // This comparison only logs; the update below runs whatever its outcome.
        if (numChannels >= subscriptions.size() && !subscriptions.isEmpty()) {
            Log.d(TAG, "Already loaded default channels into the provider");
        }
        // Epoch time in milliseconds.
        final long currentTime = LocalDateTime.now(ZoneOffset.UTC).toInstant(ZoneOffset.UTC).toEpochMilli();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject config = NetworkUtil.fetchJSON(context, "https://content.example/cvss/ce01/vodplayer/v3/quickLinks?format=samsung");
                    // The early return still passes through finally, so jobFinished is called.
                    if (config == null) {
                        return;
                    }
                    JSONArray sections = config.getJSONArray("sections");
                    for (Subscription subscription : subscriptions) {
                        long channelId = subscription.getChannelId();
                        // The subscription is re-read from the database by channel id, and that
                        // record's id picks the section's tiles.
                        Subscription newSubscription = Database.findSubscriptionByChannelId(context, channelId);
                        JSONArray tiles = newSubscription != null
                                ? Subscription.getTilesForSubscriptionId(sections, newSubscription.getId())
                                : null;
                        // Both the stored record and its tiles must exist; otherwise the channel
                        // is skipped.
                        boolean isUpdatePossibleWithNewContent = newSubscription != null && tiles != null;
                        Log.i(TAG, "> channel.getChannelId() = " + channelId + " | isUpdatePossibleWithNewContent: " + isUpdatePossibleWithNewContent);
                        if (isUpdatePossibleWithNewContent) {
                            new UpdateChannelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ChannelDTO(context, newSubscription, tiles));
                            // The timestamp is set once the task is queued, not when it completes,
                            // since executeOnExecutor returns at once.
                            newSubscription.setLastTimeUpdated(currentTime);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // false tells the scheduler not to reschedule; this runs once the loop ends or
                    // fails.
                    jobFinished(params, false);
                }
            }
        }).start();

        // True tells the scheduler the job's work is still in progress; the thread above finishes
        // it.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the scheduler to reschedule a job stopped early; this method does nothing to
        // the worker thread.
        return true;
    }
}
