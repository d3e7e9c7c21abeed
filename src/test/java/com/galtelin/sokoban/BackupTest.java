/*
 * Checks a backup-and-restore round trip driven from the launcher's menu. One starter level is
 * saved as solved and backed up, and then the database is deleted. Restore is run twice, so the
 * second run finds the position already present and inserts nothing. The final chooser check shows
 * that the restored row is read back as a solved level.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void positionsBackedUpFromTheLauncherRestoreIntoAnEmptyDatabase() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent starter = ChooseLevelTest.starterIntent();
        ChooseLevelTest.saveSolution(((SokoApplication) RuntimeEnvironment.getApplication()).getLevelSet(starter), 0);
        ChooseLevelSet launcher = Robolectric.buildActivity(ChooseLevelSet.class).setup().get();
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.backup_button));
        assertEquals("1 positions written.", lastMessage());

        // Dropping the database makes the first restore insert into an empty store; without it the
        // first restore would report 0 inserted.
        RuntimeEnvironment.getApplication().deleteDatabase("SOKOPLUSPLUS");
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.restore_button));
        assertEquals("1 positions processed, 1 inserted.", lastMessage());
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.restore_button));
        assertEquals("1 positions processed, 0 inserted.", lastMessage());

        ChooseLevel chooser = Robolectric.buildActivity(ChooseLevel.class, starter).setup().visible().get();
        // The solved mark is filled in by a background check, so the row must be awaited before
        // its text is read.
        ChooseLevelTest.awaitSolvedMark(chooser.getListView(), 0);
        assertEquals("Solved", ChooseLevelTest.rowText(chooser.getListView(), 0, R.id.solvedtext));
    }
}
