/*
 * Wraps one DownloadDbHelper and maps Task and Chunk objects to rows through the ContentValues and
 * cursor helpers in Utils. Single lookups and chunk lists read and close their own cursors, while
 * the task list queries return open cursors to the caller. The database is opened through the
 * helper on first use, so each tracker must be closed by its owner, as AsyncStartDownload does in
 * finally.
 */
package com.garnevan.azbrowser.download.database;

import android.content.Context;
import android.database.Cursor;

import com.garnevan.azbrowser.download.Chunk;
import com.garnevan.azbrowser.download.Task;
import com.garnevan.azbrowser.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Database statements for the download tasks and their chunks. Task lists come back as cursors
 * (newest task first) for Utils.cursorToTasks, which closes them.
 */
public class DownloadDbTracker {

    /**
     * getReadableDatabase and getWritableDatabase open the database on first call and return the
     * same cached connection after that.
     */
    private DownloadDbHelper helper;

    public DownloadDbTracker(Context context) {

        helper = new DownloadDbHelper(context);
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    public long insertTask(Task task) {

        return helper.getWritableDatabase().insert("tasks", null, Utils.taskToContentValues(task));
    }

    public long insertChunk(Chunk chunk) {

        // Returns the new row id or -1, as insertTask does.
        return helper.getWritableDatabase().insert("chunks", null, Utils.chunkToContentValues(chunk));
    }

    /**
     * Returns null when no task has this id.
     */
    public Task getTaskInfoFromId(int taskId) {

        Task task = null;
        // The id is bound as an argument rather than joined into the SQL text.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM tasks WHERE _id=?", new String[]{String.valueOf(taskId)});
        if (cursor.moveToFirst()) {
            task = Utils.cursorToTask(cursor);
        }
        cursor.close();
        return task;
    }

    /**
     * Chunks in byte order, the order in which they are joined into the file.
     */
    public List<Chunk> getChunksFromTaskId(int taskId) {

        List<Chunk> chunks = new ArrayList<>();
        // begin is quoted because it is an SQL keyword, as in the table definition.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM chunks WHERE task_id=? ORDER BY \"begin\"",
                new String[]{String.valueOf(taskId)});
        // On an empty cursor isAfterLast is already true, so the loop never runs and an empty
        // list, not null, is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            chunks.add(Utils.cursorToChunk(cursor));
        }
        cursor.close();
        return chunks;
    }

    public void updateTask(Task task) {

        // Rewrites every column from the task, keyed by its id; an id with no row updates nothing
        // and this is not reported.
        helper.getWritableDatabase().update("tasks", Utils.taskToContentValues(task),
                "_id=?", new String[]{String.valueOf(task.getId())});
    }

    public void updateChunk(Chunk chunk) {

        helper.getWritableDatabase().update("chunks", Utils.chunkToContentValues(chunk),
                "_id=?", new String[]{String.valueOf(chunk.getId())});
    }

    /**
     * Returns whether a row was deleted.
     */
    public boolean deleteTask(int taskId) {

        // Only the task row is removed; chunk rows with this task_id stay until deleted through
        // deleteChunk.
        return helper.getWritableDatabase().delete("tasks",
                "_id=?", new String[]{String.valueOf(taskId)}) > 0;
    }

    /**
     * Deletes the one chunk row with this chunk id.
     */
    public void deleteChunk(int chunkId) {

        helper.getWritableDatabase().delete("chunks",
                "_id=?", new String[]{String.valueOf(chunkId)});
    }

    public boolean containsTask(String fileName) {

        // The stored name must match exactly; duplicates still return true, since only the first
        // row is checked.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT _id FROM tasks WHERE name=?", new String[]{fileName});
        boolean contains = cursor.moveToFirst();
        cursor.close();
        return contains;
    }

    public Cursor getTasksInState(int state) {

        // The returned cursor stays open; the caller must close it.
        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM tasks WHERE state=? ORDER BY _id DESC",
                new String[]{String.valueOf(state)});
    }

    /**
     * Tasks neither completed (5) nor failed (6).
     */
    public Cursor getUnCompletedTasks() {

        // The states are bound as strings; SQLite converts them for comparison because the state
        // column has integer affinity.
        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM tasks WHERE state!=? AND state!=? ORDER BY _id DESC",
                new String[]{"5", "6"});
    }

    /**
     * The three values are positions in R.array.dialog_filter_types, dialog_filter_time and
     * dialog_filter_state; position 0 means all.
     */
    public Cursor getTasksWithFilter(int type, int time, int state) {

        // Starting from the always-true 1 lets every filter append with AND in any combination;
        // with all three values 0 every task is selected.
        StringBuilder where = new StringBuilder("1");
        List<String> args = new ArrayList<>();

        // A type of 0 or any unlisted value adds no condition.
        switch (type) {
            case 1: // web pages
                where.append(" AND mime_type=?");
                args.add("text/html");
                break;
            case 2: // images
                where.append(" AND mime_type LIKE ?");
                args.add("image/%");
                break;
            case 3: // videos
                where.append(" AND mime_type LIKE ?");
                args.add("video/%");
                break;
            case 4: // audio
                where.append(" AND mime_type LIKE ?");
                args.add("audio/%");
                break;
            case 5: // APK
                where.append(" AND mime_type=?");
                args.add("application/vnd.android.package-archive");
                break;
            case 6: // other
                where.append(" AND (mime_type IS NULL OR (mime_type!=? AND mime_type NOT LIKE ?"
                        + " AND mime_type NOT LIKE ? AND mime_type NOT LIKE ? AND mime_type!=?))");
                args.add("text/html");
                args.add("image/%");
                args.add("video/%");
                args.add("audio/%");
                args.add("application/vnd.android.package-archive");
                break;
        }

        // Any nonzero value other than 2 or 3 behaves like 1. With time 2 the bound is local
        // midnight six days back, so today and the six days before it make seven.
        if (time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // 1 today, 2 the last 7 days, 3 the last 30 days, counted in days from today's start
            if (time == 2) {
                calendar.add(Calendar.DAY_OF_MONTH, -6);
            } else if (time == 3) {
                calendar.add(Calendar.DAY_OF_MONTH, -29);
            }
            where.append(" AND time_in_millis>=?");
            // Rows pass when their time_in_millis is at or after that local midnight.
            args.add(String.valueOf(calendar.getTimeInMillis()));
        }

        // A state of 0 or any unlisted value leaves the state unfiltered.
        switch (state) {
            case 1: // downloading, starting included
                where.append(" AND (state=? OR state=?)");
                args.add("2");
                args.add("8");
                break;
            case 2: // paused
                where.append(" AND state=?");
                args.add("3");
                break;
            case 3: // completed
                where.append(" AND state=?");
                args.add("5");
                break;
            case 4: // failed
                where.append(" AND state=?");
                args.add("6");
                break;
        }

        // Only fixed SQL fragments are joined into the query; each value goes through args in the
        // same order as its ? marks. The cursor is returned open.
        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM tasks WHERE " + where + " ORDER BY _id DESC",
                args.toArray(new String[args.size()]));
    }

    public void close() {
        // Closes the cached connection; a later call on this tracker would make the helper open it
        // again.
        helper.close();
    }

}
