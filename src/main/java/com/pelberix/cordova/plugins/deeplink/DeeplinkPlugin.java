/*
 * Cordova plugin that sends the data URI of VIEW intents to a single JavaScript subscriber.
 * Subscribing stores the callback and at once checks the activity's current intent, and intents
 * that arrive later come in through onNewIntent. Each result keeps the callback alive so that
 * further links reach the same subscriber, while unsubscribing drops the callback so that later
 * links are ignored.
 */
package com.pelberix.cordova.plugins.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkPlugin extends CordovaPlugin {

    public static final String TAG = "DeeplinkPlugin";

    public static final String EVENT_SUBSCRIBE = "jsSubscribeForEvent";
    public static final String EVENT_UNSUBSCRIBE = "jsUnsubscribeFromEvent";

    /**
     * There is only one subscriber, and a new subscribe call replaces the previous callback.
     */
    private CallbackContext subscriber;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (EVENT_SUBSCRIBE.equals(action)) {
            this.subscriber = callbackContext;

            // Checking the activity's intent at subscribe time delivers a link that launched the
            // app, and each new subscribe delivers it again.
            Intent intent = cordova.getActivity().getIntent();
            handleIntent(intent);

        } else if (EVENT_UNSUBSCRIBE.equals(action)) {
            this.subscriber = null;
        } else {
            // Returning false tells Cordova that the action is unknown.
            return false;
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {

        try {
            handleIntent(intent);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void handleIntent(Intent intent) throws JSONException {
        // Without a subscriber the intent is dropped, not queued for later.
        if (intent == null || subscriber == null) {
            return;
        }

        String action = intent.getAction();
        Uri data = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            JSONObject eventData = new JSONObject();
            eventData.put("data", data.toString());

            PluginResult result = new PluginResult(PluginResult.Status.OK, eventData);
            // Keeping the callback lets the same subscriber receive every later link.
            result.setKeepCallback(true);
            subscriber.sendPluginResult(result);
        }
    }
}
