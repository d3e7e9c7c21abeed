/*
 * Draws the current frame of a looped Movie at the top-left corner and keeps invalidating itself,
 * so each drawn frame is followed by another.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a Movie in a loop.
 */
public class MovieView extends View {
    private Movie movie;
    private long start;

    public MovieView(Context context) {
        super(context);
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            int duration = movie.duration();
            // Elapsed time modulo duration: 2500 ms into a 1000 ms movie shows 500 ms; a zero
            // duration stays on frame 0.
            movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
            movie.draw(canvas, 0, 0);
            invalidate();
        }
    }
}
