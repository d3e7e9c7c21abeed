/*
 * Plays levels of the first built-in level set end to end in Robolectric. playIntent walks the
 * real launcher and level chooser to get the intent that starts Play. Each test then drives the
 * board with keys, taps, menu items or synthetic touch events. Boards are compared as text rows,
 * titles carry the move and push counts, and a solved level is looked up in the position database.
 * Other tests cover activity recreation, a wide board turned on a tall view, the skin background
 * colour, and a pinch zoom followed by a pan.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galtelin.sokoban.engine.Level;
import com.galtelin.sokoban.engine.SavedPlayer;
import com.galtelin.sokoban.positions.PositionBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import android.database.sqlite.SQLiteDatabase;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Clicks item 0 in the launcher, the first level set, then item levelNr in the chooser, and
     * checks that the started intent targets Play.
     */
    static Intent playIntent(int levelNr) {
        ChooseLevelSet launcher = Robolectric.buildActivity(ChooseLevelSet.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(0);
        ChooseLevel chooser = Robolectric.buildActivity(ChooseLevel.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(chooser.getListView()).performItemClick(levelNr);
        Intent play = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Play.class.getName(), play.getComponent().getClassName());
        return play;
    }

    static Play openLevel(int levelNr) {
        return Robolectric.buildActivity(Play.class, playIntent(levelNr)).setup().visible().get();
    }

    @Test
    public void theGameSurvivesTheActivityBeingRecreated() {
        ActivityController<Play> controller = Robolectric.buildActivity(Play.class, playIntent(1)).setup();
        controller.get().fieldView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Recreating the activity runs the save and restore path; the board after one move up and
        // a move count of 1 show that the game state came through.
        controller.recreate();
        assertEquals("######\n#    #\n#@$$ #\n#  ..#\n######\n", BoardDriver.text(controller.get().player.getBoard()));
        assertEquals(1, controller.get().player.getMoveCount());
    }

    @Test
    public void playsALevelFromTheChooserToItsSolution() throws Exception {
        Play play = openLevel(1);
        BoardDriver board = new BoardDriver(play.fieldView);
        assertEquals("######\n#    #\n# $$ #\n#@ ..#\n######\n", BoardDriver.text(play.player.getBoard()));

        // The mover starts at column 1, row 3; one key up takes it to row 2, and the title shows 1
        // move.
        play.fieldView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        board.settle();
        assertEquals("Two Boxes: 1 moves, 0 pushes", play.getTitle());

        board.tap(2, 1); // walks around the box at (2,2)
        assertEquals("######\n# @  #\n# $$ #\n#  ..#\n######\n", BoardDriver.text(play.player.getBoard()));
        // Walking from (1,2) to (2,1) takes two steps, so the total becomes 3 moves.
        assertEquals("Two Boxes: 3 moves, 0 pushes", play.getTitle());

        board.tap(2, 2); // selects the box
        board.tap(3, 3); // pushes it down, walks round and pushes it right onto the goal
        String pushed = "######\n#    #\n#  $ #\n# @*.#\n######\n";
        assertEquals(pushed, BoardDriver.text(play.player.getBoard()));
        // The single tap at (3,3) added 4 moves, 2 of them pushes, for 7 moves in all.
        assertEquals("Two Boxes: 7 moves, 2 pushes", play.getTitle());

        // One undo returns to the board as it was before the push tap, so those four moves are
        // taken back together; redo restores them.
        play.onOptionsItemSelected(new RoboMenuItem(R.id.undo_button));
        board.settle();
        assertEquals("######\n# @  #\n# $$ #\n#  ..#\n######\n", BoardDriver.text(play.player.getBoard()));
        play.onOptionsItemSelected(new RoboMenuItem(R.id.redo_button));
        board.settle();
        assertEquals(pushed, BoardDriver.text(play.player.getBoard()));

        board.tap(3, 2);
        board.tap(4, 3);
        // Pushing the second box onto the last goal leaves no goals open and shows the "Solved"
        // toast.
        assertTrue(play.player.getBoard().hasNoGoals());
        assertEquals("Solved", ShadowToast.getTextOfLatestToast());

        // Item 1 of the level set is the level opened by openLevel(1); its field must now be
        // stored as solved.
        Level level = (Level) ((SokoApplication) play.getApplication()).getLevelSet(play.getIntent()).get(1);
        // beginDatabase hands back a database inside a transaction, which the finally block ends
        // and closes even if the check fails.
        SQLiteDatabase db = PositionBackup.beginDatabase(play);
        try {
            assertTrue(SavedPlayer.isSaved(level.getField(), MessageDigest.getInstance("SHA1"), db));
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Test
    public void aWideBoardOnATallViewIsShownTurnedAndTapsFollowTheTurn() {
        // The auto-rotate preference is committed before the level opens, so Play reads it on
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_rotate_level", true).commit();
        Play play = openLevel(0); // "#@$.#": in the turned view the box lies below the mover
        BoardDriver board = new BoardDriver(play.fieldView);
        // Taps are given in the turned view's columns and rows, while the result is read from the
        // board in its own orientation, where the box now stands on the goal.
        board.tap(1, 2);
        board.tap(1, 3);
        assertEquals("#####\n# @*#\n#####\n", BoardDriver.text(play.player.getBoard()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSkinColourFillsTheViewAroundTheBoard() {
        FieldView view = openLevel(1).fieldView;
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Pixel (0,0) lies in the margin around the board, which is expected to show the skin's
        // background colour.
        assertEquals(view.getSkinBackgroundColor(), drawn.getPixel(0, 0));
    }

    /**
     * Builds a MotionEvent from x, y pairs, one pointer per pair with ids 0, 1 and so on. The
     * remaining arguments give no meta or button state, precision 1, and zero device id, edge
     * flags, source and flags.
     */
    private static MotionEvent touch(long down, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, time, action, n, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchZoomsInAndADragPansTheZoomedBoard() {
        FieldView view = openLevel(2).fieldView;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 70, 200));
        // The second finger goes down; its pointer index 1 is shifted into the action.
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 200, 250, 200));
        for (int i = 1; i <= 10; i++) {
            // Each step moves the fingers 6 px further apart. After 10 steps they span 300 px
            // instead of 180, a ratio of about 1.67, so the scale must exceed 1.3.
            view.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 70 - 6 * i, 200, 250 + 6 * i, 200));
        }
        view.dispatchTouchEvent(touch(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 310, 200));
        view.dispatchTouchEvent(touch(t, t + 310, MotionEvent.ACTION_UP, 10, 200));
        float scale = view.getScale();
        assertTrue("zoomed to " + scale, scale > 1.3f);

        float left = view.getBitmapRect().left;
        // The pan gets its own down time, a second later than the pinch's events.
        t = SystemClock.uptimeMillis() + 1000;
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 200));
        // One finger drags 50 px to the right in five steps; the board's left edge must move right
        // while the scale stays as it was.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(touch(t, t + 100 * i, MotionEvent.ACTION_MOVE, 100 + 10 * i, 200));
        }
        view.dispatchTouchEvent(touch(t, t + 600, MotionEvent.ACTION_UP, 150, 200));
        assertTrue(view.getBitmapRect().left > left);
        assertEquals(scale, view.getScale(), 0.001f);
    }
}
