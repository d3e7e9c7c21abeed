/*
 * Checks the launcher list: the built-in starter set comes first, followed by the level files in
 * the levels folder. Each row starts the chooser with the extras that identify its source.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseLevelSetTest {
    @Test
    public void listsBuiltInSetAndLevelFilesAndOpensThem() throws Exception {
        File levels = TestLevels.levelFile("mine.xsb", TestLevels.TEXT_LEVEL);
        ChooseLevelSet launcher = Robolectric.buildActivity(ChooseLevelSet.class).setup().get();
        ListView list = launcher.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Starter Levels", list.getAdapter().getItem(0));
        assertEquals("mine.xsb", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(0);
        Intent builtin = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChooseLevel.class.getName(), builtin.getComponent().getClassName());
        assertEquals(R.raw.starter_levels, builtin.getIntExtra("levelset_resourceid", 0));
        assertEquals("Starter Levels", builtin.getStringExtra("levelset_name"));
        // A built-in set is identified by resource id and name, so it carries no file name.
        assertNull(builtin.getStringExtra("levelset_filename"));

        shadowOf(list).performItemClick(1);
        Intent file = shadowOf(launcher).getNextStartedActivity();
        // A file row passes the absolute path of the file that TestLevels wrote.
        assertEquals(levels.getAbsolutePath(), file.getStringExtra("levelset_filename"));
    }
}
