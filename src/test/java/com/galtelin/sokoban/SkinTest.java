/*
 * Checks custom skins, which are folders of PNG tiles under the app's external files directory.
 * skin writes solid-colour tiles, and pixelAt samples what FieldView draws at a board cell. The
 * tests cover choosing a skin in the preferences dialog, falling back to the default skin for
 * missing tiles, and reading a level file in the encoding chosen in the settings.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest {
    /**
     * Distinct solid colours, so a sampled pixel tells which tile was drawn.
     */
    private static final int GROUND = Color.rgb(255, 255, 0);
    private static final int WALL = Color.rgb(0, 0, 0);
    private static final int WALL_UP_RIGHT = Color.rgb(255, 0, 255);

    /** A skin folder holding a solid tile of each given name and colour. */
    static void skin(String name, Object... tiles) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "skins/" + name);
        dir.mkdirs();
        for (int i = 0; i < tiles.length; i += 2) {
            Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            tile.eraseColor((Integer) tiles[i + 1]);
            FileOutputStream out = new FileOutputStream(new File(dir, tiles[i] + ".png"));
            tile.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    /**
     * wall9 is the tile for a wall whose neighbours give mask 9, as the assertion in
     * theSkinChosenInTheSettingsDrawsTheBoard shows.
     */
    static void fullSkin(String name) throws Exception {
        skin(name, "ground", GROUND, "store", Color.CYAN, "object", Color.RED, "mover", Color.WHITE,
                "wall", WALL, "wall9", WALL_UP_RIGHT);
    }

    private static int pixelAt(FieldView view, int col, int row) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Treats each cell as 50 units in the board's own coordinates, so cell (1,1) is sampled at
        // (75, 75) before the view matrix maps it onto the screen.
        float[] p = {col * 50 + 25, row * 50 + 25};
        view.getImageViewMatrix().mapPoints(p);
        return bitmap.getPixel((int) p[0], (int) p[1]);
    }

    @Test
    public void theSkinChosenInTheSettingsDrawsTheBoard() throws Exception {
        fullSkin("bright");
        // The folder holding only a ground tile is left out of the list, so the dialog offers just
        // the default skin and bright.
        skin("broken", "ground", GROUND);
        ChooseLevelSet launcher = Robolectric.buildActivity(ChooseLevelSet.class).setup().get();
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.preferences_button));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        // The preference at list position 4 opens the skin dialog.
        shadowOf(preferences.getListView()).performItemClick(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter skins = dialog.getListView().getAdapter();
        assertEquals(2, skins.getCount());
        assertEquals("default", skins.getItem(0));
        assertEquals("bright", skins.getItem(1));
        CheckedTextView first = (CheckedTextView) skins.getView(0, null, dialog.getListView()).findViewById(R.id.skin_name);
        // Nothing has been chosen yet, so the default row is checked, and the custom skin's row
        // has a preview.
        assertTrue(first.isChecked());
        assertNotNull(skins.getView(1, null, dialog.getListView()).findViewById(R.id.skin_preview));

        // Choosing bright closes the dialog and stores its name under the "skin" key once the main
        // looper has run.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("bright", PreferenceManager.getDefaultSharedPreferences(launcher).getString("skin", null));

        FieldView board = PlayTest.openLevel(1).fieldView;
        // Level 1's cell (1,1) is floor, so it shows the ground tile.
        assertEquals(GROUND, pixelAt(board, 1, 1));
        assertEquals(WALL_UP_RIGHT, pixelAt(board, 0, 4)); // walls above and to the right: mask 9
        assertEquals(WALL, pixelAt(board, 0, 0));
    }

    @Test
    public void aCustomSkinFallsBackToTheDefaultForWhatItLacks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        skin("partial", "ground", GROUND, "store", Color.CYAN, "object", Color.RED, "wall", WALL);
        Skin partial = new Skin("partial", context);
        // Without a mover tile the skin is invalid and has no mover bitmap. resetToDefaultSkin
        // then takes the mover from the default skin while the custom ground stays.
        assertFalse(partial.isValid());
        assertNull(partial.getMoverBitmap());
        partial.resetToDefaultSkin();
        assertEquals(Color.rgb(32, 64, 224), partial.getMoverBitmap().getPixel(16, 16));
        assertEquals(GROUND, partial.getGroundBitmap().getPixel(4, 4));
        // No object_store tile was written and none is filled in, and the plain wall tile serves
        // mask 15.
        assertNull(partial.getObjectStoreBitmap());
        assertEquals(WALL, partial.getWallBitmaps()[15].getPixel(4, 4));

        // Adding mover and object_store to the same folder, next to the tiles written before,
        // makes the skin valid; mover_store stays absent.
        skin("partial", "mover", Color.WHITE, "object_store", Color.GREEN);
        Skin complete = new Skin("partial", context);
        assertTrue(complete.isValid());
        assertEquals(Color.GREEN, complete.getObjectStoreBitmap().getPixel(4, 4));
        assertNull(complete.getMoverStoreBitmap());
    }

    @Test
    public void levelTextFilesAreReadInTheChosenEncoding() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // levelFile creates the file empty, and it is then overwritten with raw ISO-8859-1 bytes,
        // in which é is a single byte that UTF-8 decoding would not read as é.
        File file = TestLevels.levelFile("latin.xsb", "");
        FileOutputStream out = new FileOutputStream(file);
        out.write("Caf\u00e9\n#####\n#@$.#\n#####\n\n".getBytes("ISO-8859-1"));
        out.close();
        // With the encoding set, the level set at list position 1, which is the new file, must
        // show its title with é intact.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("encoding", "ISO-8859-1").commit();
        ChooseLevelSet launcher = Robolectric.buildActivity(ChooseLevelSet.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(1);
        ChooseLevel chooser = Robolectric.buildActivity(ChooseLevel.class,
                shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
        assertEquals("Level Caf\u00e9",
                ((TextView) chooser.getListView().getChildAt(0).findViewById(R.id.toptext)).getText().toString());
    }
}
