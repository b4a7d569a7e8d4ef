/*
 * Keeps DownloadItem snapshots looked up by task id. addItem builds a fresh item through
 * DownloadManager, and removeItem and updateItemProgress find an item by id. The total methods
 * combine speed, size, bytes and remaining time over every entry. The constructor fills
 * downloadManager through the app component, so that component must be ready before a list is
 * created.
 */
package com.garnevan.azbrowser.download;

import com.google.firebase.crash.FirebaseCrash;
import com.garnevan.azbrowser.app.AzBrowserApp;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import javax.inject.Inject;

public class DownloadItems extends ArrayList<DownloadItem> {
    @Inject
    DownloadManager downloadManager;

    DownloadItems() {
        AzBrowserApp.getAppComponent().inject(this);
    }

    void addItem(int taskId) {
        try {
            DownloadItem item = downloadManager.getDownloadItemFromTaskId(taskId);
            if (item != null) {
                super.add(item);
            }
        } catch (ConcurrentModificationException cme) {
            FirebaseCrash.report(new Exception("unfortunately error when add to download items"));
        }
    }

    void removeItem(int taskId) {
        DownloadItem item = findItem(taskId);
        if (item != null) {
            super.remove(item);
        }
    }

    void updateItemProgress(int taskId, long downloadedLength, long time) {
        DownloadItem item = findItem(taskId);
        if (item != null) {
            item.updateProgress(downloadedLength, time);
        }
    }

    float getTotalSpeed() {
        float totalSpeed = 0;
        for (DownloadItem item : this) {
            totalSpeed += item.getSpeed();
        }
        return totalSpeed;
    }

    int getTotalPercent() {
        long maxTime = getTotalRemainingTime();
        long size = getTotalSize();
        long totalLength = getTotalDownloadedLength();
        // Returns -1 when any remaining time is unknown, when the list is empty, or when the total
        // size is 0; otherwise 500 of 2000 bytes gives 25.
        return (maxTime >= 0 && size != 0) ?
                (int) (100f * totalLength / size) : -1;
    }

    long getTotalSize() {
        long size = 0;
        for (DownloadItem item : this) {
            size += item.getSize();
        }
        return size;
    }

    long getTotalDownloadedLength() {
        long downloadedLength = 0;
        for (DownloadItem item : this) {
            downloadedLength += item.getDownloadedLength();
        }
        return downloadedLength;
    }

    long getTotalRemainingTime() {
        // Any negative remaining time makes the result -1 at once; otherwise the largest value
        // wins, and an empty list also gives -1.
        long time = -1;
        for (DownloadItem item : this) {
            if (item.getRemainingTime() < 0) {
                time = -1;
                break;
            }
            time = Math.max(time, item.getRemainingTime());
        }
        return time;
    }

    /**
     * Returns the first item with the id, or null when none matches.
     */
    private DownloadItem findItem(int taskId) {
        DownloadItem item = null;
        for (DownloadItem downloadItem : this) {
            if (downloadItem.getTaskId() == taskId) {
                item = downloadItem;
                break;
            }
        }
        return item;
    }
}
