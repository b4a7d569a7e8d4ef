/*
 * Coordinates the chunk downloads of each task. start launches a ChunkDownloader for every
 * unfinished chunk, and the downloaders report bytes through onBytesReceived and their end through
 * onChunkUpdated. Once no chunk thread of the task is left, the combined chunk flags decide
 * whether the task is paused, failed or finished. A finished task is joined by a ReBuilder, which
 * calls back onRebuildFinished or onRebuildFailed. Running threads are held in chunkThreads keyed
 * by chunk id, progress is held in downloadItems keyed by task id, and state is persisted through
 * the database tracker.
 */
package com.garnevan.azbrowser.download.core.chunkWorker;

import android.content.Context;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.download.Chunk;
import com.garnevan.azbrowser.download.DownloadItem;
import com.garnevan.azbrowser.download.DownloadListener;
import com.garnevan.azbrowser.download.FileUtils;
import com.garnevan.azbrowser.download.Task;
import com.garnevan.azbrowser.download.database.DownloadDbTracker;
import com.garnevan.azbrowser.utils.AnalyticsUtils;
import com.garnevan.azbrowser.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class Moderator {
    private HashMap<Integer, Thread> chunkThreads;
    private DownloadDbTracker dbTracker;
    /**
     * These two fields are shared by all tasks, so the throttling of progress reports applies
     * across downloads rather than per task.
     */
    private long lastProgressTime = 0;
    private int pendingBytes = 0;

    private HashMap<Integer, DownloadItem> downloadItems;
    /**
     * Replaced on every start, so callbacks for all tasks go to the listener passed last.
     */
    DownloadListener listener;

    public Moderator(DownloadDbTracker mDownloadDbTracker) {
        dbTracker = mDownloadDbTracker;
        chunkThreads = new HashMap<>();
        downloadItems = new HashMap<>();
    }


    public synchronized void start(Task task, DownloadListener listener) {
        this.listener = listener;
        List<Chunk> chunkList = dbTracker.getChunksFromTaskId(task.getId());
        DownloadItem downloadItem = new DownloadItem(task, chunkList);
        downloadItems.put(task.getId(), downloadItem);
        task.setState(DownloadConstants.DOWNLOADING);
        saveTask(task);

        boolean downloadCompleted = true;

        for (Chunk myChunk : chunkList) {
            // The resume offset comes from what is already on disk. Example: a chunk spanning 1000
            // to 1999 with 300 bytes saved has length 1000, so tempBegin becomes 1300.
            Long downloaded = FileUtils.size(task.getChunkPath(), String.valueOf(myChunk.getId()));
            Long chunkLength = myChunk.getEnd() - myChunk.getBegin() + 1;
            // A single-chunk task is always downloaded again, because ChunkDownloader rewrites its
            // file from the start.
            if (task.getNumberOfChunks() == 1 || downloaded < chunkLength) {
                myChunk.setTempBegin(myChunk.getBegin() + downloaded);
                //for normal download, temp end is zero
                Thread chunkDownloader = new ChunkDownloader(task, myChunk, this);
                // The thread is registered before it starts, so onChunkUpdated counts it as still
                // running.
                chunkThreads.put(myChunk.getId(), chunkDownloader);
                chunkDownloader.start();
                downloadCompleted = false;
            } else {
                // A chunk already full on disk counts as completed, whatever its row last held
                // (a pause can land just after its last byte).
                myChunk.setCompleted(true);
                myChunk.setPaused(false);
                dbTracker.updateChunk(myChunk);
            }
        }

        if (downloadCompleted) {
            // all chunks are already downloaded: rebuild the file directly
            task.setState(DownloadConstants.FINISHED);
            saveTask(task);
            listener.OnDownloadFinished(task.getId());
            new ReBuilder(task, chunkList, this).start();
        } else {
            listener.OnDownloadStarted(task.getId());
            Utils.showToastFromBackground(R.string.toast_download_started, true);
        }

    }


    synchronized void onBytesReceived(int downloadId, long bytesReceived) {
        DownloadItem downloadItem = downloadItems.get(downloadId);
        long totalDownload = downloadItem.addDownloadLength(bytesReceived);

        pendingBytes += bytesReceived;

        // Progress is checked only after more than 20480 bytes have built up, and even then at
        // most one report goes out every 300 ms.
        if (pendingBytes > 20480) {
            pendingBytes = 0;

            int percent;
            if (downloadItem.isResumeAble()) {
                // The percent is used only to catch an overrun. Example: 512000 of 1024000 bytes
                // gives 50, while a total above the known size gives more than 100 and the
                // download is removed. Non-resumable items get -1 and are never removed by this
                // check.
                percent = (int) (totalDownload * 1f / downloadItem.getSize() * 100);
            } else {
                percent = -1;
            }

            if (percent > 100) {
                Context context = AzBrowserApp.getInstance().getApplicationContext();
                AnalyticsUtils.sendBackground(context, "DOWNLOAD STATUS", "download error > 100%");
                Utils.showToastFromBackground(R.string.toast_download_size_100_error, false);
                Utils.removeDownload(context, downloadId, true);
            } else {
                long currentTimeInMillis = System.currentTimeMillis();
                if (currentTimeInMillis - lastProgressTime > 300L) {
                    listener.onDownloadProcess(downloadId, totalDownload, currentTimeInMillis);
                    lastProgressTime = currentTimeInMillis;
                }
            }
        }
    }

    public synchronized void pause(int downloadID) {
        Task task = dbTracker.getTaskInfoFromId(downloadID);
        // Nothing happens for an unknown id or for a task that is already paused.
        if (task != null && task.getState() != DownloadConstants.PAUSED) {
            List<Chunk> myChunks = dbTracker.getChunksFromTaskId(task.getId());
            for (Chunk myChunk : myChunks) {
                Thread myThread = chunkThreads.get(myChunk.getId());
                if (myThread != null) {
                    // The interrupt and the pause flag both end the downloader's loops, and the
                    // flag makes it report the chunk as paused rather than failed.
                    myThread.interrupt();
                    ((ChunkDownloader) myThread).pause();
                }
            }
        }

    }

    synchronized void onChunkUpdated(Chunk chunk) {
        dbTracker.updateChunk(chunk);
        // Removing this thread first lets this chunk's result count. The method returns early
        // while any other chunk of the task still has a running thread.
        chunkThreads.remove(chunk.getId());

        List<Chunk> myChunks = dbTracker.getChunksFromTaskId(chunk.getTaskId());
        Task task = dbTracker.getTaskInfoFromId(chunk.getTaskId());

        boolean completed = true, paused = false, hasError = false, fatalError = false;
        for (Chunk myChunk : myChunks) {
            Thread thread = chunkThreads.get(myChunk.getId());
            if (thread != null) return;

            completed = completed && myChunk.isCompleted();
            paused = paused || myChunk.isPaused();
            hasError = hasError || myChunk.hasError();
            fatalError = fatalError || myChunk.getLastError() == DownloadConstants.ERROR_LINK_BROKEN
                    || myChunk.getLastError() == DownloadConstants.ERROR_UNHANDLED_HTTP_RESPONSE_CODE;
        }

        // Precedence runs as follows. Any paused chunk pauses the task. Otherwise any error either
        // sets state 6, for a 403 or unhandled response code, or pauses the task, and OnError is
        // reported in both cases. Only when every chunk completed is the task finished and
        // rebuilt.
        if (paused) {
            if (task != null && task.getState() != DownloadConstants.PAUSED) {
                task.setState(DownloadConstants.PAUSED);
                saveTask(task);
                listener.OnDownloadPaused(task.getId());
            }
        } else if (hasError) {
            if (fatalError) {
                if (task != null && task.getState() != 6) {
                    task.setState(6);
                    saveTask(task);
                }
            } else if (task != null && task.getState() != DownloadConstants.PAUSED) {
                task.setState(DownloadConstants.PAUSED);
                saveTask(task);
            }
            listener.OnError(chunk.getTaskId(), fatalError ? DownloadConstants.ERROR_LINK_BROKEN : DownloadConstants.ERROR_IO_GENERAL);
        } else if (completed && task != null) {
            task.setState(DownloadConstants.FINISHED);
            saveTask(task);
            listener.OnDownloadFinished(task.getId());
            new ReBuilder(task, myChunks, this).start();
        }

    }

    void onRebuildFinished(Task task, List<Chunk> chunks) {
        for (Chunk myChunk : chunks) {
            // Chunk rows and files are removed only after a successful rebuild, so a failed
            // rebuild can retry from them.
            dbTracker.deleteChunk(myChunk.getId());
            FileUtils.delete(task.getChunkPath(), String.valueOf(myChunk.getId()));
        }
        listener.OnDownloadRebuildFinished(task.getId());
        task.setState(DownloadConstants.COMPLETED);
        task.setNotify(false);
        saveTask(task);
        listener.OnDownloadCompleted(task.getId());
    }

    /**
     * A failed rebuild leaves the task paused with its chunks, so starting it again rebuilds it.
     */
    void onRebuildFailed(Task task) {
        task.setState(DownloadConstants.PAUSED);
        saveTask(task);
        listener.OnError(task.getId(), 0);
    }

    void saveTask(Task task) {
        dbTracker.updateTask(task);
    }
}
