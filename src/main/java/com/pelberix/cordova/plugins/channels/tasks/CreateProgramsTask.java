/*
 * Fills a newly created channel with programs. It turns the DTO's tiles into Movie objects,
 * inserts them as programs on the subscription's channel, then stores the movie list under that
 * channel id. UpdateChannelTask later compares fresh tiles against that stored list. The result is
 * the channel id, or -1 when the task gets anything but exactly one DTO; onPostExecute does
 * nothing with it.
 */
package com.pelberix.cordova.plugins.channels.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.model.Database;
import com.pelberix.cordova.plugins.channels.model.Movie;
import com.pelberix.cordova.plugins.channels.model.Subscription;
import com.pelberix.cordova.plugins.channels.tasks.dto.ChannelDTO;
import com.pelberix.cordova.plugins.channels.util.MovieUtil;
import com.pelberix.cordova.plugins.channels.util.TvUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class CreateProgramsTask extends AsyncTask<ChannelDTO, Void, Long> {
    public static final String TAG = "CreateProgramsTask";

    @Override
    protected Long doInBackground(ChannelDTO... dto) {
        List<ChannelDTO> params = Arrays.asList(dto);
        if (params.size() != 1) {
            return -1L;
        }

        ChannelDTO param = params.get(0);
        Context context = param.mContext;
        Subscription subscription = param.subscription;
        JSONArray tiles = param.tiles;

        Log.i(TAG, "> Create programs from subscription");
        // CreateChannelTask sets this id before it launches this task.
        long channelId = subscription.getChannelId();

        Log.i(TAG, "> MovieUtil.createMoviesFromContentTiles");
        List<Movie> movies = MovieUtil.createMoviesFromContentTiles(context, tiles);

        Log.i(TAG, "> TvUtil.createPrograms: " + movies.size());
        TvUtil.createPrograms(context, channelId, movies);

        Log.i(TAG, "> Database.saveMovies for channelId = " + channelId);
        // This saved list is the baseline that UpdateChannelTask compares by title.
        Database.saveMovies(context, channelId, movies);

        return channelId;
    }

    @Override
    protected void onPostExecute(Long channelId) {
        super.onPostExecute(channelId);

    }

}
