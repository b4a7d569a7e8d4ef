/*
 * Gives the download feature its fixed values: intent action names and extra keys, int status and
 * error codes, and a default chunk count and temp-folder name. Actions and extras are matched by
 * exact string, so sender and receiver must use the same constant.
 */
package com.garnevan.azbrowser.constant;

/**
 * Class for Constants related to Download
 */

public class DownloadConstants {

    //intent actions
    public static final String ACTION_START_DOWNLOAD_TASK_ID = "action.start.download.task.taskId";
    public static final String ACTION_PAUSE_DOWNLOAD_TASK_ID = "action.pause.download.task.taskId";
    public static final String ACTION_REMOVE_DOWNLOAD_TASK_ID = "action.remove.download.task.taskId";
    public static final String ACTION_PAUSE_DOWNLOAD_ALL = "action.pause.download.all";
    public static final String ACTION_START_DOWNLOAD_ALL = "action.start.download.all";
    public static final String ACTION_START_DOWNLOAD_URL = "action.start.download.downloadUrl";
    public static final String ACTION_EXIT_DOWNLOAD_SERVICE = "action.exit.service";

    //intent extras
    public static final String DOWNLOAD_EXTRA_TASK_ID = "extra.task.taskId";
    public static final String DOWNLOAD_EXTRA_URL = "extra.download.downloadUrl";
    public static final String DOWNLOAD_EXTRA_MIME_TYPE = "extra.mime.type";
    public static final String DOWNLOAD_EXTRA_SIZE = "extra.mime.size";
    public static final String DOWNLOAD_EXTRA_SAVE_NAME = "extra.save.name";
    public static final String DOWNLOAD_EXTRA_REMOVE_FILE = "extra.remove.file";

    //Download task statuses
    public static final int INIT=0;
    /**
     * Status codes are not contiguous: 6 is unused, ALL is 7 and STARTING is 8. Statuses must
     * therefore be compared by name, not by numeric range.
     */
    public static final int READY=1;
    public static final int DOWNLOADING=2;
    public static final int PAUSED=3;
    public static final int FINISHED=4;
    public static final int COMPLETED=5;
    public static final int STARTING=8;
    public static final int ALL=7;

    public static final int DEFAULT_CHUNKS = 4;
    /**
     * The leading dot makes the folder hidden on Unix-like file systems such as Android's.
     */
    public static final String CHUNK_FOLDER = ".temp";


    //Errors defined for task
    public static final int ERROR_IO_GENERAL=1;
    /**
     * Error codes are 1, 2, 3 and 6. Because of the gaps, they cannot be treated as a continuous
     * range.
     */
    public static final int ERROR_LINK_BROKEN =2;
    public static final int ERROR_UNHANDLED_HTTP_RESPONSE_CODE=3;
    public static final int ERROR_INVALID_URL=6;
}
