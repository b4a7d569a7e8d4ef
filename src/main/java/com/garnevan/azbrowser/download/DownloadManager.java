/*
 * Central entry point for downloads: task and chunk rows live in DownloadDbTracker, and running
 * transfers go to a shared Moderator through AsyncStartDownload. Every change is announced through
 * one DownloadListener to the registered service and activity listeners. Construction first
 * rewrites unfinished tasks as paused, then creates the Moderator. Pause and delete go through the
 * Moderator before files or rows are touched, and lookups build fresh DownloadItem snapshots from
 * the database each time.
 */
package com.garnevan.azbrowser.download;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.download.core.chunkWorker.Moderator;
import com.garnevan.azbrowser.download.core.mainWorker.AsyncStartDownload;
import com.garnevan.azbrowser.download.database.DownloadDbTracker;
import com.garnevan.azbrowser.utils.AnalyticsUtils;
import com.garnevan.azbrowser.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DownloadManager {
    /**
     * new Handler() binds to the constructing thread's Looper, so the manager must be created on a
     * thread that has one; moveDownloadItem posts its result back through it.
     */
    private final Handler mainHandler = new Handler();
    private Context context;
    private Moderator moderator;
    private DownloadDbTracker dbTracker;
    private DownloadListener downloadListener = new DownloadListener();

    @Inject
    DownloadManager(@NonNull Context mContext) {
        this.context = mContext;
        dbTracker = new DownloadDbTracker(context);
        // Runs before the Moderator exists, so tasks left running by an earlier process are stored
        // as paused.
        pauseUncompletedTasks();
        moderator = new Moderator(dbTracker);
    }

    public void startDownload(String fileName, String url, String mimeType, String filePath, long size) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A hidden .temp folder is created under the target folder.
        File tempDir = new File(dir.getPath(), ".temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        // Uniqueness is checked against stored task names, not against files on disk.
        String saveFileName = makeUniqueName(fileName);
        Task task = new Task(saveFileName, url, mimeType, filePath, size);
        // The row id from insertTask becomes the task id used in every later call and event.
        int taskId = (int) dbTracker.insertTask(task);
        task.setId(taskId);

        downloadListener.OnNewDownloadAdded(taskId);
        // A start failure is only logged; the task row stays and analytics are still sent.
        try {
            startDownload(taskId);
        } catch (IOException e) {
            Log.v("DownloadManager", Log.getStackTraceString(e));
        }

        AnalyticsUtils.sendBackground(context, "DOWNLOAD URL", url);
        AnalyticsUtils.sendBackground(context, "DOWNLOAD CONTROL", "start download");
    }

    public void startDownload(int taskId) throws IOException{
        // When offline, only noNetworkConnection fires and the task keeps its stored state.
        // Otherwise the task is reread from the database and handed to a new AsyncStartDownload
        // with the shared Moderator and listener.
        if (!Utils.isNetworkConnected(context)){
            downloadListener.noNetworkConnection();
        }
        else {
            Task task = dbTracker.getTaskInfoFromId(taskId);
            new AsyncStartDownload(moderator, downloadListener, task).start();
        }
    }

    public void startDownloadAll() {
        // Only paused tasks restart, and each goes through the network check, so when offline each
        // of them raises noNetworkConnection.
        List<DownloadItem> downloadItems = getDownloadItemsInState(DownloadConstants.PAUSED);
        if (downloadItems != null && !downloadItems.isEmpty()) {
            for (DownloadItem downloadItem : downloadItems) {
                try {
                    startDownload(downloadItem.getTaskId());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void pauseDownloadItems(int taskId) {
        moderator.pause(taskId);
    }

    public void pauseDownloadAll() {
        // Only tasks stored as downloading are paused, each through the Moderator.
        List<DownloadItem> downloadItems = getDownloadItemsInState(DownloadConstants.DOWNLOADING);
        if (downloadItems != null && !downloadItems.isEmpty()) {
            for (DownloadItem downloadItem : downloadItems) {
                pauseDownloadItems(downloadItem.getTaskId());
            }
        }
    }

    /**
     * A missing task, or one whose URL is null, is left untouched and the method returns false. A
     * running task is paused first; the chunk files and chunk rows are removed before the task row.
     */
    public boolean deleteDownloadItem(int taskId, boolean physicallyDelete) {
        boolean isDeleted = false;
        Task task = dbTracker.getTaskInfoFromId(taskId);
        if (task != null && task.getDownloadUrl() != null) {
            moderator.pause(taskId);
            List<Chunk> chunks = dbTracker.getChunksFromTaskId(task.getId());
            for (Chunk chunk : chunks) {
                FileUtils.delete(task.getChunkPath(), String.valueOf(chunk.getId()));
                dbTracker.deleteChunk(chunk.getId());
            }

            // The finished file is deleted only on request and only when FileUtils reports a size
            // above zero.
            if (physicallyDelete && FileUtils.size(task.getSavePath(), task.getFileName()) > 0) {
                FileUtils.delete(task.getSavePath(), task.getFileName());
            }

            isDeleted = dbTracker.deleteTask(task.getId());
            // The deleted event fires only when the task row was actually removed.
            if (isDeleted) {
                downloadListener.onDownloadTaskDeleted(taskId);
            }
        }
        return isDeleted;
    }

    public void renameDownloadItem(int taskId, String newName) {
        Task task = dbTracker.getTaskInfoFromId(taskId);
        // FileUtils.rename returns the name actually used, which is stored instead of newName.
        String fileName = FileUtils.rename(task.getSavePath(), task.getFileName(), newName);
        task.setFileName(fileName);
        dbTracker.updateTask(task);
        downloadListener.onDownloadRenamed(taskId);
    }

    public void moveDownloadItem(final int taskId, final String newPath) {
        Utils.showToastFromBackground(R.string.toast_start_moving_file, true);
        // The move runs on a worker thread, and the database update, event and toast are posted to
        // mainHandler. A null name from FileUtils.move means failure and leaves the task row
        // unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Task task = dbTracker.getTaskInfoFromId(taskId);
                final String fileName = FileUtils.move(task.getSavePath(), newPath, task.getFileName());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileName != null) {
                            task.setFileName(fileName);
                            task.setSaveFath(newPath);
                            dbTracker.updateTask(task);
                            downloadListener.onDownloadMoved(taskId);
                            Utils.showToast(context, R.string.toast_file_moved_successfully, newPath);
                        } else {
                            Utils.showToast(context, R.string.toast_file_move_fail);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when no task has the id; each call reads the chunk sizes from disk again.
     */
    public DownloadItem getDownloadItemFromTaskId(int taskId) {
        Task task = dbTracker.getTaskInfoFromId(taskId);
        DownloadItem downloadItem = null;
        if (task != null) {
            List<Chunk> chunks = dbTracker.getChunksFromTaskId(task.getId());
            downloadItem = new DownloadItem(task, chunks);
        }
        return downloadItem;
    }

    private ArrayList<DownloadItem> getDownloadItemsInState(int state) {
        ArrayList<Task> tasks = Utils.cursorToTasks(dbTracker.getTasksInState(state));
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        for (Task task : tasks) {
            List<Chunk> chunks = dbTracker.getChunksFromTaskId(task.getId());
            downloadItems.add(new DownloadItem(task, chunks));
        }
        return downloadItems;
    }

    /**
     * Tries name_0 plus the extension, then name_1 and so on until no stored task uses the result;
     * the numbering restarts at 0 on every call.
     */
    private String makeUniqueName(String fileName) {
        String name = Utils.getFileMainName(fileName);
        String ext = Utils.getFileExtension(fileName);

        int count = 0;
        while (isFileNameTaken(fileName)) {
            fileName = name + "_" + String.valueOf(count) + ext;
            count++;
        }

        return fileName;
    }

    private boolean isFileNameTaken(String fileName) {
        return dbTracker.containsTask(fileName);
    }

    /**
     * Each uncompleted task not already paused is rewritten as paused.
     */
    private void pauseUncompletedTasks() {
        ArrayList<Task> tasks = Utils.cursorToTasks(dbTracker.getUnCompletedTasks());
        for (Task task : tasks) {
            if (task.getState() != DownloadConstants.PAUSED) {
                task.setState(DownloadConstants.PAUSED);
                dbTracker.updateTask(task);
            }
        }
    }

    /**
     * The count builds full DownloadItems, so each call queries the database and reads chunk
     * sizes.
     */
    public int getDownloadingCount() {
        return getDownloadItemsInState(DownloadConstants.DOWNLOADING).size();
    }

    public int getPausedCount() {
        return getDownloadItemsInState(DownloadConstants.PAUSED).size();
    }

    public int getCompletedCount() {
        return getDownloadItemsInState(DownloadConstants.COMPLETED).size();
    }

    /**
     * Uses DownloadListener's single service slot, so a new registration replaces the old one.
     */
    public void registerServiceListener(DownloadListener.DownloadEventListener listener) {
        downloadListener.setServiceListener(listener);
    }

    public void registerActivityListener(DownloadListener.DownloadEventListener listener) {
        downloadListener.setActivityListener(listener);
    }

    public void unregisterServiceListener(DownloadListener.DownloadEventListener listener) {
        downloadListener.clearServiceListener(listener);
    }

    public void unregisterActivityListener(DownloadListener.DownloadEventListener listener) {
        downloadListener.clearActivityListener(listener);
    }
}
