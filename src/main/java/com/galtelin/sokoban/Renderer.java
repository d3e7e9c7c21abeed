package com.galtelin.sokoban;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one kind of ad content inside the host's container.
 */
public abstract class Renderer {
    /**
     * What the ad pipeline hands a renderer: where to show and whom to tell.
     */
    public interface Host {
        Context getContext();

        View.OnTouchListener getTouchListener();

        ViewGroup getContainer();

        MovieCache getMovieLoader();

        void setContentSize(int width, int height);

        void onLoaded();

        void onLoadFailed();
    }

    protected Host host;

    public Renderer(Host host) {
        this.host = host;
    }

    public abstract View getView();

    public abstract void show(AdContent content, int index);

    public abstract void onVisibilityChanged(int visibility);
}
