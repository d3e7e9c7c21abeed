/*
 * Dialog button handler that writes the given player to the database through the OpenPosition
 * activity. It then reloads that activity's position list so the new entry appears.
 */
package com.galtelin.sokoban;

import android.content.DialogInterface;

import com.galtelin.sokoban.engine.Player;

import java.security.NoSuchAlgorithmException;

/**
 * Saves the solver's solution and reloads the list.
 */
class SaveSolutionListener implements DialogInterface.OnClickListener {
    private final OpenPosition activity;
    private final Player player;

    SaveSolutionListener(OpenPosition activity, Player player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both checked exceptions of saveToDatabase are rethrown unchecked, so a failure skips
        // loadPositions.
        try {
            player.saveToDatabase(activity);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        activity.loadPositions();
    }
}
