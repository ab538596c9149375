package com.pelberix.cordova.plugins.channels.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import de.lorvavan.videoload.R;

/**
 * A config section that the app shows as a home-screen channel. The id is the section's position.
 */
public class Subscription implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String appLinkIntentUri;
    private long id;
    private boolean addToHomeScreen;
    private long channelId = -1;
    private long lastTimeUpdated;

    public static Subscription createSubscription(String name, String appLinkIntentUri, long id, boolean addToHomeScreen) {
        Subscription subscription = new Subscription();
        subscription.name = name;
        subscription.appLinkIntentUri = appLinkIntentUri;
        subscription.id = id;
        subscription.addToHomeScreen = addToHomeScreen;
        return subscription;
    }

    /**
     * The tiles of the section whose position is id, or null when no section has it.
     */
    public static JSONArray getTilesForSubscriptionId(JSONArray sections, long id) throws JSONException {
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            if (section.getLong("position") == id) {
                return section.getJSONArray("tiles");
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * A channel is described by its name.
     */
    public String getDescription() {
        return name;
    }

    public String getAppLinkIntentUri() {
        return appLinkIntentUri;
    }

    public long getId() {
        return id;
    }

    public boolean shouldBeAddedToHomeScreen() {
        return addToHomeScreen;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setLastTimeUpdated(long lastTimeUpdated) {
        this.lastTimeUpdated = lastTimeUpdated;
    }

    /**
     * Every channel shows the app's icon.
     */
    public int getChannelLogo() {
        return R.drawable.icon;
    }

    @Override
    public String toString() {
        return "Subscription{id=" + id + ", name=" + name + ", channelId=" + channelId + "}";
    }
}
