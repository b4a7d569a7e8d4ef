/*
 * Opens or creates the bookmarks.db SQLite database at schema version 1, holding one
 * table_bookmark table of URL, title and thumbnail blob. An upgrade drops the table and recreates
 * it empty, so stored bookmarks do not survive a version change.
 */
package com.garnevan.azbrowser.bookmark.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class BookmarkHelper extends SQLiteOpenHelper {


    /**
     * Column indices for cursors from SELECT *, following the CREATE TABLE order with _id at index
     * 0.
     */
    public class BookmarkContract implements BaseColumns {

        public static final int COLUMN_URL_ID = 1;
        public static final int COLUMN_TITLE_ID = 2;
        public static final int COLUMN_THUMBNAIL_ID = 3;

    }

    BookmarkHelper(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE table_bookmark(_id INTEGER PRIMARY KEY, "
                + "web_url TEXT NOT NULL, "
                + "web_title TEXT NOT NULL, "
                + "web_thumbnail BLOB)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS table_bookmark");

        onCreate(db);
    }

}
