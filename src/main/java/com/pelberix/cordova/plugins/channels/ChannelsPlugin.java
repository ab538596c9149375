package com.pelberix.cordova.plugins.channels;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelberix.cordova.plugins.channels.model.Database;
import com.pelberix.cordova.plugins.channels.tasks.ProcessConfigTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Takes the device token and cid from the page, stores them for the network calls, and starts
 * filling the home-screen channels from the config.
 */
public class ChannelsPlugin extends CordovaPlugin {

    public static final String ACTION_PROCESS_CONFIG = "processConfig";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!ACTION_PROCESS_CONFIG.equals(action)) {
            return false;
        }
        Activity activity = cordova.getActivity();
        Database.saveRequestProperty(activity, "REQUEST_PROP_DEVICE_TOKEN", args.getString(0));
        Database.saveRequestProperty(activity, "REQUEST_PROP_CID", args.getString(1));
        new ProcessConfigTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        callbackContext.success();
        return true;
    }
}
