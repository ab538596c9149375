package com.pelberix.cordova.plugins.channels.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's own storage, kept in files across restarts: subscriptions by id, the movies of each
 * channel, and the request properties that the network calls send. Tasks on several threads use
 * it, so every access is synchronized.
 */
public class Database {
    private static final String SUBSCRIPTIONS = "subscriptions";
    private static final String MOVIES = "movies";
    private static final String REQUEST_PROPERTIES = "request_properties";

    public static synchronized List<Subscription> getSubscriptions(Context context) {
        return new ArrayList<>(subscriptions(context).values());
    }

    public static synchronized Subscription findSubscriptionById(Context context, long id) {
        return subscriptions(context).get(id);
    }

    public static synchronized Subscription findSubscriptionByChannelId(Context context, long channelId) {
        for (Subscription subscription : subscriptions(context).values()) {
            if (subscription.getChannelId() == channelId) {
                return subscription;
            }
        }
        return null;
    }

    public static synchronized boolean isSubscriptionExists(Context context, long id) {
        return subscriptions(context).containsKey(id);
    }

    public static synchronized void saveSubscription(Context context, Subscription subscription) {
        HashMap<Long, Subscription> subscriptions = subscriptions(context);
        subscriptions.put(subscription.getId(), subscription);
        write(context, SUBSCRIPTIONS, subscriptions);
    }

    /**
     * A channel with no saved movies gives an empty list; the list may be changed by the caller.
     */
    public static synchronized List<Movie> getMovies(Context context, long channelId) {
        ArrayList<Movie> movies = movies(context).get(channelId);
        return movies != null ? movies : new ArrayList<>();
    }

    public static synchronized void saveMovies(Context context, long channelId, List<Movie> movies) {
        HashMap<Long, ArrayList<Movie>> allMovies = movies(context);
        allMovies.put(channelId, new ArrayList<>(movies));
        write(context, MOVIES, allMovies);
    }

    /**
     * An unset property reads as empty, since a header or query value must not be null.
     */
    public static synchronized String getRequestProperty(Context context, String name) {
        String value = requestProperties(context).get(name);
        return value != null ? value : "";
    }

    public static synchronized void saveRequestProperty(Context context, String name, String value) {
        HashMap<String, String> properties = requestProperties(context);
        properties.put(name, value);
        write(context, REQUEST_PROPERTIES, properties);
    }

    private static HashMap<Long, Subscription> subscriptions(Context context) {
        return read(context, SUBSCRIPTIONS);
    }

    private static HashMap<Long, ArrayList<Movie>> movies(Context context) {
        return read(context, MOVIES);
    }

    private static HashMap<String, String> requestProperties(Context context) {
        return read(context, REQUEST_PROPERTIES);
    }

    /**
     * A missing or unreadable file reads as an empty map.
     */
    @SuppressWarnings("unchecked")
    private static <K, V> HashMap<K, V> read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<K, V>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    private static void write(Context context, String name, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
