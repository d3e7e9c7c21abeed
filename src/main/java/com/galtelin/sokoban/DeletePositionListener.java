/*
 * A dialog click listener bound to one OpenPosition activity and one SavedPlayer; it ignores the
 * button index.
 */
package com.galtelin.sokoban;

import android.content.DialogInterface;

import com.galtelin.sokoban.engine.SavedPlayer;

/**
 * Deletes the position from the database and reloads the list.
 */
class DeletePositionListener implements DialogInterface.OnClickListener {
    private final OpenPosition activity;
    private final SavedPlayer player;

    DeletePositionListener(OpenPosition activity, SavedPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.deleteFromDatabase(activity);
        // Comes after the delete so the reloaded list no longer shows the removed position.
        activity.loadPositions();
    }
}
