/*
 * SQLiteOpenHelper for the downloads database: onCreate builds the tasks table and the chunks
 * table, whose rows point at their task through task_id, and onUpgrade throws both away and
 * rebuilds them.
 */
package com.garnevan.azbrowser.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens downloads.db at schema version 1. Column order follows Utils.cursorToTask and
 * Utils.cursorToChunk, which read SELECT * rows by index.
 */
class DownloadDbHelper extends SQLiteOpenHelper {

    DownloadDbHelper(Context context) {
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE tasks(_id INTEGER PRIMARY KEY, "
                + "name TEXT, "
                + "size INTEGER, "
                + "state INTEGER, "
                + "url TEXT, "
                + "percent INTEGER, "
                + "chunks INTEGER, "
                + "notify INTEGER, "
                + "resumable INTEGER, "
                + "priority INTEGER, "
                + "save_address TEXT, "
                + "mime_type TEXT, "
                + "time_in_millis INTEGER)");

        // begin and end are quoted because they are SQL keywords; every query naming these columns
        // must quote them too.
        db.execSQL("CREATE TABLE chunks(_id INTEGER PRIMARY KEY, "
                + "task_id INTEGER, "
                + "\"begin\" INTEGER, "
                + "\"end\" INTEGER, "
                + "completed INTEGER, "
                + "paused INTEGER, "
                + "has_error INTEGER, "
                + "last_error INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change discards all stored downloads; no foreign key ties the tables, so the
        // drop order does not matter.
        db.execSQL("DROP TABLE IF EXISTS chunks");
        db.execSQL("DROP TABLE IF EXISTS tasks");

        onCreate(db);
    }

}
