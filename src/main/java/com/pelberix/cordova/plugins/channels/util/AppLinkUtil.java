/*
 * Builds the app's deep-link URIs under one custom-scheme prefix: a playback link carrying a tile
 * and an application, and a browse link carrying an asset id.
 */
package com.pelberix.cordova.plugins.channels.util;

import android.net.Uri;

public class AppLinkUtil {
    private static final String SCHEMA_URI_PREFIX = "vodapp://catalog.example/";
    private static final String URI_VIEW = SCHEMA_URI_PREFIX + "browse";
    private static final String URI_PLAY = SCHEMA_URI_PREFIX + "playback";
    public static final String PLAYBACK = "playback";
    public static final String BROWSE = "browse";

    /**
     * Segments are appended as tileId, then applicationName, then applicationId, which is not the
     * parameter order; tile 7 gives playback/7/<name>/<id> under the prefix.
     */
    public static Uri buildProgramUri(long tileId, String applicationId, String applicationName) {
        return Uri.parse(URI_PLAY).buildUpon()
                .appendPath(String.valueOf(tileId))
                .appendPath(applicationName)
                .appendPath(applicationId).build();
    }

    public static Uri buildChannelUri(String assetId) {
        return Uri.parse(URI_VIEW).buildUpon()
                .appendPath(assetId).build();
    }
}
