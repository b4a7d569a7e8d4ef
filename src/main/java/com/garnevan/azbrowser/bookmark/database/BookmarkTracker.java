/*
 * Reads and writes table_bookmark through BookmarkHelper, keyed by URL: insert, whole-table and
 * per-URL queries, deletes, and a rewrite of an existing row. The query methods return open
 * cursors that the caller must close. insertBookmark closes the database it opened, while the
 * other writes leave it open until close is called.
 */
package com.garnevan.azbrowser.bookmark.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnevan.azbrowser.bookmark.Bookmark;

/**
 * This class is database statements used to manipulate bookmarks table
 */

public class BookmarkTracker {

    private BookmarkHelper helper;

    public BookmarkTracker(Context context) {

        helper = new BookmarkHelper(context);
    }

    public void insertBookmark(Bookmark bookmark) throws SQLException {

        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("web_url", bookmark.getUrl());
        values.put("web_title", bookmark.getTitle());
        // Null when the bookmark had no thumbnail to encode; the column allows null.
        values.put("web_thumbnail", bookmark.getThumbnailInByte());

        db.insert("table_bookmark", null, values);

        db.close();
    }

    public Cursor queryAllBookmark() throws SQLException {

        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM table_bookmark", null);
    }

    /**
     * The URL is a bound argument, so it is matched literally; several rows can match because
     * web_url is not unique.
     */
    public Cursor queryBookmark(String bookmarkUrl) throws SQLException {

        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM table_bookmark WHERE web_url=?",
                new String[] {bookmarkUrl});
    }

    /**
     * Removes every row with this URL, not just one.
     */
    public void deleteBookmark(String bookmarkUrl) throws SQLException {

        String[] whereArgs = new String[]{bookmarkUrl};
        helper.getWritableDatabase().delete("table_bookmark",
                "table_bookmark.web_url = ?", whereArgs);
    }

    public void deleteAll() throws SQLException {

        helper.getWritableDatabase().delete("table_bookmark",
                null, null);
    }

    public void updateBookmarkFavicon(Bookmark bookmark) throws SQLException {

        Cursor cursor = queryBookmark(bookmark.getUrl());
        if (cursor != null) {
            // With no matching row moveToFirst fails and getLong throws.
            cursor.moveToFirst();
            // Column 0 is _id, the key used to target the update.
            long rowId = cursor.getLong(0);
            cursor.close();

            SQLiteDatabase db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("web_url", bookmark.getUrl());
            values.put("web_title", bookmark.getTitle());
            values.put("web_thumbnail", bookmark.getThumbnailInByte());

            // Rewrites URL, title and thumbnail of that one row, chosen by _id, so other rows with
            // the same URL stay unchanged.
            db.update("table_bookmark", values,
                    BookmarkHelper.BookmarkContract._ID + "= " + rowId, null);
        }
    }

    public void close() {
        helper.close();
    }

}
