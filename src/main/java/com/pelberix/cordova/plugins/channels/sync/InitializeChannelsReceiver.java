/*
 * Logs each broadcast it receives and asks TvUtil to schedule the channel update job, without
 * looking at the intent's action or extras.
 */
package com.pelberix.cordova.plugins.channels.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.util.TvUtil;

/**
 * Receiver that schedules the channel update.
 */
public class InitializeChannelsReceiver extends BroadcastReceiver {
    private static final String TAG = "InitializeChannelsRcvr";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(): " + intent);
        TvUtil.scheduleUpdateForChannel(context);
    }
}
