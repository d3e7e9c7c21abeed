/*
 * Checks Player's move rules on small boards given as rows of tile characters. field decodes the
 * rows through TileCodec into a Field, and player wraps that Field in a fresh Player. text encodes
 * any Grid back into one string with '|' after each row, so a whole board is compared in one
 * assertion. SavedPositionsTest reuses field and text.
 */
package com.galtelin.sokoban.engine;

import static com.galtelin.sokoban.engine.Directions.DOWN;
import static com.galtelin.sokoban.engine.Directions.LEFT;
import static com.galtelin.sokoban.engine.Directions.RIGHT;
import static com.galtelin.sokoban.engine.Directions.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The move rules that Play and FieldView rest on.
 */
public class PlayerRulesTest {
    public static Player player(String... rows) {
        Player player = new Player();
        player.setBoard(field(rows));
        return player;
    }

    public static Field field(String... rows) {
        // Width comes from the first row alone and height from the row count, so every row must be
        // as long as the first.
        Field field = new Field(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length(); x++)
                field.setCell(x, y, TileCodec.decodeTile(rows[y].charAt(x)));
        return field;
    }

    public static String text(Grid field) {
        StringBuilder s = new StringBuilder();
        for (int y = 0; y < field.getHeight(); y++) {
            for (int x = 0; x < field.getWidth(); x++) s.append(TileCodec.encodeTile(field.valueAt(x, y)));
            s.append('|');
        }
        return s.toString();
    }

    @Test
    public void pushesIntoAWallOrASecondBoxAreRefused() {
        // The box in "# @$#" has a wall right behind it, and in the second board a second box, so
        // neither push moves the player or counts a move.
        Player wall = player("#####", "# @$#", "#####");
        assertFalse(wall.moveAt(RIGHT).isPlayerMoved());
        Player twoBoxes = player("######", "#@$$ #", "######");
        assertFalse(twoBoxes.moveAt(RIGHT).isPlayerMoved());
        assertEquals(0, wall.getMoveCount() + twoBoxes.getMoveCount());
        assertEquals("######|#@$$ #|######|", text(twoBoxes.getBoard()));

        Move push = player("######", "#@$ .#", "######").moveAt(RIGHT);
        assertTrue(push.isPlayerMoved() && push.boxPushed);
        assertFalse(player("#####", "#@ .#", "#####").moveAt(RIGHT).boxPushed);
    }

    @Test
    public void walkingGoesAroundBoxesAndNotThroughWalls() {
        Player player = player("#####", "#@$ #", "#   #", "#####", "# # #");
        // hasBoxAt leaves a walk to (3,1) that redo replays. The box at (2,1) blocks the straight
        // way, so the route goes down, right, right, up, which gives the four moves and zero
        // pushes checked below.
        assertTrue(player.hasBoxAt(new Position(3, 1)));
        while (player.canRedo()) player.redo();
        assertEquals("#####|# $@#|#   #|#####|# # #|", text(player.getBoard()));
        assertEquals(4, player.getMoveCount());
        assertEquals(0, player.getPushCount());
        assertFalse(player.hasBoxAt(new Position(1, 4)));
    }

    @Test
    public void theMetricChoosesFewestMovesOrFewestPushes() throws Exception {
        String[] level = {"#######", "# #   #", "# @$  #", "#     #", "# #   #", "#######"};
        Player moves = player(level);
        Player pushes = player(level);
        // Both plans take the box at (3,2) to (1,3). MOVES gives 9 steps with 5 pushes (right,
        // down, then left three times), and PUSHES gives 11 steps with 3 pushes (down once, left
        // twice).
        assertTrue(moves.withinLimit(new Position(3, 2), new Position(1, 3), MoveMetric.MOVES));
        assertTrue(pushes.withinLimit(new Position(3, 2), new Position(1, 3), MoveMetric.PUSHES));
        while (moves.canRedo()) moves.redo();
        while (pushes.canRedo()) pushes.redo();
        assertEquals("RurDrdLLL", moves.getNotation(false));
        assertEquals("drruulDrdLL", pushes.getNotation(false));
        // Each row encodes as 7 tiles plus '|', so index 8 * 3 + 1 is row 3, column 1, the target
        // cell.
        assertEquals('$', text(moves.getBoard()).charAt(8 * 3 + 1));
        Player stuck = player("#####", "#@$ #", "#####");
        // The player cannot get past the box to push it left.
        assertFalse(stuck.withinLimit(new Position(2, 1), new Position(1, 1), MoveMetric.PUSHES));
    }

    @Test
    public void undoAndRedoRestoreTheExactBoard() {
        Player player = player("#######", "#     #", "# @$. #", "#     #", "#######");
        String start = text(player.getBoard());
        player.moveAt(RIGHT);
        player.moveAt(RIGHT);
        player.moveAt(UP);
        String end = text(player.getBoard());
        player.undoAll();
        assertEquals(start, text(player.getBoard()));
        while (player.canRedo()) player.redo();
        assertEquals(end, text(player.getBoard()));
        player.undo();
        player.moveAt(DOWN);
        assertFalse(player.canRedo());
    }

    @Test
    public void notationAndCountsFollowThePushes() {
        Player player = player("########", "#      #", "# @$   #", "#      #", "########");
        // From (2,2): d and u, then R R push the box to (5,2), u r r d walk round it, L pushes it
        // back to (4,2) and d steps off, for 10 moves and 3 pushes.
        for (int d : new int[] {DOWN, UP, RIGHT, RIGHT, UP, RIGHT, RIGHT, DOWN, LEFT, DOWN}) player.moveAt(d);
        assertEquals("duRRurrdLd", player.getNotation(false));
        // With true, the moves before the first push are dropped.
        assertEquals("RRurrdLd", player.getNotation(true));
        assertEquals(10, player.getMoveCount());
        assertEquals(3, player.getPushCount());
        assertEquals(2, player.getDirectionChanges());
        assertEquals(1, player.getBoxPushCount());
        assertEquals(2, player.getPushBlockCount());
    }

    @Test
    public void theRotatedViewMapsPositionsAndDirections() throws Exception {
        Player player = player("#####", "#@$.#", "#####");
        // The view turns the 5 by 3 board into 3 by 5 with the box and goal below the player, so
        // RIGHT in the view meets a wall.
        RotatedField view = new RotatedField(player.getBoard());
        RotatedPlayer controller = new RotatedPlayer(player);
        assertEquals("###|#@#|#$#|#.#|###|", text(view));
        assertEquals(1, view.getCorner().column);
        assertEquals(1, view.getCorner().row);
        assertFalse(controller.moveAt(RIGHT).isPlayerMoved());
        Move push = controller.moveAt(DOWN);
        assertEquals(DOWN, push.index);
        assertTrue(push.boxPushed);
        assertTrue(player.getBoard().hasNoGoals());
        player.undo();
        // [3][1] is read row first, since the view is three wide, so it is the view's goal cell
        // under the box.
        assertTrue(controller.getReachableMap(new Position(1, 2))[3][1]);
        assertTrue(controller.withinLimit(new Position(1, 2), new Position(1, 3), MoveMetric.PUSHES));
        player.redo();
        assertTrue(player.getBoard().hasNoGoals());
    }
}
