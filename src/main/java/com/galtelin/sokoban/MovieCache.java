/*
 * In-memory cache of decoded Movie objects keyed by URL string. fetchMovie answers from the map at
 * once, or else starts a MovieLoadTask that stores the result in movieMap and then invokes the
 * callback on completion. preloadMovies chains fetches so that each load finishes before the next
 * one starts.
 */
package com.galtelin.sokoban;

import android.graphics.Movie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MovieCache {
    public interface MovieCallback {
        void onMovieLoaded(Movie movie);
    }

    /**
     * Package-visible so that MovieLoadTask can insert finished movies; entries are only added,
     * never removed.
     */
    final Map<String, Movie> movieMap = new HashMap<String, Movie>();

    private void loadMovieAsync(String url, MovieCallback callback) {
        if (!movieMap.containsKey(url)) {
            MovieLoadTask task = new MovieLoadTask(this, url, callback);
            task.execute(url);
        }
    }

    public final boolean isCached(String url) {
        return getMovie(url) != null;
    }

    public final Movie getMovie(String url) {
        return movieMap.containsKey(url) ? movieMap.get(url) : null;
    }

    /**
     * A cached movie triggers the callback synchronously; otherwise the callback fires later when
     * the task completes, possibly with null if loading failed.
     */
    public final void fetchMovie(String url, MovieCallback callback) {
        Movie movie = getMovie(url);
        if (movie != null)
            callback.onMovieLoaded(movie);
        else {
            if (!movieMap.containsKey(url)) {
                MovieLoadTask mlt = new MovieLoadTask(this, url, callback);
                mlt.execute(url);
            }
        }
    }

    // Loads the movies one after another, removing each from the list once loaded
    public final void preloadMovies(List<String> movies) {
        if (movies != null && !movies.isEmpty()) {
            // Same list object as the argument, not a copy, so the caller's list is emptied as
            // loading proceeds.
            final List<String> moviesClone = movies;
            final String first = movies.get(0);
            fetchMovie(first, new MovieCallback() {
                @Override
                public final void onMovieLoaded(Movie movie) {
                    // The callback also runs with a null movie on a failed load, so the chain
                    // still advances past a URL that cannot be loaded.
                    moviesClone.remove(first);
                    preloadMovies(moviesClone);
                }
            });
        }
    }
}
