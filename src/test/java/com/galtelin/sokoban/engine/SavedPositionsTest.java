/*
 * Saves one played position of LEVEL to the database through a Robolectric context. Then, for each
 * Rotation, it rotates a fresh copy of the level and loads the saved positions for it. It expects
 * to find that one position, with the played board under the same rotation and the push notation
 * run through Player.transformMoves.
 */
package com.galtelin.sokoban.engine;

import static com.galtelin.sokoban.engine.PlayerRulesTest.field;
import static com.galtelin.sokoban.engine.PlayerRulesTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A position saved on one orientation of a level replays on every other orientation.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPositionsTest {
    private static final String[] LEVEL = {"        ", "  ######", "  #    #", "  # $$ #", "  #@ ..#", "  ######"};

    @Test
    public void aSavedPositionReplaysOnRotatedAndMirroredCopies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Player player = new Player();
        player.setBoard(field(LEVEL));
        // From (3,4): u u r walk up and over, D pushes the box at (4,3) onto (4,4), and l steps
        // off, so the push notation is "Dl".
        for (int d : new int[] {Directions.UP, Directions.UP, Directions.RIGHT, Directions.DOWN, Directions.LEFT}) {
            player.moveAt(d);
        }
        player.saveToDatabase(context);
        player.saveToDatabase(context); // an exact duplicate is not stored again

        for (Rotation rotation : Rotation.values()) {
            Field copy = field(LEVEL);
            copy.rotate(rotation);
            SavedPlayer[] saved = SavedPlayer.loadSavedPlayers(copy, context);
            // One row only, since the second save was not stored; the rotation name labels a
            // failure.
            assertEquals(rotation.name(), 1, saved.length);
            Field expected = (Field) player.getBoard().clone();
            expected.rotate(rotation);
            assertEquals(rotation.name(), text(expected), text(saved[0].getBoard()));
            assertEquals(Player.transformMoves("Dl", rotation), saved[0].getNotation(true));
        }
    }
}
