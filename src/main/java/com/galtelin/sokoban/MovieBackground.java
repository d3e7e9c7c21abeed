/*
 * Renderer that shows an animated Movie inside the host's container. On the first show a
 * transparent MovieView is created, given the host's touch listener, centred horizontally at
 * wrap-content size and inserted as the container's first child. Every show then asks the host's
 * movie loader for the content's source with a MovieCallback. That callback sizes the view and
 * reports success or failure back to the host. The view field is package-visible so the callback
 * can reach it.
 */
package com.galtelin.sokoban;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public final class MovieBackground extends Renderer {
    MovieView view;

    public MovieBackground(Renderer.Host host) {
        super(host);
    }

    /**
     * Performs the same view setup that show does inline.
     */
    private void createView() {
        this.view = new MovieView(host.getContext());
        this.view.setBackgroundColor(Color.TRANSPARENT);
        this.view.setOnTouchListener(host.getTouchListener());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Index 0 puts the view first in drawing order, beneath siblings already in the container.
        host.getContainer().addView(this.view, 0, layoutParams);
    }

    private void loadMovie(String source) {
        host.getMovieLoader().fetchMovie(source, new MovieCallback(this));
    }

    @Override
    public final View getView() {
        return this.view;
    }

    @Override
    public final void show(AdContent content, int i) {
        // The view is built once and reused; later show calls only start a new fetch.
        if (this.view == null) {
            this.view = new MovieView(host.getContext());
            this.view.setBackgroundColor(Color.TRANSPARENT);
            this.view.setOnTouchListener(host.getTouchListener());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            host.getContainer().addView(this.view, 0, layoutParams);
        }
        loadMovie(content.source);
    }

    /**
     * Visibility changes are ignored.
     */
    @Override
    public final void onVisibilityChanged(int i) {
    }
}
