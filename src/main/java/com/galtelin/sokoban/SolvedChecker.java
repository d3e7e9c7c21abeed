/*
 * Background job that marks completed levels. It opens the positions database through
 * PositionBackup.beginDatabase and asks SavedPlayer.isSaved about each level's field with one
 * shared SHA1 digest. Each level found is flagged completed, and its index is sent to a
 * SolvedHandler. Levels from startIndex to the end are checked first, then from startIndex minus
 * one down to zero. cancel, called from another thread, stops the scan before the next level.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Message;

import com.galtelin.sokoban.engine.Level;
import com.galtelin.sokoban.engine.LevelCollection;
import com.galtelin.sokoban.engine.SavedPlayer;
import com.galtelin.sokoban.positions.PositionBackup;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class SolvedChecker implements Runnable {
    /**
     * Volatile so a cancel call made on another thread is seen by the loop without further
     * locking.
     */
    private volatile boolean cancelled;
    private Context context;
    private SolvedHandler handler;
    private LevelCollection levels;
    /**
     * Where scanning begins; with ten levels and startIndex 4 the order is 4 to 9, then 3, 2, 1,
     * 0.
     */
    private int startIndex;

    public SolvedChecker(Context context, LevelCollection levelCollection, int startIndex, SolvedHandler solvedHandler) {
        this.cancelled = false;
        this.context = context;
        this.levels = levelCollection;
        this.startIndex = startIndex;
        this.handler = solvedHandler;
    }

    /**
     * The index travels in arg1, and the handler's own looper thread performs the UI update.
     */
    private void notifySolved(int index) {
        Message message = new Message();
        message.arg1 = index;
        this.handler.sendMessage(message);
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        SQLiteDatabase database;
        try {
            // A locked or busy database gets one retry after 100 ms; if the second attempt also
            // fails, the run ends without checking any level.
            database = PositionBackup.beginDatabase(this.context);
        } catch (SQLiteException e) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
            }
            try {
                database = PositionBackup.beginDatabase(this.context);
            } catch (SQLiteException e3) {
                return;
            }
        }
        MessageDigest messageDigest;
        try {
            // SHA1 must exist; its absence is rethrown unchecked instead of silently skipping the
            // scan.
            messageDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e4) {
            throw new RuntimeException(e4);
        }
        try {
            // check levels from the start index onwards first, then the ones before it
            for (int index = this.startIndex; index < this.levels.size(); index++) {
                // An early return still runs the finally block, but the transaction is never
                // marked successful.
                if (this.cancelled) {
                    return;
                }
                Level level = (Level) this.levels.get(index);
                try {
                    boolean isSaved = SavedPlayer.isSaved(level.getField(), messageDigest, database);
                    if (isSaved) {
                        // Only saved levels are touched, always with true; a level that is not
                        // saved keeps whatever completed flag it already had.
                        level.setCompleted(isSaved);
                        notifySolved(index);
                    }
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            // With startIndex 0 this loop does not run.
            for (int index = this.startIndex - 1; index >= 0; index--) {
                if (this.cancelled) {
                    return;
                }
                Level level = (Level) this.levels.get(index);
                try {
                    boolean isSaved = SavedPlayer.isSaved(level.getField(), messageDigest, database);
                    if (isSaved) {
                        level.setCompleted(isSaved);
                        notifySolved(index);
                    }
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Reached only when both loops finish without cancellation.
            database.setTransactionSuccessful();
        } finally {
            // Runs on every exit after the database was opened, so the transaction ends and the
            // database closes even on exceptions.
            database.endTransaction();
            database.close();
        }
    }
}
