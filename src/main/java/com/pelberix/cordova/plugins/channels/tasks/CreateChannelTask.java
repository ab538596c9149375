/*
 * Creates a single TV channel for a new subscription off the UI thread. It records the channel id
 * and time on the subscription, saves it, and passes the same DTO to CreateProgramsTask to fill in
 * programs. The DTO's context is kept in a field so onPostExecute can reuse it on the UI thread.
 * There it may ask the system to make the channel browsable. The context is also cast to
 * MainActivity for the permission request, so a context of any other type throws
 * ClassCastException.
 */
package com.pelberix.cordova.plugins.channels.tasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.tv.TvContract;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.model.Database;
import com.pelberix.cordova.plugins.channels.model.Subscription;
import com.pelberix.cordova.plugins.channels.tasks.dto.ChannelDTO;
import com.pelberix.cordova.plugins.channels.util.TvUtil;

import de.lorvavan.videoload.MainActivity;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

public class CreateChannelTask extends AsyncTask<ChannelDTO, Void, Subscription> {
    public static final String TAG = "CreateChannelTask";

    /**
     * Set in doInBackground and read in onPostExecute; it stays null when the DTO count check
     * fails.
     */
    private Context mContext;

    @Override
    protected Subscription doInBackground(ChannelDTO... dto) {
        List<ChannelDTO> params = Arrays.asList(dto);
        // Exactly one DTO is required; the null result leaves mContext null, so onPostExecute's
        // first test stops before touching the null subscription.
        if (params.size() != 1) {
            return null;
        }

        ChannelDTO param = params.get(0);
        mContext = param.mContext;
        Subscription subscription = param.subscription;

        long channelId = TvUtil.createChannel(mContext, subscription, "VIDEOLOAD_PROVIDER_ID_144");
        // A channel id of -1 means creation failed: the subscription comes back unchanged, unsaved
        // and without programs.
        if (channelId == -1) {
            return subscription;
        }

        // Epoch time in milliseconds.
        long currentTime = LocalDateTime.now(ZoneOffset.UTC).toInstant(ZoneOffset.UTC).toEpochMilli();
        // The channel id must be on the subscription before CreateProgramsTask starts, as that
        // task reads it from this same object.
        subscription.setChannelId(channelId);
        subscription.setLastTimeUpdated(currentTime);
        Log.i(TAG, "> New channelId = " + channelId);

        Log.i(TAG, "> shouldBeAddedToHomeScreen: " + subscription.shouldBeAddedToHomeScreen());

        Log.i(TAG, "> Database.saveSubscription");
        Database.saveSubscription(mContext, subscription);

        new CreateProgramsTask().executeOnExecutor(THREAD_POOL_EXECUTOR, param);

        if (mContext.checkCallingOrSelfPermission("android.permission.BIND_TV_INPUT") != PackageManager.PERMISSION_GRANTED) {
            // Request code 101 identifies this request when the activity receives the permission
            // result.
            ActivityCompat.requestPermissions(((MainActivity) mContext), new String[]{"android.permission.BIND_TV_INPUT"}, 101);
        }
        return subscription;
    }

    @Override
    protected void onPostExecute(Subscription subscription) {
        super.onPostExecute(subscription);

        // Runs on the UI thread. The prompt is shown only for subscriptions flagged for the home
        // screen whose channel was created.
        if (mContext != null && subscription.shouldBeAddedToHomeScreen() && subscription.getChannelId() != -1) {
            promptUserToDisplayChannel(mContext, subscription.getChannelId());
        }

    }

    private void promptUserToDisplayChannel(Context context, long channelId) {
        // Asks the system to let the user choose whether this channel shows on the home screen.
        Intent intent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
        intent.putExtra(TvContract.EXTRA_CHANNEL_ID, channelId);
        try {
            // The channel id, narrowed to int, serves as the request code, so the result can be
            // matched to the channel.
            getActivity(context).startActivityForResult(intent, (int) channelId);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Could not start activity: " + intent.getAction(), e);
        }
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until an Activity turns up, and
     * returns null if the chain ends without one. For example, a ContextThemeWrapper around an
     * activity yields that activity after one step.
     */
    Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

}
