/*
 * Cordova plugin that toggles the window's keep-screen-on flag. A "request" action adds the flag
 * and a "release" action clears it, with both names matched case-insensitively. Neither action
 * sends a success result.
 */
package com.pelberix.cordova.plugins.keepscreenon;

import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MassiveKeepScreenOnPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equalsIgnoreCase("request")) {
            // Window flags are changed on the UI thread, since execute is not guaranteed to run
            // there.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            return true;
        } else if (action.equalsIgnoreCase("release")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            return true;
        }

        // Any other action is reported through the error callback and by returning false.
        callbackContext.error("unknown action " + action);
        return false;
    }

}
