/*
 * Receives a fetched Movie for a MovieBackground. A non-null movie is set on the view, the view's
 * layout is sized to the movie, and the host gets the content size and onLoaded. A null movie
 * triggers onLoadFailed.
 */
package com.galtelin.sokoban;

import android.graphics.Movie;
import android.view.ViewGroup;

final class MovieCallback implements MovieCache.MovieCallback {
    private MovieBackground owner;

    MovieCallback(MovieBackground movieBackground) {
        this.owner = movieBackground;
    }

    @Override
    public final void onMovieLoaded(Movie movie) {
        if (movie != null) {
            this.owner.view.setMovie(movie);
            ViewGroup.LayoutParams layoutParams = this.owner.view.getLayoutParams();
            // A zero or negative dimension keeps the existing layout size, yet setContentSize
            // below still receives the raw movie values.
            if (movie.width() > 0 && movie.height() > 0) {
                layoutParams.width = movie.width();
                layoutParams.height = movie.height();
            }
            // Setting the params again makes the view apply the size changed in place above.
            this.owner.view.setLayoutParams(layoutParams);
            this.owner.host.setContentSize(movie.width(), movie.height());
            this.owner.host.onLoaded();
            return;
        }
        this.owner.host.onLoadFailed();
    }
}
