/*
 * Syncs the channel set with the remote quick-links config, treating each section's "position" as
 * its channel id. Sections that already have a subscription get an UpdateChannelTask with their
 * tiles. The others get a new subscription, a CreateChannelTask and a call to schedule the update
 * job. The comma-separated "channels" string can flag sections for the home screen in addition to
 * each section's own "homeScreen" flag. doInBackground returns -1 when no config arrives and 0
 * otherwise, even after a JSON error stops the loop partway.
 */
package com.pelberix.cordova.plugins.channels.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.model.Database;
import com.pelberix.cordova.plugins.channels.model.Subscription;
import com.pelberix.cordova.plugins.channels.tasks.dto.ChannelDTO;
import com.pelberix.cordova.plugins.channels.util.AppLinkUtil;
import com.pelberix.cordova.plugins.channels.util.NetworkUtil;
import com.pelberix.cordova.plugins.channels.util.TvUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessConfigTask extends AsyncTask<Void, Void, Long> {
    public static final String TAG = "ProcessConfigTask";

    private Context mContext;

    public ProcessConfigTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        try {
            JSONObject config = NetworkUtil.fetchJSON(mContext, "https://content.example/cvss/ce01/vodplayer/v3/quickLinks?format=samsung");
            if (config == null) {
                Log.e(TAG, "Can't get config");
                return -1L;
            }

            JSONArray sections = config.getJSONArray("sections");
            // A missing "channels" key gives "", which parses to an empty list.
            List<Long> channelsOnHome = parseChannelsOnHomeScreen(config.optString("channels", ""));
            Log.i(TAG, "> parse config: sections.length() = " + sections.length());
            Log.i(TAG, "> channelsOnHome = " + channelsOnHome);

            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                long channelId = section.getLong("position");
                JSONArray tiles = section.getJSONArray("tiles");
                String title = section.getString("title");
                boolean addToHomeScreen = section.optBoolean("homeScreen", false);

                if (channelsOnHome.contains(channelId)) {
                    // A long argument cannot narrow to int, so this boxes and calls
                    // remove(Object), removing the value rather than an index. Example: "3, 7" and
                    // position 7 flag the section, leaving [3].
                    channelsOnHome.remove(channelId);
                    addToHomeScreen = true;
                }

                Log.i(TAG, "> parse config: section.title = " + title + " | tiles size: " + tiles.length());

                Log.i(TAG, "> addToHomeScree: " + channelId + " | " + addToHomeScreen);
                // Existing subscriptions get only new tiles; the title and home-screen flag worked
                // out above apply only to new ones.
                if (Database.isSubscriptionExists(mContext, channelId)) {
                    Subscription subscription = Database.findSubscriptionById(mContext, channelId);
                    new UpdateChannelTask().executeOnExecutor(THREAD_POOL_EXECUTOR, new ChannelDTO(mContext, subscription, tiles));

                } else {
                    Subscription subscription = Subscription.createSubscription(
                            title,
                            AppLinkUtil.buildChannelUri(title).toString(),
                            channelId,
                            addToHomeScreen
                    );

                    new CreateChannelTask().executeOnExecutor(THREAD_POOL_EXECUTOR, new ChannelDTO(mContext, subscription, tiles));

                    Log.i(TAG, "> TvUtil.scheduleUpdateForChannel");
                    // Called once for each new section, not once per config.
                    TvUtil.scheduleUpdateForChannel(mContext);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also reached after a JSONException, so 0 does not prove every section was handled.
        return 0L;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // Drops the context reference once the task has finished.
        mContext = null;
    }

    /**
     * Example: "3, 7" gives [3, 7]. Entries that are not numbers are skipped.
     */
    private List<Long> parseChannelsOnHomeScreen(String string) {
        // Empty input returns an immutable empty list, which the caller never removes from, since
        // contains fails first. Entries of digits only still reach parseLong, so one too long for
        // a long throws NumberFormatException, which the JSONException handler does not catch.
        if (string.length() > 0) {
            return Arrays.stream(string.split(","))
                    .map(String::trim)
                    .filter(entry -> entry.matches("\\d+"))
                    .mapToLong(Long::parseLong)
                    .boxed()
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

}
