/*
 * Tests the level chooser and the level-set helpers it relies on. Its static helpers are shared
 * with other tests: starterIntent gets the launcher's intent for the built-in set, saveSolution
 * plays a known solution and stores it as Play would, and awaitSolvedMark pumps the main looper
 * until a row's solved text appears. The tests cover list rows and set info, a solution saved
 * while the chooser is stopped, the application's set cache, how level-set extras are copied, and
 * the order in which the background solved check reports levels.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelin.sokoban.engine.Field;
import com.galtelin.sokoban.engine.Level;
import com.galtelin.sokoban.engine.LevelCollection;
import com.galtelin.sokoban.engine.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseLevelTest {
    /**
     * One move string per starter level, at the same index as that level; saveSolution asserts
     * that each string is accepted and leaves no goal open.
     */
    static final String[] STARTER_SOLUTIONS = {"R", "uurDldRuRurD", "lddrUluRlddlUruL"};

    /**
     * Clicks the first launcher row, which is the built-in set, and returns the intent it started,
     * so tests use exactly the extras the launcher sends.
     */
    static Intent starterIntent() {
        ChooseLevelSet launcher = Robolectric.buildActivity(ChooseLevelSet.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(0);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Saves the solution of a starter level as Play does when it is solved. */
    static void saveSolution(LevelCollection levels, int index) throws Exception {
        Player player = new Player();
        player.setBoard((Field) ((Level) levels.get(index)).getField().clone());
        // The moves must be accepted and must leave no open goal before the position is saved, so
        // a wrong string fails here rather than in a later assertion.
        assertTrue(player.isValidMoves(STARTER_SOLUTIONS[index]));
        assertTrue(player.getBoard().hasNoGoals());
        player.saveToDatabase(RuntimeEnvironment.getApplication());
    }

    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Waits for the background solved check and delivers its messages. */
    static void awaitSolvedMark(ListView list, int row) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart (about 2 seconds), idling the main looper each time
        // so the checker's messages reach the row. On timeout it returns quietly, and the caller's
        // assertion fails.
        for (int i = 0; i < 200 && rowText(list, row, R.id.solvedtext).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheLevelsMarksSolvedOnesAndShowsTheSetInfo() throws Exception {
        Intent intent = starterIntent();
        SokoApplication app = (SokoApplication) RuntimeEnvironment.getApplication();
        saveSolution(app.getLevelSet(intent), 1);
        ChooseLevel chooser = Robolectric.buildActivity(ChooseLevel.class, intent).setup().visible().get();
        assertEquals("Levels of Starter Levels", chooser.getTitle());
        ListView list = chooser.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Level First Push", rowText(list, 0, R.id.toptext));
        assertEquals("by Sokoban Team", rowText(list, 0, R.id.bottomtext));
        assertTrue(list.getChildAt(0).findViewById(R.id.icon) instanceof MiniatureFieldView);
        awaitSolvedMark(list, 1);
        assertEquals("Solved", rowText(list, 1, R.id.solvedtext));
        // An unsolved row keeps an empty solved text.
        assertEquals("", rowText(list, 0, R.id.solvedtext));

        chooser.onOptionsItemSelected(new RoboMenuItem(R.id.levelset_info_button));
        Intent about = shadowOf(chooser).getNextStartedActivity();
        AboutLevelSet info = Robolectric.buildActivity(AboutLevelSet.class, about).setup().get();
        View content = info.findViewById(android.R.id.content);
        String text = ((TextView) ((android.view.ViewGroup) content).getChildAt(0)).getText().toString();
        assertEquals("Starter Levels\nby Sokoban Team\nEmail: levels@example.com\nWeb: http://levels.example.com/starter\n", text);
    }

    @Test
    public void aSolutionSavedInPlayShowsWhenTheListComesBack() throws Exception {
        Intent intent = starterIntent();
        org.robolectric.android.controller.ActivityController<ChooseLevel> controller =
                Robolectric.buildActivity(ChooseLevel.class, intent).setup().visible();
        // The solution is saved while the chooser is stopped, so the mark has to come from a check
        // made after the restart.
        controller.pause().stop();
        saveSolution(((SokoApplication) RuntimeEnvironment.getApplication()).getLevelSet(intent), 0);
        controller.restart().start().resume();
        ListView list = controller.get().getListView();
        awaitSolvedMark(list, 0);
        assertEquals("Solved", rowText(list, 0, R.id.solvedtext));
    }

    @Test
    public void anIntentWithoutASetFinishesTheChooser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseLevel.class);
        intent.putExtra("levelset_resourceid", R.raw.starter_levels); // a resource id needs its name
        // A resource id without its name is not a usable set, so the chooser is expected to finish
        // during create alone.
        assertTrue(Robolectric.buildActivity(ChooseLevel.class, intent).create().get().isFinishing());
    }

    @Test
    public void theApplicationReusesALoadedSetOnlyForTheSameSource() throws Exception {
        SokoApplication app = (SokoApplication) RuntimeEnvironment.getApplication();
        File first = TestLevels.levelFile("a.xsb", TestLevels.TEXT_LEVEL);
        File second = TestLevels.levelFile("b.xsb", TestLevels.TEXT_LEVEL);
        Intent byFirst = new Intent().putExtra("levelset_filename", first.getPath());
        LevelCollection a = app.getLevelSet(byFirst);
        // The same intent returns the same cached instance; a different file, or a switch between
        // file and resource, loads a new one.
        assertSame(a, app.getLevelSet(byFirst));
        assertNotSame(a, app.getLevelSet(new Intent().putExtra("levelset_filename", second.getPath())));
        Intent resource = starterIntent();
        LevelCollection starter = app.getLevelSet(resource);
        assertSame(starter, app.getLevelSet(resource));
        assertNotSame(starter, app.getLevelSet(byFirst));
        // A name with neither a resource id nor a file name gives null.
        assertNull(app.getLevelSet(new Intent().putExtra("levelset_name", "no id")));
    }

    @Test
    public void levelSetExtrasPreferTheFileAndNeedTheResourceName() {
        Intent both = new Intent().putExtra("levelset_filename", "/x.xsb")
                .putExtra("levelset_resourceid", 5).putExtra("levelset_name", "n");
        Intent copy = new Intent();
        SokoApplication.copyLevelSetExtras(both, copy);
        assertEquals("/x.xsb", copy.getStringExtra("levelset_filename"));
        // When both sources are present, the file wins and the resource id is dropped.
        assertFalse(copy.hasExtra("levelset_resourceid"));

        copy = new Intent();
        SokoApplication.copyLevelSetExtras(new Intent().putExtra("levelset_resourceid", 5), copy);
        // An id without a name copies nothing, leaving the target with no extras at all.
        assertNull(copy.getExtras());
        SokoApplication.copyLevelSetExtras(new Intent().putExtra("levelset_resourceid", 5).putExtra("levelset_name", "n"), copy);
        assertEquals(5, copy.getIntExtra("levelset_resourceid", 0));
        assertEquals("n", copy.getStringExtra("levelset_name"));
    }

    @Test
    public void theSolvedCheckStartsAtTheFirstVisibleRowAndStopsWhenCancelled() throws Exception {
        SokoApplication app = (SokoApplication) RuntimeEnvironment.getApplication();
        LevelCollection levels = app.getLevelSet(starterIntent());
        for (int i = 0; i < 3; i++) saveSolution(levels, i);
        final List<Integer> reported = new ArrayList<Integer>();
        // Records each message's arg1 instead of queueing the message, so a run called directly on
        // this thread can be checked right after it returns.
        SolvedHandler handler = new SolvedHandler(null) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                reported.add(message.arg1);
                return true;
            }
        };
        SolvedChecker cancelled = new SolvedChecker(app, levels, 1, handler);
        cancelled.cancel();
        // A checker cancelled before it runs reports nothing.
        cancelled.run();
        assertTrue(reported.isEmpty());
        new SolvedChecker(app, levels, 1, handler).run();
        // Starting at row 1, the check goes to the end of the set and then wraps to row 0, giving
        // 1, 2, 0 for three solved levels.
        assertEquals("[1, 2, 0]", reported.toString());
        // The check also marks the level object itself as completed.
        assertTrue(((Level) levels.get(0)).isCompleted());
    }
}
