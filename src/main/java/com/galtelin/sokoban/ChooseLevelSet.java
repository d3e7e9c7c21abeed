/*
 * Lists the built-in level sets followed by the files in the levels folder, and opens ChooseLevel
 * for the chosen entry, passing a resource id and name for a built-in set or an absolute path for
 * a file. The list is rebuilt on every resume, so files saved while the screen was away show up on
 * return. The options menu opens the browser or preferences, or runs a CSV backup or restore of
 * saved positions behind a progress dialog and reports the result in an alert.
 */
package com.galtelin.sokoban;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtelin.sokoban.positions.PositionBackup;
import com.galtelin.sokoban.positions.ProgressListener;
import com.galtelin.sokoban.positions.RestoreStats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: the built-in level sets, then the level files in the external files dir's
 * "levels/" folder, where the browser saves downloads.
 */
public class ChooseLevelSet extends ListActivity {
    /**
     * Parallel to BUILTIN_NAMES: index i of each describes the same set, so both arrays need the
     * same length.
     */
    private static final int[] BUILTIN_SETS = {R.raw.starter_levels};
    private static final int[] BUILTIN_NAMES = {R.string.builtin_levelset_name_text};
    /**
     * Holds only the files, in list order; list position p maps to index p minus the number of
     * built-in sets.
     */
    private final List<File> levelFiles = new ArrayList<File>();

    @Override
    protected void onResume() {
        super.onResume();
        List<String> names = new ArrayList<String>();
        for (int name : BUILTIN_NAMES) {
            names.add(getString(name));
        }
        levelFiles.clear();
        File dir = StorageUtils.getExternalFilesDir(this, null);
        // A missing external files dir, or a levels folder that is missing or unreadable, leaves
        // files null, and then only the built-in sets are listed.
        File[] files = dir == null ? null : new File(dir, "levels").listFiles();
        if (files != null) {
            // File compares by path name, so entries appear in that order; subfolders are skipped
            // below.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    levelFiles.add(file);
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(this, ChooseLevel.class);
        if (position < BUILTIN_SETS.length) {
            intent.putExtra("levelset_resourceid", BUILTIN_SETS[position]);
            intent.putExtra("levelset_name", getString(BUILTIN_NAMES[position]));
        } else {
            // With one built-in set, position 3 selects levelFiles.get(2).
            intent.putExtra("levelset_filename", levelFiles.get(position - BUILTIN_SETS.length).getAbsolutePath());
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.levelset_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.browser_button:
            startActivity(new Intent(this, Browser.class));
            return true;
        case R.id.preferences_button:
            startActivity(new Intent(this, Preferences.class));
            return true;
        case R.id.backup_button:
        case R.id.restore_button:
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setTitle(item.getTitle());
            progress.show();
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(int currentProgress, int maxProgress) {
                    progress.setMax(maxProgress);
                    progress.setProgress(currentProgress);
                }
            };
            String message;
            // Export and import run right here, inside the menu callback, before the progress
            // dialog is dismissed.
            try {
                if (item.getItemId() == R.id.backup_button) {
                    message = getString(R.string.backup_done_text, PositionBackup.exportCsv(this, listener));
                } else {
                    RestoreStats stats = PositionBackup.importCsv(this, listener);
                    message = getString(R.string.restore_done_text, stats.processed, stats.inserted);
                }
            } catch (IOException e) {
                // A failed backup or restore still shows the alert, with the exception text as its
                // message.
                message = e.toString();
            }
            progress.dismiss();
            new AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(R.string.ok_text, null).show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
