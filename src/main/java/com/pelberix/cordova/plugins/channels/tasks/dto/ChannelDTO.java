/*
 * Bundles a context, a subscription and a JSON array of tiles into one object so all three can be
 * passed along together; the constructor sets the public fields and nothing else reads or checks
 * them here.
 */
package com.pelberix.cordova.plugins.channels.tasks.dto;

import android.content.Context;

import com.pelberix.cordova.plugins.channels.model.Subscription;

import org.json.JSONArray;

public class ChannelDTO {

    public Context mContext;
    public Subscription subscription;
    public JSONArray tiles;

    public ChannelDTO(Context mContext, Subscription subscription, JSONArray tiles) {
        this.mContext = mContext;
        this.subscription = subscription;
        this.tiles = tiles;
    }
}
