/*
 * AsyncTask that loads one Movie for a URL with MovieLoader off the main thread and hands it back
 * to a MovieCache. On completion, a non-null movie is stored in the owner's map under the key
 * unless that key is already present. The callback is then invoked with whatever was loaded, null
 * included.
 */
package com.galtelin.sokoban;

import android.graphics.Movie;
import android.os.AsyncTask;

final class MovieLoadTask extends AsyncTask<String, Void, Movie> {
    private String key;
    private MovieCache.MovieCallback callback;
    private MovieCache owner;

    MovieLoadTask(MovieCache owner, String key, MovieCache.MovieCallback callback) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
    }

    protected static Movie loadInBackground(String... params) {
        String url = params[0];
        MovieLoader loader = new MovieLoader();
        return loader.loadMovie(url);
    }

    @Override
    protected final Movie doInBackground(String... params) {
        String url = params[0];
        MovieLoader loader = new MovieLoader();
        return loader.loadMovie(url);
    }

    protected final void deliverMovie(Movie movie) {
        // A key already present keeps its first stored movie, so concurrent loads of the same URL
        // do not overwrite each other.
        if ( movie != null && !owner.movieMap.containsKey(key)) {
            owner.movieMap.put(key, movie);
        }
        if ( callback != null)
            callback.onMovieLoaded(movie);
    }

    @Override
    protected final void onPostExecute(Movie movie) {
        // Runs on the main thread, so movieMap is written from a single thread.
        if ( movie != null && !owner.movieMap.containsKey(key)) {
            owner.movieMap.put(key, movie);
        }
        // The callback receives null when loading failed, so callers must handle a null movie.
        if ( callback != null)
            callback.onMovieLoaded(movie);
    }
}
