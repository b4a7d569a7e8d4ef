/*
 * Fans each download event out to two optional listeners, a service slot and an activity slot, so
 * DownloadManager reports through one object without knowing who listens. Every dispatch method
 * calls the service listener first and then the activity listener, skipping an empty slot.
 * Registering replaces whatever held the slot, and clearing empties it only when the same instance
 * is passed.
 */
package com.garnevan.azbrowser.download;

public class DownloadListener {
    /**
     * Both slots implement these callbacks; DownloadManager passes the task id as referenceId for
     * added and deleted tasks.
     */
    interface DownloadEventListener {
        void OnDownloadStarted(int referenceId);

        void OnDownloadPaused(int referenceId);

        void OnDownloadFinished(int referenceId);

        void OnDownloadRebuildStart(int referenceId);

        void OnDownloadRebuildFinished(int referenceId);

        void OnDownloadCompleted(int referenceId);

        void onDownloadRenamed(int referenceId);

        void onDownloadMoved(int referenceId);

        void onDownloadTaskDeleted(int referenceId);

        void onDownloadProcess(int taskId, long downloadedLength, long time);

        void OnError(int referenceId, int errorCode);

        void OnNewDownloadAdded(int referenceId);

        void noNetworkConnection();
    }

    /**
     * Each slot holds at most one listener, and a second registration replaces the first without
     * notice.
     */
    private DownloadEventListener serviceListener;
    private DownloadEventListener activityListener;

    DownloadListener() {

    }

    /**
     * Replaces any current service listener; passing null empties the slot.
     */
    void setServiceListener(DownloadEventListener listener) {
        serviceListener = listener;
    }

    void setActivityListener(DownloadEventListener listener) {
        activityListener = listener;
    }

    /**
     * The identity check means a late unregister from an old listener cannot remove a newer one
     * registered since.
     */
    void clearServiceListener(DownloadEventListener listener) {
        if (serviceListener == listener) {
            serviceListener = null;
        }
    }

    /**
     * Follows the same identity rule as the service slot.
     */
    void clearActivityListener(DownloadEventListener listener) {
        if (activityListener == listener) {
            activityListener = null;
        }
    }

    /**
     * Calls the service listener first, then the activity listener; every dispatch method below
     * uses the same order.
     */
    public void OnDownloadStarted(int referenceId) {
        if (serviceListener != null) {
            serviceListener.OnDownloadStarted(referenceId);
        }

        if (activityListener != null) {
            activityListener.OnDownloadStarted(referenceId);
        }
    }

    public void OnDownloadPaused(int referenceId) {
        if (serviceListener != null) {
            serviceListener.OnDownloadPaused(referenceId);
        }

        if (activityListener != null) {
            activityListener.OnDownloadPaused(referenceId);
        }
    }

    public void OnDownloadFinished(int referenceId) {
        if (serviceListener != null) {
            serviceListener.OnDownloadFinished(referenceId);
        }

        if (activityListener != null) {
            activityListener.OnDownloadFinished(referenceId);
        }
    }

    public void OnDownloadRebuildStart(int referenceId) {
        if (serviceListener != null) {
            serviceListener.OnDownloadRebuildStart(referenceId);
        }

        if (activityListener != null) {
            activityListener.OnDownloadRebuildStart(referenceId);
        }
    }

    public void OnDownloadRebuildFinished(int referenceId) {
        if (serviceListener != null) {
            serviceListener.OnDownloadRebuildFinished(referenceId);
        }

        if (activityListener != null) {
            activityListener.OnDownloadRebuildFinished(referenceId);
        }
    }

    public void OnDownloadCompleted(int referenceId) {
        if (serviceListener != null) {
            serviceListener.OnDownloadCompleted(referenceId);
        }

        if (activityListener != null) {
            activityListener.OnDownloadCompleted(referenceId);
        }
    }

    public void onDownloadRenamed(int referenceId) {
        if (serviceListener != null) {
            serviceListener.onDownloadRenamed(referenceId);
        }

        if (activityListener != null) {
            activityListener.onDownloadRenamed(referenceId);
        }
    }

    public void onDownloadMoved(int referenceId) {
        if (serviceListener != null) {
            serviceListener.onDownloadMoved(referenceId);
        }

        if (activityListener != null) {
            activityListener.onDownloadMoved(referenceId);
        }
    }

    public void onDownloadTaskDeleted(int referenceId) {
        if (serviceListener != null) {
            serviceListener.onDownloadTaskDeleted(referenceId);
        }

        if (activityListener != null) {
            activityListener.onDownloadTaskDeleted(referenceId);
        }
    }

    /**
     * The arguments match DownloadItems.updateItemProgress, which turns successive byte and time
     * readings into speed and remaining time.
     */
    public void onDownloadProcess(int referenceId, long downloadedLength, long time) {
        if (serviceListener != null) {
            serviceListener.onDownloadProcess(referenceId, downloadedLength, time);
        }

        if (activityListener != null) {
            activityListener.onDownloadProcess(referenceId, downloadedLength, time);
        }
    }

    /**
     * Forwards the error code unchanged to both slots.
     */
    public void OnError(int referenceId, int errorCode) {
        if (serviceListener != null) {
            serviceListener.OnError(referenceId, errorCode);
        }

        if (activityListener != null) {
            activityListener.OnError(referenceId, errorCode);
        }
    }

    public void OnNewDownloadAdded(int referenceId) {
        if (serviceListener != null) {
            serviceListener.OnNewDownloadAdded(referenceId);
        }

        if (activityListener != null) {
            activityListener.OnNewDownloadAdded(referenceId);
        }
    }

    /**
     * DownloadManager.startDownload sends this when the device is offline, instead of starting the
     * task.
     */
    public void noNetworkConnection() {
        if (serviceListener != null) {
            serviceListener.noNetworkConnection();
        }

        if (activityListener != null) {
            activityListener.noNetworkConnection();
        }
    }
}
