/*
 * Runs as its own thread, opening a DownloadDbTracker for the chunk lookup and the set-up writes
 * and closing it in finally. The probe's outcome either ends the run, with the task's state saved
 * and the listener told of the error, or leads to chunk rows being written. Every run that does
 * not return early ends by handing the task and listener to the Moderator.
 */
package com.garnevan.azbrowser.download.core.mainWorker;

import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.download.Chunk;
import com.garnevan.azbrowser.download.DownloadListener;
import com.garnevan.azbrowser.download.DownloadManager;
import com.garnevan.azbrowser.download.Task;
import com.garnevan.azbrowser.download.core.chunkWorker.Moderator;
import com.garnevan.azbrowser.download.database.DownloadDbTracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

/**
 * Starts one task off the main thread. A new task (no chunk rows yet) first asks the server
 * whether it serves byte ranges and stores its chunk rows: the task's number of inclusive ranges
 * over the known size, or else one open-ended chunk (begin 0, end 0) without resume. A task that
 * already has chunks goes straight to the moderator, which resumes them.
 */
public class AsyncStartDownload extends Thread {
    @Inject
    DownloadManager downloadManager;

    private final Moderator moderator;
    private final DownloadListener listener;
    private final Task task;

    public AsyncStartDownload(Moderator moderator, DownloadListener listener, Task task) {
        // Injection happens on the creating thread, in the constructor, before start() runs run()
        // on the new thread.
        AzBrowserApp.getAppComponent().inject(this);
        this.moderator = moderator;
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        // A fresh tracker for this run only; finally closes it whether the probe fails, a write
        // throws or set-up is skipped.
        DownloadDbTracker dbTracker = new DownloadDbTracker(AzBrowserApp.getInstance());
        try {
            if (dbTracker.getChunksFromTaskId(task.getId()).isEmpty()) {
                task.setState(DownloadConstants.STARTING);
                dbTracker.updateTask(task);

                int error = 0;
                boolean rangesServed = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    // Asking from byte 0 makes a server that honours ranges answer 206 Partial
                    // Content, while one that ignores the header answers 200 with the whole body;
                    // both count as success.
                    connection.setRequestProperty("Range", "bytes=0-");
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // Only the status code is needed, so the connection is dropped without reading
                    // the body.
                    connection.disconnect();
                    // For example a 404 becomes ERROR_UNHANDLED_HTTP_RESPONSE_CODE, while a 200
                    // leaves error at 0 with rangesServed false.
                    if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        error = DownloadConstants.ERROR_LINK_BROKEN;
                    } else if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        error = DownloadConstants.ERROR_UNHANDLED_HTTP_RESPONSE_CODE;
                    }
                    rangesServed = responseCode == HttpURLConnection.HTTP_PARTIAL;
                } catch (MalformedURLException e) {
                    error = DownloadConstants.ERROR_INVALID_URL;
                } catch (IOException e) {
                    error = DownloadConstants.ERROR_IO_GENERAL;
                }

                if (error != 0) {
                    // As in Moderator: a connection failure leaves the task paused, a refusal
                    // fails it (6).
                    task.setState(error == DownloadConstants.ERROR_IO_GENERAL ? DownloadConstants.PAUSED : 6);
                    dbTracker.updateTask(task);
                    // The state is stored before the listener is told; the return still passes
                    // through finally, so the tracker is closed, but moderator.start is skipped.
                    listener.OnError(task.getId(), error);
                    return;
                }

                long size = task.getSize();
                // Splitting needs both range support and a size above 0; any other case falls to
                // the single-chunk branch.
                if (rangesServed && size > 0) {
                    int count = task.getNumberOfChunks();
                    // Integer division: with size 1000 and 3 chunks, chunkSize is 333 and the
                    // ranges are 0-332, 333-665 and 666-999, the last end set to size - 1 so it
                    // takes the remainder.
                    long chunkSize = size / count;
                    for (int i = 0; i < count; i++) {
                        Chunk chunk = new Chunk(task.getId());
                        // chunkSize is a long, so i * chunkSize is computed in long and large
                        // files do not overflow int.
                        chunk.setBegin(i * chunkSize);
                        chunk.setEnd(i == count - 1 ? size - 1 : (i + 1) * chunkSize - 1);
                        dbTracker.insertChunk(chunk);
                    }
                } else {
                    // Without range support only one whole-file request can be made, so the task
                    // is stored with one chunk and marked not resumable before its row is
                    // inserted.
                    task.setNumberOfChunks(1);
                    task.setResumeAble(false);
                    dbTracker.updateTask(task);
                    dbTracker.insertChunk(new Chunk(task.getId()));
                }
            }
        } finally {
            dbTracker.close();
        }

        // Runs on this same thread after the tracker is closed, for a freshly split task as well
        // as for one whose chunks already existed.
        moderator.start(task, listener);
    }
}
