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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Reconciles a channel's stored programs with new tiles by title. Titles no longer present are
 * deleted, new titles are inserted and matching ones are kept.
 */
public class UpdateChannelTask extends AsyncTask<ChannelDTO, Void, Long> {
    /**
     * Logs appear under the "CreateChannelTask" tag.
     */
    public static final String TAG = "CreateChannelTask";


    @Override
    protected Long doInBackground(ChannelDTO... dto) {
        List<ChannelDTO> params = Arrays.asList(dto);
        if (params.size() != 1) {
            return -1L;
        }

        ChannelDTO param = params.get(0);
        Context mContext = param.mContext;
        Subscription subscription = param.subscription;
        JSONArray tiles = param.tiles;

        long channelId = subscription.getChannelId();
        // tiles must be non-null here.
        Log.i(TAG, "> MovieUtil.createMoviesFromContentTiles: tiles.length = " + tiles.length());
        List<Movie> newMoviesLiist = MovieUtil.createMoviesFromContentTiles(mContext, tiles);

        List<Movie> movies = Database.getMovies(mContext, channelId);

        List<Movie> movieToDelete = new ArrayList<>();
        // Stored movies whose title has no match among the new movies are collected for deletion.
        movies.forEach(movie -> {
            String title = movie.getTitle();
            Movie movieToUpdate = newMoviesLiist.stream().filter(movie2 -> title.equals(movie2.getTitle())).findAny().orElse(null);
            if (movieToUpdate == null) {
                movieToDelete.add(movie);
            }
        });

        if (!movieToDelete.isEmpty()) {
            movieToDelete.forEach(movie -> {
                movies.remove(movie);
                // Removed from both the provider and the list that is saved below.
                TvUtil.deleteProgram(mContext, movie);
            });
        }

        // Iterate over a copy, as matched movies are removed from the list inside the loop
        new ArrayList<>(newMoviesLiist).forEach(newMovie -> {
            String title = newMovie.getTitle();
            // A title already stored keeps its existing program; only unmatched titles get a new
            // one.
            Movie movieToUpdate = movies.stream().filter(movie -> title.equals(movie.getTitle())).findAny().orElse(null);
            if (movieToUpdate == null) {
                long programId = TvUtil.insertProgram(mContext, channelId, newMovie);
                // A negative id means the insert failed. The movie is then left out of the saved
                // list.
                if (programId >= 0) {
                    newMovie.setProgramId(programId);
                    movies.add(newMovie);
                } else {
                    Log.e(TAG, "> new movie does not have programId: " + newMovie.toString());
                }
            }
            newMoviesLiist.remove(movieToUpdate);
        });

        // Saves the kept stored movies plus the successfully inserted ones under this channel id.
        Database.saveMovies(mContext, channelId, movies);
        return channelId;
    }

    @Override
    protected void onPostExecute(Long channelId) {
        super.onPostExecute(channelId);

    }

}
