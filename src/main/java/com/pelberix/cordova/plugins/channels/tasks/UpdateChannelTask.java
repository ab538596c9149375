/*
 * Reconciles an existing channel's programs with fresh tiles, matching movies only by title.
 * Stored movies whose title is gone are deleted as programs, new titles are inserted as programs,
 * and titles present in both keep their stored entry and program id. The merged list is saved for
 * the channel id, which is also the result; the result is -1 when the task gets anything but
 * exactly one DTO.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class UpdateChannelTask extends AsyncTask<ChannelDTO, Void, Long> {
    /**
     * Same tag as CreateChannelTask, so both write under one log tag.
     */
    public static final String TAG = "CreateChannelTask";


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

        long channelId = subscription.getChannelId();
        // tiles must be non-null; the callers shown pass it only after a null check or a
        // successful getJSONArray.
        Log.i(TAG, "> MovieUtil.createMoviesFromContentTiles: tiles.length = " + tiles.length());
        List<Movie> newMoviesList = MovieUtil.createMoviesFromContentTiles(context, tiles);

        // This list gets removals and additions below, so it must be modifiable.
        List<Movie> movies = Database.getMovies(context, channelId);

        List<Movie> moviesToDelete = new ArrayList<>();
        // Example: stored [A, B] and new [B, C] mark A for deletion.
        movies.forEach(movie -> {
            String title = movie.getTitle();
            Movie movieToUpdate = newMoviesList.stream().filter(movie2 -> title.equals(movie2.getTitle())).findAny().orElse(null);
            if (movieToUpdate == null) {
                moviesToDelete.add(movie);
            }
        });

        if (!moviesToDelete.isEmpty()) {
            moviesToDelete.forEach(movie -> {
                movies.remove(movie);
                TvUtil.deleteProgram(context, movie);
            });
        }

        // Iterate over a copy, as matched movies are removed from the list inside the loop
        new ArrayList<>(newMoviesList).forEach(newMovie -> {
            String title = newMovie.getTitle();
            // Matches against the list as it now stands, including titles inserted earlier in this
            // loop. So if a title appears twice in the new tiles, only the first copy is inserted.
            Movie movieToUpdate = movies.stream().filter(movie -> title.equals(movie.getTitle())).findAny().orElse(null);
            if (movieToUpdate == null) {
                long programId = TvUtil.insertProgram(context, channelId, newMovie);
                // A failed insert is not added to movies, so the title stays absent from the saved
                // list and is tried again on the next update.
                if (programId >= 0) {
                    newMovie.setProgramId(programId);
                    movies.add(newMovie);
                } else {
                    Log.e(TAG, "> new movie does not have programId: " + newMovie.toString());
                }
            }
            newMoviesList.remove(movieToUpdate);
        });

        // Kept movies carry their stored program ids, and new ones carry the ids returned by
        // insertProgram.
        Database.saveMovies(context, channelId, movies);
        return channelId;
    }

    @Override
    protected void onPostExecute(Long channelId) {
        super.onPostExecute(channelId);

    }

}
