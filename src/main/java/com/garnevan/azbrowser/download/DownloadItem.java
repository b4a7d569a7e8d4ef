/*
 * Describes one download task for display. The constructor reads a Task and its chunks, sums the
 * chunk bytes already on disk, and derives size and percent. Progress reports passed to
 * updateProgress then refresh speed, remaining time and percent. copyFrom overwrites the
 * task-derived fields but leaves speed, timing, selection and timeInMillis alone.
 */
package com.garnevan.azbrowser.download;

import com.garnevan.azbrowser.constant.DownloadConstants;

import java.util.List;

public class DownloadItem {
    /**
     * Zero means no progress report has been seen yet; it is the time baseline for speed.
     */
    private long lastUpdateTime;
    private float speed;
    /**
     * Set to -1 on updates for downloads that cannot resume; it stays 0 until the first counted
     * update.
     */
    private long remainingTime;
    private boolean selected = false;

    private int taskId;
    private String fileName;
    private int state;
    private boolean resumeAble;
    private String url;
    private String mimeType;
    private int chunkCount;
    private double percent;
    private long downloadedLength;
    private long size;
    private String saveAddress;
    private boolean priority;

    private long timeInMillis;
    private String filePath;

    public DownloadItem(Task task, List<Chunk> chunks) {
        taskId = task.getId();
        fileName = task.getFileName();
        state = task.getState();
        resumeAble = task.isResumeAble();
        url = task.getDownloadUrl();

        // Falls back to the wildcard type so the field is never null when the task has none.
        mimeType = (task.getMimeType() != null) ?
                task.getMimeType() : "*/*";

        chunkCount = task.getNumberOfChunks();
        priority = task.isPriority();
        filePath = task.getSavePath();
        // Computed once here; later setFilePath or setFileName calls do not change it.
        saveAddress = FileUtils.getAbsolutePath(filePath, fileName);

        timeInMillis = task.getDownloadTimeInMillis();

        // states 4 and 5: the whole file is already on disk
        if (state == DownloadConstants.COMPLETED || state == DownloadConstants.FINISHED) {
            // The finished file's size serves as both bytes done and total, and percent is pinned
            // at 100.
            downloadedLength = task.getSize();
            size = downloadedLength;
            percent = 100;
        } else {
            // Bytes done are the sum of each chunk file's size in the task's chunk folder, each
            // file named by its chunk id; chunks of 300 and 200 bytes give 500.
            for (Chunk chunk : chunks) {
                downloadedLength += FileUtils
                        .size(task.getChunkPath(), String.valueOf(chunk.getId()));
            }

            // A download that cannot resume reports size 0, which updatePercent turns into percent
            // -1.
            size = (resumeAble) ? task.getSize() : 0;
            updatePercent();
        }
    }

    private void updatePercent() {
        // For example 250 of 1000 bytes gives 25.0; the float cast keeps the long division from
        // truncating to 0.
        percent = (resumeAble) ?
                ((float) downloadedLength / size) * 100 : -1;
    }

    void updateProgress(long downloadedLength, long time) {
        // The first report only sets the time baseline and its byte count is not stored; later
        // reports count only when both bytes and time grew, so repeated or out-of-order reports
        // are ignored.
        if (lastUpdateTime == 0) {
            this.lastUpdateTime = time;
        } else if (downloadedLength > this.downloadedLength && time > lastUpdateTime) {
            //speed = (downloadedLength - this.downloadedLength) / deltaTime
            speed = (downloadedLength - this.downloadedLength) * 1f / (time - lastUpdateTime);
            // With 1000 bytes before, 1500 now and 250 time units apart, speed is 2.0 bytes per
            // unit, and a 3000-byte file has (3000 - 1500) / 2 = 750 units left.
            remainingTime = (resumeAble) ? (long) ((size - downloadedLength) / speed)
                    : -1;

            this.downloadedLength = downloadedLength;
            this.lastUpdateTime = time;
            updatePercent();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String newPath) {
        filePath = newPath;
    }

    public float getSpeed() {
        return speed;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String newName) {
        fileName = newName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public double getPercent() {
        return percent;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    /**
     * Returns the new total; percent and speed are not recomputed.
     */
    public long addDownloadLength(long toAddLength) {
        return downloadedLength += toAddLength;
    }

    public boolean isResumeAble() {
        return resumeAble;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSaveAddress() {
        return saveAddress;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    void copyFrom(DownloadItem item) {
        if (item != null) {
            taskId = item.taskId;
            fileName = item.fileName;
            state = item.state;
            url = item.url;
            size = item.size;
            resumeAble = item.resumeAble;
            mimeType = item.mimeType;
            chunkCount = item.chunkCount;

            percent = item.percent;
            downloadedLength = item.downloadedLength;
            saveAddress = item.saveAddress;
            priority = item.priority;
            filePath = item.getFilePath();
        }
    }
}
