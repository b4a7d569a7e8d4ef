/*
 * Holds one download's record: its source URL, where it is saved, its size, state and progress,
 * and how it is split into chunks. The full constructor derives the chunk count and resumability
 * from the size. Both that constructor and setChunkPath put chunk files in a .temp subfolder of
 * the path they are given.
 */
package com.garnevan.azbrowser.download;

import com.garnevan.azbrowser.constant.DownloadConstants;

import java.io.File;

public class Task {
    private int id;
    private String fileName;
    private long downloadTimeInMillis;
    private long size;
    private int state;
    private String downloadUrl;
    private String mimeType;
    private boolean notify;
    private boolean resumeAble;
    private String chunkPath;
    private String savePath;
    private boolean priority;
    private int percent;
    private int numberOfChunks;

    public Task() {
    }

    public Task(String fileName, String downloadUrl, String mimeType, String filePath, long size) {
        // The id starts at 0 and changes only through setId.
        this.id = 0;
        this.fileName = fileName;
        this.size = size;
        this.state = DownloadConstants.INIT;
        this.downloadUrl = downloadUrl;
        this.percent = 0;
        // A positive size gives DEFAULT_CHUNKS chunks and makes the task resumable; a size of zero
        // or less gives one chunk that is not resumable. Example: size 5000 gives DEFAULT_CHUNKS
        // chunks and resumeAble true, while size -1 gives 1 chunk and resumeAble false.
        this.numberOfChunks = (size > 0) ? DownloadConstants.DEFAULT_CHUNKS : 1;
        this.notify = true;
        this.resumeAble = size > 0;
        this.savePath = filePath;
        this.priority = false;
        this.mimeType = mimeType;
        this.downloadTimeInMillis = System.currentTimeMillis();
        // Chunk files are kept in a .temp folder under the save path.
        this.chunkPath = filePath + File.separator + ".temp";
    }

    // Getters and Setters
    public void setId(int downloadId) {
        id = downloadId;
    }

    public int getId() {
        return id;
    }

    public void setFileName(String fn) {
        fileName = fn;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the same field as setSavePath.
     */
    public void setSaveFath(String fathAddress) {
        savePath = fathAddress;
    }

    public void setSize(long s) {
        size = s;
    }

    public long getSize() {
        return size;
    }

    public void setState(int s) {
        state = s;
    }

    public int getState() {
        return state;
    }

    public void setDownloadUrl(String uri) {
        downloadUrl = uri;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setNumberOfChunks(int number) {
        numberOfChunks = number;
    }

    public int getNumberOfChunks() {
        return numberOfChunks;
    }

    public void setNotify(boolean value) {
        notify = value;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setResumeAble(boolean resumeAbility) {
        resumeAble = resumeAbility;
    }

    public boolean isResumeAble() {
        return resumeAble;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setPriority(boolean isHigh) {
        priority = isHigh;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setDownloadTimeInMillis(long time) {
        downloadTimeInMillis = time;
    }

    public long getDownloadTimeInMillis() {
        return downloadTimeInMillis;
    }

    public void setChunkPath(String address) {
        // Unlike the other setters, this one appends .temp, so pass it the parent folder; passing
        // getChunkPath back in would nest .temp twice.
        chunkPath = address + File.separator + ".temp";
    }

    public String getChunkPath() {
        return chunkPath;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
