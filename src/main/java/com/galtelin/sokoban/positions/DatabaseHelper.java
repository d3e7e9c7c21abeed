/*
 * Creates the SQLite database that holds saved positions: one Positions table, plus an index on
 * the level hash used for lookups.
 */
package com.galtelin.sokoban.positions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context) {
		// Opens version 1 of the database file SOKOPLUSPLUS; onCreate runs only when that file
		// does not exist yet.
		super(context, "SOKOPLUSPLUS", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// LevelSHA1 holds raw hash bytes. Timestamp is filled by SQLite when an insert leaves it
		// out, as savePosition does.
		String sql = "CREATE TABLE Positions (";
		sql += " ID integer PRIMARY KEY AUTOINCREMENT,";
		sql += " LevelSHA1 blob NOT NULL,";
		sql += " IsSolution integer NOT NULL,";
		sql += " MoverX integer NOT NULL,";
		sql += " MoverY integer NOT NULL,";
		sql += " Pushes integer NOT NULL,";
		sql += " LinearPushes integer NOT NULL,";
		sql += " PushingSessions integer NOT NULL,";
		sql += " BoxChanges integer NOT NULL,";
		sql += " Description text,";
		sql += " Timestamp text NOT NULL DEFAULT CURRENT_TIMESTAMP,";
		sql += " Udlr text NOT NULL";
		sql += ")";
		db.execSQL(sql);

		// Serves the LevelSHA1 equality filters that PositionBackup queries use.
		sql = "CREATE INDEX IX_Positions_SHA1 ON Positions (LevelSHA1)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
