/*
 * Drives the saved-positions screen through Robolectric. A level is opened and played with
 * simulated arrow keys, the positions activity is built from the intent Play starts, and its list,
 * context menu, options menu and activity results are exercised. The helpers supply what
 * Robolectric lacks: a context-menu item carrying a packed list position, and an options menu
 * prepared the way the activity prepares it. Group 0 of the list holds solutions and group 1 holds
 * saved positions, as the counts and texts asserted below show.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galtelin.sokoban.engine.Directions;
import com.galtelin.sokoban.engine.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenPositionTest {
    /**
     * Intent action that the solver menu item looks for and starts.
     */
    private static final String SOLVE = "com.galtelin.sokobansolver.SOLVE";

    /**
     * Each move letter is mapped by Directions.directionFromChar to an index into the key-code
     * array, where 1 to 4 are up, left, right and down. board.settle() runs after every key, so
     * the next key acts on a settled board.
     */
    static void key(Play play, BoardDriver board, String moves) {
        for (char c : moves.toCharArray()) {
            int code = new int[] {0, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT,
                    KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN}[Directions.directionFromChar(c)];
            play.fieldView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            board.settle();
        }
    }

    static OpenPosition openPositions(Play play) {
        // Under Robolectric, selecting the menu item only records the started intent, so the
        // positions activity is built from that intent by hand.
        play.onOptionsItemSelected(new RoboMenuItem(R.id.positions_button));
        Intent intent = shadowOf(play).getNextStartedActivity();
        return Robolectric.buildActivity(OpenPosition.class, intent).setup().visible().get();
    }

    static String childText(OpenPosition positions, int group, int child) {
        // Inflates a fresh child row, with no view to recycle, and reads its text.
        return ((TextView) positions.getExpandableListAdapter().getChildView(group, child, false, null,
                positions.getExpandableListView())).getText().toString();
    }

    static MenuItemWithInfo contextItem(int id, int group, int child) {
        // Packs group and child into the single long position that ExpandableListContextMenuInfo
        // carries; the target view is null and the id is 0.
        return new MenuItemWithInfo(id, new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForChild(group, child), 0));
    }

    /**
     * RoboMenuItem supplies no menu info by itself, so this subclass hands the given info to
     * onContextItemSelected.
     */
    static class MenuItemWithInfo extends RoboMenuItem {
        private final ContextMenu.ContextMenuInfo info;

        MenuItemWithInfo(int id, ContextMenu.ContextMenuInfo info) {
            super(id);
            this.info = info;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return info;
        }
    }

    @Test
    public void savedPositionsAndSolutionsAreListedOpenedAndDeleted() {
        Play play = PlayTest.openLevel(1);
        BoardDriver board = new BoardDriver(play.fieldView);
        // One move up followed by a save gives the 1-move position. The eleven keys after it
        // finish the level, so the solution counts 12 moves and 4 pushes, one per upper-case
        // letter D, R, R, D.
        key(play, board, "u");
        play.onOptionsItemSelected(new RoboMenuItem(R.id.save_position_button));
        key(play, board, "urDldRuRurD");
        assertTrue(play.player.getBoard().hasNoGoals());

        OpenPosition positions = openPositions(play);
        assertEquals(1, positions.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, positions.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("12 moves, 4 pushes", childText(positions, 0, 0));
        assertEquals("1 moves, 0 pushes", childText(positions, 1, 0));

        // Clicking the saved position finishes the list with a result, which is passed back to
        // Play by hand because no real activity stack exists.
        positions.onChildClick(positions.getExpandableListView(), null, 1, 0, 0);
        assertTrue(positions.isFinishing());
        shadowOf(play).receiveResult(positions.getIntent(), Activity.RESULT_OK,
                shadowOf(positions).getResultIntent());
        assertEquals("######\n#    #\n#@$$ #\n#  ..#\n######\n", BoardDriver.text(play.player.getBoard()));
        board = new BoardDriver(play.fieldView);
        // A second move up brings the title to 2 moves, so the loaded position kept its move
        // count.
        key(play, board, "u");
        assertEquals("Two Boxes: 2 moves, 0 pushes", play.getTitle());

        positions = openPositions(play);
        positions.onContextItemSelected(contextItem(R.id.copy_position_button, 0, 0));
        ClipboardManager clipboard = (ClipboardManager) positions.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the whole solution, the first u included: twelve letters.
        assertEquals("uurDldRuRurD", clipboard.getText().toString());
        positions.onContextItemSelected(contextItem(R.id.share_position_button, 0, 0));
        // Sharing starts a chooser, so the share intent itself is read from its EXTRA_INTENT.
        Intent share = shadowOf(positions).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Solution of Two Boxes (Starter Levels) by Sokoban Team", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("uurDldRuRurD", share.getStringExtra(Intent.EXTRA_TEXT));
        positions.onContextItemSelected(contextItem(R.id.delete_position_button, 1, 0));
        // Deleting asks for confirmation; after the positive button, the main looper is idled so
        // posted work updates the list before the children are counted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, positions.getExpandableListAdapter().getChildrenCount(1));
        // A freshly opened list still shows the solution, so only the saved position was removed.
        assertEquals(1, openPositions(play).getExpandableListAdapter().getChildrenCount(0));
    }

    /**
     * Builds a menu outside the activity by borrowing a PopupMenu's menu, inflates the positions
     * menu into it and lets onPrepareOptionsMenu decide which items are enabled.
     */
    private static Menu preparedMenu(OpenPosition positions) {
        Menu menu = new PopupMenu(positions, new View(positions)).getMenu();
        positions.getMenuInflater().inflate(R.menu.position_menu, menu);
        positions.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void pasteIsOfferedOnlyForMovesThatReplayOnTheLevel() {
        OpenPosition positions = openPositions(PlayTest.openLevel(1));
        ClipboardManager clipboard = (ClipboardManager) positions.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(preparedMenu(positions).findItem(R.id.paste_position_button).isEnabled());
        // From the start at column 1, row 3, "uul" walks up twice and then left into the wall at
        // column 0, so it cannot replay and paste stays disabled; "uurD" replays.
        clipboard.setText("uul");
        assertFalse(preparedMenu(positions).findItem(R.id.paste_position_button).isEnabled());
        clipboard.setText("uurD");
        assertTrue(preparedMenu(positions).findItem(R.id.paste_position_button).isEnabled());
        positions.onOptionsItemSelected(new RoboMenuItem(R.id.paste_position_button));
        // Pasting returns the replayed Player in the result intent under "player".
        Player pasted = shadowOf(positions).getResultIntent().getParcelableExtra("player");
        assertEquals("uurD", pasted.getNotation(false));
    }

    @Test
    public void theSolverIsOfferedWhenInstalledAndOnlyAFullSolutionIsSaved() {
        OpenPosition positions = openPositions(PlayTest.openLevel(1));
        // With no activity for the SOLVE action the solver item is disabled; registering a resolve
        // info for that intent enables it.
        assertFalse(preparedMenu(positions).findItem(R.id.start_solver_button).isEnabled());
        ResolveInfo solver = new ResolveInfo();
        solver.activityInfo = new ActivityInfo();
        solver.activityInfo.packageName = "com.galtelin.sokobansolver";
        solver.activityInfo.name = "Solver";
        shadowOf(positions.getPackageManager()).addResolveInfoForIntent(new Intent(SOLVE), solver);
        assertTrue(preparedMenu(positions).findItem(R.id.start_solver_button).isEnabled());

        positions.onOptionsItemSelected(new RoboMenuItem(R.id.start_solver_button));
        Intent request = shadowOf(positions).getNextStartedActivity();
        // The request carries the level's starting board as text under "LEVEL".
        assertEquals("######\n#    #\n# $$ #\n#@ ..#\n######\n", request.getStringExtra("LEVEL"));
        shadowOf(positions).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SOLUTION", "uurD"));
        // "uurD" leaves the boxes unsolved, so no dialog offers to save it. The full twelve-letter
        // solution does raise the dialog, and confirming it adds one child to the solutions group.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(positions).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SOLUTION", "uurDldRuRurD"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, positions.getExpandableListAdapter().getChildrenCount(0));
    }
}
