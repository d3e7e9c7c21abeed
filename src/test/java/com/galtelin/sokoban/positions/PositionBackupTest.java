/*
 * Round-trips the Positions table through PositionBackup's CSV export and import under
 * Robolectric. insert writes rows straight into the database with fixed numbers, descriptions
 * reads the Description column back in ID order, and the listener keeps every progress pair
 * reported. Deleting the SOKOPLUSPLUS database between export and import makes each test restore
 * into an empty table. External storage is marked mounted before each test, which the last test
 * shows export needs.
 */
package com.galtelin.sokoban.positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositionBackupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<int[]> progress = new ArrayList<int[]>();
    /**
     * Each call appends one (current, max) pair, and lastProgress reads the most recent one.
     */
    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void onProgress(int currentProgress, int maxProgress) {
            progress.add(new int[] {currentProgress, maxProgress});
        }
    };

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void insert(byte[] level, String description, String udlr) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("LevelSHA1", level);
        values.put("IsSolution", 0);
        values.put("MoverX", 1);
        values.put("MoverY", 2);
        values.put("Pushes", 3);
        values.put("LinearPushes", 4);
        values.put("PushingSessions", 5);
        values.put("BoxChanges", 6);
        values.put("Description", description);
        values.put("Udlr", udlr);
        db.insert("Positions", null, values);
        db.close();
    }

    private List<String> descriptions() {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("Positions", new String[] {"Description"}, null, null, null, null, "ID");
        List<String> result = new ArrayList<String>();
        while (cursor.moveToNext()) result.add(cursor.getString(0));
        cursor.close();
        db.close();
        return result;
    }

    private int[] lastProgress() {
        return progress.get(progress.size() - 1);
    }

    @Test
    public void descriptionsWithQuotesAndCommasAndEmptyMovesComeBack() throws Exception {
        insert(new byte[] {1, 2}, "say \"hi\", then go", "uuL");
        insert(new byte[] {3}, null, "");
        assertEquals(2, PositionBackup.exportCsv(context, listener));
        // Export progress counts rows: for two rows it ends at 2 of 2.
        assertEquals(lastProgress()[1], lastProgress()[0]);
        assertEquals(2, lastProgress()[0]);
        context.deleteDatabase("SOKOPLUSPLUS");
        RestoreStats stats = PositionBackup.importCsv(context, listener);
        assertEquals(2, stats.inserted);
        // Import progress counts bytes instead, ending at the backup file's length.
        assertEquals(PositionBackup.backupFile(context).length(), lastProgress()[0]);
        assertEquals(lastProgress()[1], lastProgress()[0]);
        // The second entry prints empty rather than as null, so a null description comes back as
        // an empty string, and the quotes and comma survive intact.
        assertEquals("[say \"hi\", then go, ]", descriptions().toString());
    }

    @Test
    public void headerShortTamperedAndRepeatedRowsAreHandledApart() throws Exception {
        insert(new byte[] {7}, null, "R");
        PositionBackup.exportCsv(context, listener);
        File file = PositionBackup.backupFile(context);
        List<String> lines = Files.readAllLines(file.toPath());
        String row = lines.get(1);
        // The limit of -1 keeps trailing empty fields, so the rebuilt line has as many fields as
        // the original.
        String[] fields = row.split(",", -1);
        fields[5] = "99";
        FileWriter writer = new FileWriter(file);
        // After the header come a two-field line, the exported row, the row with field 5 changed
        // to 99, and the row again, each ended by CRLF.
        writer.write(lines.get(0) + "\r\nshort,line\r\n" + row + "\r\n" + String.join(",", fields) + "\r\n" + row + "\r\n");
        writer.close();
        context.deleteDatabase("SOKOPLUSPLUS");
        RestoreStats stats = PositionBackup.importCsv(context, listener);
        // Of these four lines the import counts two as processed and inserts one, leaving a single
        // row in the table.
        assertEquals(2, stats.processed);
        assertEquals(1, stats.inserted);
        assertEquals(1, descriptions().size());
    }

    @Test
    public void withoutMountedStorageNothingIsWritten() throws Exception {
        insert(new byte[] {7}, null, "R");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, PositionBackup.exportCsv(context, listener));
        assertFalse(PositionBackup.backupExists(context));
        // Without mounted storage, export writes no file and reports no progress.
        assertTrue(progress.isEmpty());
    }
}
