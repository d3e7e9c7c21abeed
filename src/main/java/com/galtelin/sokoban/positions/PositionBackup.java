/*
 * Saves, lists and deletes positions in the Positions table, and copies the whole table to and
 * from a CSV file in app-specific external storage. The methods that touch the database open their
 * own through DatabaseHelper, do their work inside a transaction and then close it. The exceptions
 * are hasSolution, which is given an open database, and beginDatabase, which returns one with a
 * transaction still open. exportCsv writes each row with a SHA-1 over its fields, and importCsv
 * recomputes that hash with the same computeHash and inserts only lines that match. savePosition
 * and importCsv both skip a position already stored for the level with the same mover coordinates
 * and move string.
 */
package com.galtelin.sokoban.positions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.galtelin.sokoban.StorageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class PositionBackup
{

    /**
     * Lowercase digit table that toHex indexes by nibble value.
     */
    protected static final char[] hexDigits = "0123456789abcdef".toCharArray();
    
    /**
     * Writes two lowercase hex digits per byte, high nibble first, so a 20-byte SHA-1 gives 40
     * characters. Masking with 0xFF maps negative bytes into 0..255: -85 becomes 171, 171>>>4 is
     * 10 and gives 'a', and 171&0x0F is 11 and gives 'b'.
     */
    private static String toHex(final byte[] bytes)
    {
        final char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            final int b = bytes[i] & 0xFF;
            hexChars[i * 2] = hexDigits[b >>> 4];
            hexChars[i * 2 + 1] = hexDigits[b & 0x0F];
        }
        
        return new String(hexChars);
    }

    
    
    /**
     * Opens a readable database, delegates to queryPositions and closes it again; the list holds
     * PositionRecord objects and is empty when nothing is stored for the level.
     */
    public static ArrayList loadPositions(final Context context, final byte[] levelSHA1)
    {
        ArrayList results = new ArrayList();
        
        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase d = helper.getReadableDatabase();
        results = PositionBackup.queryPositions(context, levelSHA1, d);
        d.close();

        return results;
    }



    /**
     * Runs in its own transaction on the database it is given, nested inside importCsv's
     * transaction when called from there. The level is matched as an SQLite blob literal x'…', so
     * it finds rows only when the stored bytes are equal. Only ID, mover coordinates and moves are
     * read back.
     */
    private static ArrayList queryPositions(final Context context, final byte[] levelSHA1,
            final SQLiteDatabase d)
    {
        ArrayList results = new ArrayList();
        
        d.beginTransaction();
        try
        {
            final String hexReq = PositionBackup.toHex(levelSHA1);
            
            final Cursor cursor = d.query("Positions", new String[] {"ID", "MoverX", "MoverY",
                    "Udlr"}, "LevelSHA1 = x'" + hexReq + "'", null, null, null, null);
            // Column indexes are looked up once, before the loop, rather than per row.
            final int idIndex = cursor.getColumnIndex("ID");
            final int xIndex = cursor.getColumnIndex("MoverX");
            final int yIndex = cursor.getColumnIndex("MoverY");
            final int udlrIndex = cursor.getColumnIndex("Udlr");
            
            // On an empty result moveToFirst finds no row and isAfterLast is already true, so the
            // loop adds nothing.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                final PositionRecord record = new PositionRecord();
                record.id = cursor.getInt(idIndex);
                record.moverX = cursor.getInt(xIndex);
                record.moverY = cursor.getInt(yIndex);
                record.udlr = cursor.getString(udlrIndex);

                results.add(record);
            }

            cursor.close();
            // Marking success here makes endTransaction commit instead of roll back.
            d.setTransactionSuccessful();
            return results;
        }
        finally
        {
            d.endTransaction();
        }
    }



    /**
     * Deletes by primary key in its own write transaction; an ID with no row deletes nothing and
     * raises no error.
     */
    public static void deletePosition(final Context context, final int positionId)
    {
        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase d = helper.getWritableDatabase();
        d.beginTransaction();
        try
        {
            d.delete("Positions", "ID = ?", 
                    new String[] {Integer.toString(positionId)});
            d.setTransactionSuccessful();
        }
        finally
        {
            d.endTransaction();
        }
        d.close();
    }



    // Opens the database for reading and starts a transaction; the caller must end it.
    public static SQLiteDatabase beginDatabase(final Context context)
    {
        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase d = helper.getReadableDatabase();
        d.beginTransaction();
        return d;
    }



    /**
     * Duplicates are checked first through loadPositions, which opens and closes its own
     * connection. A stored row with the same mover X, Y and move string returns without writing.
     * Push counts and the solution flag are not compared, so those moves are kept once whatever
     * their statistics.
     */
    public static void savePosition(final Context context, final byte[] levelSHA1, final int x, final int y,
            final boolean isSolution, final int pushes, final int linearPushes,
            final int pushSessions, final int boxChanges, final String udlr) {
        final ArrayList positions = PositionBackup.loadPositions(context, levelSHA1);
        for (int i = 0; i < positions.size(); i++) {
            final PositionRecord rec = (PositionRecord) positions.get(i);
            if (rec.moverX == x && rec.moverY == y && rec.udlr.equals(udlr)) {
                return;
            }
        }

        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase d = helper.getWritableDatabase();
        d.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            values.put("LevelSHA1", levelSHA1);
            // Description is left null, and Timestamp comes from the column default.
            values.put("IsSolution", isSolution);
            values.put("MoverX", x);
            values.put("MoverY", y);
            values.put("Pushes", pushes);
            values.put("LinearPushes", linearPushes);
            values.put("PushingSessions", pushSessions);
            values.put("BoxChanges", boxChanges);
            values.put("Udlr", udlr);
            
            // "ID" is the null-column hack, which only applies to an empty ContentValues; here
            // values are always present.
            d.insert("Positions", "ID", values);
            d.setTransactionSuccessful();
        }
        finally
        {
            d.endTransaction();
        }
        d.close();
    }



    /**
     * Serialises the fields in a fixed order: raw level bytes, then seven ints as 4-byte
     * big-endian values, then three strings in modified UTF-8 with a 2-byte length prefix. It
     * returns the SHA-1 of those bytes. exportCsv and importCsv must pass the same unquoted
     * values, or the hashes differ. writeUTF rejects null and strings over 65535 encoded bytes.
     */
    private static byte[] computeHash(final byte[] levelSHA1, final int isSolution, final int moverX, final int moverY, final int pushes, final int linearPushes, final int pushingSessions, final int boxChanges, final String description, final String timestamp, final String udlr)
    throws IOException
    {
        final ByteArrayOutputStream phraseOut = new ByteArrayOutputStream();
        final DataOutputStream dataOut = new DataOutputStream(phraseOut);
        dataOut.write(levelSHA1);
        dataOut.writeInt(isSolution);
        dataOut.writeInt(moverX);
        dataOut.writeInt(moverY);
        dataOut.writeInt(pushes);
        dataOut.writeInt(linearPushes);
        dataOut.writeInt(pushingSessions);
        dataOut.writeInt(boxChanges);
        dataOut.writeUTF(description);
        dataOut.writeUTF(timestamp);
        dataOut.writeUTF(udlr);
        
        MessageDigest digest;
        try
        {
            // A missing SHA-1 provider becomes an unchecked exception, so callers only handle
            // IOException.
            digest = MessageDigest.getInstance("SHA1");
        }
        catch (final NoSuchAlgorithmException shouldntHappen)
        {
            throw new RuntimeException(shouldntHappen);
        }
        
        return digest.digest(phraseOut.toByteArray());
    }

    /**
     * Returns zero counts when no backup file exists. The whole import runs as one transaction, so
     * an IOException or a NumberFormatException from a bad number ends it without success. Every
     * row inserted so far is then rolled back.
     */
    public static RestoreStats importCsv(final Context context, final ProgressListener listener)
    throws IOException
    {
        final RestoreStats result = new RestoreStats();
        
        if (PositionBackup.backupExists(context) == true)
        {
            final DatabaseHelper helper = new DatabaseHelper(context);
            final SQLiteDatabase d = helper.getWritableDatabase();
            d.beginTransaction();
            try
            {
                int progress = 0;
                final File backupFile = PositionBackup.backupFile(context);
                // File length in chars is the maximum passed to the listener.
                final int fileLength = (int)backupFile.length();
                if (backupFile.exists() == true)
                {
                    final FileReader reader = new FileReader(backupFile);
                    final BufferedReader bufReader = new BufferedReader(reader);
                    String line;
                    while ((line = bufReader.readLine()) != null)
                    {
                        // The 2 counts the \r\n ending that exportCsv writes. The clamp keeps
                        // progress from passing the maximum if lines end otherwise.
                        progress += line.length() + 2;
                        if (progress > fileLength)
                        {
                            progress = fileLength;
                        }
                        
                        listener.onProgress(progress, fileLength);

                        // Skips the header line that exportCsv writes first.
                        if (line.startsWith("ID,") == false)
                        {
                            // Commas inside a quoted field, as exportCsv writes a description, do
                            // not split, and an empty last field (no pushes yet) is kept. Lines
                            // that do not split into exactly 12 fields are skipped and counted
                            // nowhere.
                            final String[] parts = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                            if (parts.length != 12)
                            {
                                continue;
                            }
                            
                            // Despite the header naming it ID, the first field holds the Base64
                            // row hash.
                            final String hash = parts[0];
                            final String levelSHA1 = parts[1];
                            final int isSolution = Integer.parseInt(parts[2]);
                            final int moverX = Integer.parseInt(parts[3]);
                            final int moverY = Integer.parseInt(parts[4]);
                            final int pushes = Integer.parseInt(parts[5]);
                            final int linearPushes = Integer.parseInt(parts[6]);
                            final int pushSessions = Integer.parseInt(parts[7]);
                            final int boxChanges = Integer.parseInt(parts[8]);
                            // Quotes are stripped, and doubled ones undone, here because export
                            // hashes the description and timestamp without the quoting it adds.
                            String description = parts[9];
                            if (description.startsWith("\"") && description.endsWith("\""))
                            {
                                description = description.substring(1, description.length() -1).replace("\"\"", "\"");
                            }
                            
                            String timestamp = parts[10];
                            if (timestamp.startsWith("\"") && timestamp.endsWith("\""))
                            {
                                timestamp = timestamp.substring(1, timestamp.length() - 1);
                            }
                            
                            final String moves = parts[11];
                            
                            // The level and hash columns are read back from Base64;
                            // exportCsv writes them as Base64.
                            final byte[] levelSHA1Bytes = Base64.decode(
                                    levelSHA1.getBytes("US-ASCII"), Base64.DEFAULT);
                            // The hash is recomputed over the unquoted description and timestamp.
                            // A line whose hash differs is skipped and counted in neither total.
                            final byte[] hashComputedBytes = computeHash(levelSHA1Bytes, isSolution, moverX, moverY, pushes, linearPushes, pushSessions, boxChanges, description, timestamp, moves);
                            final byte[] hashFileBytes = Base64.decode(hash.getBytes("US-ASCII"), Base64.DEFAULT);
                            if (Arrays.equals(hashComputedBytes, hashFileBytes) == true)
                            {
                                // Check if record already exists in database.
                                boolean skip = false;
                                // Uses the import's own database, so rows inserted earlier in this
                                // import also count as duplicates.
                                final ArrayList positions = queryPositions(context, levelSHA1Bytes, d);
                                for (int i = 0; i < positions.size(); i++)
                                {
                                    final PositionRecord position = (PositionRecord)positions.get(i);
                                    // A match on mover X, Y and moves marks the line as already
                                    // stored; later matches leave skip true.
                                    if (position.moverX == moverX && position.moverY == moverY && position.udlr.equals(moves))
                                    {
                                        skip = true;
                                    }
                                }
                                
                                if (skip == false)
                                {
                                    final ContentValues values = new ContentValues();
                                    values.put("LevelSHA1", levelSHA1Bytes);
                                    values.put("IsSolution", isSolution);
                                    values.put("MoverX", moverX);
                                    values.put("MoverY", moverY);
                                    values.put("Pushes", pushes);
                                    values.put("LinearPushes", linearPushes);
                                    values.put("PushingSessions", pushSessions);
                                    values.put("BoxChanges", boxChanges);
                                    values.put("Description", description);
                                    values.put("Timestamp", timestamp);
                                    values.put("Udlr", moves);
                                    
                                    // An empty description is stored as "" rather than null; that
                                    // exports and hashes the same way, because exportCsv turns
                                    // null into "".
                                    d.insert("Positions", null, values);
                                    ++result.inserted;
                                }
                                // processed counts every verified line, duplicates included. For
                                // example, three valid lines with one already stored gives
                                // processed 3 and inserted 2.
                                ++result.processed;
                            }
                        }
                    }
                    bufReader.close();
                }
                d.setTransactionSuccessful();
            }
            finally
            {
                d.endTransaction();
            }
            d.close();
        }
        
        return result;
    }
    
    /**
     * Returns the number of rows written, or 0 when external storage is not "mounted" or has no
     * app directory. FileWriter without append replaces any earlier backup.
     */
    public static int exportCsv(final Context context, final ProgressListener listener)
    throws IOException
    {
        int totalRows = 0;
        if ("mounted".equals(StorageUtils.getExternalStorageState()) == false)
        {
            return 0;
        }
        
        final File backupFile = PositionBackup.backupFile(context);
        if (backupFile == null)
        {
            return 0;
        }
        
        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase d = helper.getReadableDatabase();
        d.beginTransaction();
        try
        {
            final Cursor cursor = d.query("Positions", new String[] {"LevelSHA1", "IsSolution",
                    "MoverX", "MoverY", "Pushes", "LinearPushes", "PushingSessions", "BoxChanges",
                    "Description", "Timestamp", "Udlr"}, null, null, null, null, null);
            final int levelSHA1Index = cursor.getColumnIndex("LevelSHA1");
            final int isSolutionIndex = cursor.getColumnIndex("IsSolution");
            final int moverXIndex = cursor.getColumnIndex("MoverX");
            final int moverYIndex = cursor.getColumnIndex("MoverY");
            final int pushesIndex = cursor.getColumnIndex("Pushes");
            final int linearPushesIndex= cursor.getColumnIndex("LinearPushes");
            final int pushingSesssionsIndex = cursor.getColumnIndex("PushingSessions");
            final int boxChangesIndex = cursor.getColumnIndex("BoxChanges");
            final int descriptionIndex = cursor.getColumnIndex("Description");
            final int timestampIndex = cursor.getColumnIndex("Timestamp");
            final int udlrIndex = cursor.getColumnIndex("Udlr");
            
            final FileWriter writer = new FileWriter(backupFile);
            writer.write("ID,Level,IsSolution,MoverX,MoverY,Pushes,LinearPushes,PushingSessions,BoxChanges,Description,Timestamp,Udlr\r\n");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                // Reports the zero-based index before each row, so the last in-loop call is
                // count-1 of count.
                listener.onProgress(cursor.getPosition(), cursor.getCount());
                
                final byte[] levelSHA1 = cursor.getBlob(levelSHA1Index);
                final int isSolution = cursor.getInt(isSolutionIndex);
                final int moverX = cursor.getInt(moverXIndex);
                final int moverY = cursor.getInt(moverYIndex);
                final int pushes = cursor.getInt(pushesIndex);
                final int linearPushes = cursor.getInt(linearPushesIndex);
                final int pushingSessions = cursor.getInt(pushingSesssionsIndex);
                final int boxChanges = cursor.getInt(boxChangesIndex);
                String description;
                // A null description is hashed and written as "", matching what importCsv reads
                // back.
                if (cursor.isNull(descriptionIndex) == false)
                {
                    description = cursor.getString(descriptionIndex);
                }
                else
                {
                    description = "";
                }

                final String timestamp = cursor.getString(timestampIndex);
                final String udlr = cursor.getString(udlrIndex);
                
                // NO_WRAP keeps the Base64 on one line so each record stays on a single CSV line.
                final String levelSHA1Str = new String(Base64.encode(levelSHA1, Base64.NO_WRAP), "US-ASCII");

                final byte[] computedHash = computeHash(levelSHA1, isSolution,
                        moverX, moverY, pushes, linearPushes, pushingSessions, boxChanges,
                        description, timestamp, udlr);
                final String hash = new String(Base64.encode(computedHash, Base64.NO_WRAP), "US-ASCII");
                
                // Non-empty descriptions are quoted with inner quotes doubled: He said "hi"
                // becomes "He said ""hi""". The hash above was computed before this quoting.
                if (description.length() > 0)
                {
                    description = "\"" + description.replace("\"", "\"\"") + "\"";
                }
                // The timestamp is always quoted; the numbers, hashes and moves are not. Moves
                // come last, and the line ends with \r\n.
                writer.write(String.format("%1$s,%2$s,%3$d,%4$d,%5$d,%6$d,%7$d,%8$d,%9$d,%10$s,\"%11$s\",%12$s\r\n",
                        hash, levelSHA1Str, isSolution, moverX, moverY, pushes, linearPushes,
                        pushingSessions, boxChanges, description, timestamp, udlr));
                
                ++totalRows;
            }
            // Brings the listener to its maximum even when the table is empty, as 0 of 0.
            listener.onProgress(cursor.getCount(), cursor.getCount());
            
            cursor.close();
            writer.close();
            d.setTransactionSuccessful();
        }
        finally
        {
            d.endTransaction();
        }
        d.close();
        
        return totalRows;
    }
    
    /**
     * Builds a path string ending in the same file name backupFile uses, from the package name
     * alone, without asking StorageUtils for a directory.
     */
    public static String backupPath(final Context context)
    {
        return "/Android/data/" + context.getPackageName() +
                "/positions-backup.csv";
    }

    /**
     * Returns null when StorageUtils gives no external files directory; exportCsv and backupExists
     * check for that.
     */
    public static File backupFile(final Context context)
    {
        final File dir = StorageUtils.getExternalFilesDir(context, null);
        if (dir == null)
        {
            return null;
        }
        else
        {
            return new File(dir, "positions-backup.csv");
        }
    }
    
    public static boolean backupExists(final Context context)
    {
        final File backupFile = PositionBackup.backupFile(context);
        return ((backupFile != null) && (backupFile.exists() == true));
    }



    /**
     * Uses the caller's open database and leaves it open. It matches the level as a blob literal,
     * like queryPositions, and accepts only rows with IsSolution equal to 1.
     */
    public static boolean hasSolution(final SQLiteDatabase d,
            final byte[] mSHA1)
    {
        final String hexReq = PositionBackup.toHex(mSHA1);
        
        final Cursor cursor = d.query("Positions", new String[] {"IsSolution"},
                "LevelSHA1 = x'" + hexReq + "' AND IsSolution = 1", null,
                null,
                null, null);
        // With no matching row, isAfterLast is true after moveToFirst, so the result is false.
        cursor.moveToFirst();
        final boolean hasSolution = !cursor.isAfterLast();
        
        cursor.close();
        return hasSolution;
    }
}
