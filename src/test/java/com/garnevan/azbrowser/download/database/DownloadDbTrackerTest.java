/*
 * Checks how DownloadDbTracker narrows saved tasks by the filter dialog's three positions, and
 * which tasks it counts as uncompleted. Seven tasks with different MIME types, ages and states go
 * into a real tracker. Each query's cursor is turned into tasks and then into a list of file
 * names, so one string comparison checks both which tasks match and their order.
 */
package com.garnevan.azbrowser.download.database;

import static org.junit.Assert.assertEquals;

import com.garnevan.azbrowser.download.Task;
import com.garnevan.azbrowser.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads filter dialog's positions (type, time, state) as the tracker reads them; 0 is all.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDbTrackerTest {
    /**
     * One day in milliseconds (86,400,000), used to date tasks back from now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void filterPositionsSelectTypeTimeAndStateAndUncompletedSkipsDoneAndFailed() {
        DownloadDbTracker tracker = new DownloadDbTracker(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Only a completed task keeps its own time; any other is stamped with the time of saving.
        add(tracker, "page.html", "text/html", now, 5);
        add(tracker, "song.mp3", "audio/mpeg", now - 3 * DAY, 5);
        add(tracker, "app.apk", "application/vnd.android.package-archive", now - 20 * DAY, 5);
        add(tracker, "doc.pdf", "application/pdf", now - 60 * DAY, 5);
        add(tracker, "clip.mp4", "video/mp4", now, 8);
        add(tracker, "fail.zip", "application/zip", now, 6);
        add(tracker, "part.mp3", "audio/mpeg", now, 3);

        // With every position at 0, all seven tasks return, in the reverse of the order they were
        // inserted.
        assertEquals("[part.mp3, fail.zip, clip.mp4, doc.pdf, app.apk, song.mp3, page.html]",
                names(tracker, 0, 0, 0));
        assertEquals("[page.html]", names(tracker, 1, 0, 0));
        assertEquals("[part.mp3, song.mp3]", names(tracker, 4, 0, 0));
        assertEquals("[app.apk]", names(tracker, 5, 0, 0));
        assertEquals("[fail.zip, doc.pdf]", names(tracker, 6, 0, 0));
        // Time positions widen step by step: 1 keeps only tasks dated now, 2 adds song.mp3 from
        // three days back, 3 adds app.apk from twenty days back, and only position 0 reaches
        // doc.pdf at sixty days.
        assertEquals("[part.mp3, fail.zip, clip.mp4, page.html]", names(tracker, 0, 1, 0));
        assertEquals("[part.mp3, fail.zip, clip.mp4, song.mp3, page.html]", names(tracker, 0, 2, 0));
        assertEquals("[part.mp3, fail.zip, clip.mp4, app.apk, song.mp3, page.html]",
                names(tracker, 0, 3, 0));
        // State position 1 picks state 8, 2 picks state 3 and 4 picks state 6; the completed tasks
        // in state 5 match none of them.
        assertEquals("[clip.mp4]", names(tracker, 0, 0, 1));
        assertEquals("[part.mp3]", names(tracker, 0, 0, 2));
        assertEquals("[fail.zip]", names(tracker, 0, 0, 4));
        // Positions combine: audio, today and state 3 leave only part.mp3.
        assertEquals("[part.mp3]", names(tracker, 4, 1, 2));
        // Neither completed nor failed: what DownloadManager pauses at its start.
        assertEquals("[part.mp3, clip.mp4]", namesOf(Utils.cursorToTasks(tracker.getUnCompletedTasks())));
        tracker.close();
    }

    private static void add(DownloadDbTracker tracker, String name, String mimeType, long time, int state) {
        Task task = new Task(name, "http://127.0.0.1/" + name, mimeType, "/tmp", 10);
        task.setDownloadTimeInMillis(time);
        task.setState(state);
        tracker.insertTask(task);
    }

    private static String names(DownloadDbTracker tracker, int type, int time, int state) {
        // Returns the file names in cursor order; for example, type position 1 gives [page.html].
        return namesOf(Utils.cursorToTasks(tracker.getTasksWithFilter(type, time, state)));
    }

    private static String namesOf(List<Task> tasks) {
        List<String> names = new ArrayList<>();
        for (Task task : tasks) {
            names.add(task.getFileName());
        }
        return names.toString();
    }
}
