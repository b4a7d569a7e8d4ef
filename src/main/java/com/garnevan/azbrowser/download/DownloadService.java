/*
 * Turns download requests into a confirmation dialog and then into DownloadManager tasks, and
 * keeps one ongoing notification that shows task counts, control buttons and combined progress.
 * Control comes in as intents whose action strings are matched in onStartCommand, including
 * intents fired by the notification's own buttons. It also comes from DownloadEventListener
 * callbacks, which DownloadManager delivers between onCreate and onDestroy. buildNotification
 * replaces notificationBuilder and notificationText, and the progress callbacks then extend that
 * builder. The confirm, rename, directory and new-folder dialogs share the fields declared further
 * down, and each one hides and reshows the others.
 */
package com.garnevan.azbrowser.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.firebase.crash.FirebaseCrash;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.setting.passcodelock.PassCodeUnlockActivity;
import com.garnevan.azbrowser.utils.AnalyticsUtils;
import com.garnevan.azbrowser.utils.DirectorySelector;
import com.garnevan.azbrowser.utils.Utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Registered with DownloadManager as its service listener in onCreate and unregistered in
 * onDestroy, so the callbacks below only arrive while the service exists.
 */
public class DownloadService extends Service implements DownloadListener.DownloadEventListener{

    private NotificationManager notificationManager;
    /**
     * Replaced on every buildNotification call. Progress callbacks then add a bar and big text to
     * whichever builder was built last, so a rebuild drops those until the next progress event.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Becomes true once startForeground has run. Removal and passcode changes refresh the
     * notification only when this is set.
     */
    private boolean isForeground;
    /**
     * Holds only tasks that are actively downloading: started tasks are added, and paused,
     * finished, failed or removed tasks are taken out. The combined speed, size and percent come
     * from these entries.
     */
    private DownloadItems downloadItems;
    /**
     * Set by the pause-all action and cleared by buildNotification once nothing is downloading.
     * While it is set, downloads show as pausing and no start button is offered.
     */
    private boolean allPaused;
    /**
     * The count summary from the latest build. onDownloadProcess reuses it as the first line of
     * the expanded text.
     */
    private String notificationText;

    /**
     * Filled by the inject call in onCreate, so it is null before that call.
     */
    @Inject
    AppPreferenceManager preferenceManager;

    @Inject
    DownloadManager downloadManager;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service is driven only through
        // startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come before the next line, because downloadManager stays null until it is
        // injected.
        AzBrowserApp.getAppComponent().inject(this);
        downloadManager.registerServiceListener(this);
        allPaused = false;
        isForeground = false;
        downloadItems = new DownloadItems();
        // Posting to the same notification id later replaces the foreground notification in place.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a restart with a null intent, and that case is ignored here.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                // The action checks below are separate ifs, but the action strings all differ, so
                // each intent triggers at most one branch.
                if (action.equals("action.start.download.downloadUrl")) {
                    final String downloadUrl = intent.getStringExtra("extra.download.downloadUrl");
                    final String saveName = intent.getStringExtra("extra.save.name");
                    final String mimeType = intent.getStringExtra("extra.mime.type");
                    // A missing size arrives as 0, and showDownloadDialog then hides the size row.
                    long contentSize = intent.getLongExtra("extra.mime.size", 0);
                    // A URL and a save name must both be present and non-empty, or no dialog
                    // appears. A null mimeType is passed through as it is.
                    if (downloadUrl != null && !downloadUrl.isEmpty() && saveName != null && !saveName.isEmpty()) {
                        showDownloadDialog(downloadUrl, saveName, mimeType, contentSize);
                    }
                }

                if (action.equals("action.start.download.task.taskId")) {
                    // -1 marks a missing task id, and no action is taken on it.
                    final int taskId = intent.getIntExtra("extra.task.taskId", -1);
                    if (taskId != -1) {
                        // An IOException from startDownload is rethrown unchecked. The
                        // notification step below is then never reached for that intent.
                        try {
                            downloadManager.startDownload(taskId);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        // Errors while going foreground are reported to crash reporting instead of
                        // being thrown, so the download already started keeps running.
                        try {
                            startForegroundNotification();
                        } catch (Exception e) {
                            FirebaseCrash.report(new Exception("unfortunately error when start download notifications"+e.getClass().getSimpleName()));
                        }
                    }
                }
                if (action.equals("action.pause.download.task.taskId")) {
                    final int taskId = intent.getIntExtra("extra.task.taskId", -1);
                    if (taskId != -1) {
                        downloadManager.pauseDownloadItems(taskId);
                        // Rebuilt right away so the counts change without waiting for the
                        // OnDownloadPaused callback.
                        updateNotification();
                    }
                }
                if (action.equals("action.remove.download.task.taskId")) {
                    final int taskId = intent.getIntExtra("extra.task.taskId", -1);
                    // removeFile defaults to false, so only the task record is deleted unless the
                    // sender asks for the file too.
                    final boolean removeFile = intent.getBooleanExtra("extra.remove.file", false);
                    if (taskId != -1) {
                        downloadManager.deleteDownloadItem(taskId, removeFile);
                    }

                    // This block runs only after the notification exists. For example, with 0
                    // downloading, 0 paused and 0 completed left, the service stops itself, and
                    // any other mix of counts rebuilds the notification.
                    if (isForeground) {
                        downloadItems.removeItem(taskId);
                        int downloadingCount = downloadManager.getDownloadingCount();
                        int pausedCount = downloadManager.getPausedCount();
                        int completedCount = downloadManager.getCompletedCount();
                        if (downloadingCount == 0 && pausedCount == 0 && completedCount == 0) {
                            stopSelf();
                        } else {
                            updateNotification();
                        }
                    }
                }
                if (action.equals("action.pause.download.all")) {
                    downloadManager.pauseDownloadAll();
                    AnalyticsUtils.sendBackground(this, "DOWNLOAD CONTROL", "pause all");
                    // Must be set before updateNotification so the rebuilt notification shows the
                    // pausing state and leaves out the pause and start buttons.
                    allPaused = true;
                    updateNotification();
                }

                // Fired by the notification's exit button, which buildNotification only adds when
                // nothing is downloading.
                if (action.equals("action.exit.service")) {
                    stopSelf();
                }

                if (action.equals("action.start.download.all")) {
                    downloadManager.startDownloadAll();
                    AnalyticsUtils.sendBackground(this, "DOWNLOAD CONTROL", "start all");
                    updateNotification();
                }

                if (action.equals("action.change.use.passcode")) {
                    if (isForeground) {
                        // Points the tap target at the passcode screen or the download list to
                        // match the new preference. The rebuild that follows applies the same
                        // choice.
                        notificationBuilder.setContentIntent(createContentIntent());
                        updateNotification();
                    }
                }
            }
        }
        // The start mode comes from the base Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This and updateNotification are synchronized like buildNotification, so a notification built
     * from older counts on one thread is never posted after a newer one built on another.
     */
    private synchronized void startForegroundNotification() {
        // The flag is set only after startForeground has returned, so a failure there leaves
        // isForeground false.
        startForeground(AppConstants.NOTIFICATION_ID_DOWNLOAD_SERVICE, buildNotification());
        isForeground = true;
    }

    private synchronized void updateNotification() {
        // Rebuilds from current counts and replaces the posted notification under the same id.
        notificationManager.notify(AppConstants.NOTIFICATION_ID_DOWNLOAD_SERVICE, buildNotification());
    }

    /**
     * Sends a tap to the passcode unlock screen when the passcode preference is on, and otherwise
     * straight to DownloadActivity. The action marks the launch as coming from this service.
     */
    private PendingIntent createContentIntent() {
        Intent intentContent;
        if (preferenceManager.getUsePassCode()) {
            intentContent = new Intent(this, PassCodeUnlockActivity.class);
        } else {
            intentContent = new Intent(this, DownloadActivity.class);
        }
        intentContent.setAction(AppConstants.ACTION_OPEN_ACTIVITY_FROM_SERVICE);
        // Request code 2 with flags 0 lets the system reuse a matching existing PendingIntent
        // rather than create a new one.
        return PendingIntent.getActivity(this, 2,
                intentContent, 0);
    }

    private synchronized Notification buildNotification() {
        Intent intentPauseAll = new Intent(this, DownloadService.class);
        intentPauseAll.setAction("action.pause.download.all");
        // All three service PendingIntents share request code 0, but their actions differ, so the
        // system keeps them as separate intents.
        PendingIntent pendingIntentPauseAll = PendingIntent.getService(this, 0, intentPauseAll, 0);

        Intent intentStartAll = new Intent(this, DownloadService.class);
        intentStartAll.setAction("action.start.download.all");
        PendingIntent pendingIntentStartAll = PendingIntent.getService(this, 0, intentStartAll, 0);

        Intent intentExitService = new Intent(this, DownloadService.class);
        intentExitService.setAction("action.exit.service");
        PendingIntent pendingIntentExitService = PendingIntent.getService(this, 0, intentExitService, 0);

        // Counts are read fresh from DownloadManager on every build instead of being cached here.
        int downloadingCount = downloadManager.getDownloadingCount();
        int pausedCount = downloadManager.getPausedCount();
        int completedCount = downloadManager.getCompletedCount();

        // A fresh builder means any progress bar or big-text style set by onDownloadProcess is not
        // carried over.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.download_notification_title))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(createContentIntent());

        StringBuilder notificationTextBuilder = new StringBuilder();

        if (downloadingCount > 0) {
            // While pausing, the action has no PendingIntent, so it is a label that does nothing
            // when tapped.
            if (allPaused) {
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                notificationTextBuilder.append(getString(R.string.notification_content_text_pausing)).append(String.valueOf(downloadingCount)).append("  ");
                notificationBuilder.addAction(new NotificationCompat.Action(0, getString(R.string.btn_title_pausing), null));
            } else {
                // One active task gets a "pause" label and several get "pause all". Both send the
                // same pause-all intent.
                String actionTitle = downloadingCount == 1? getString(R.string.btn_title_pause):getString(R.string.btn_title_pause_all);
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_download_pause_24dp, actionTitle, pendingIntentPauseAll));
                notificationTextBuilder.append(getString(R.string.notification_content_text_downloading)).append(String.valueOf(downloadingCount)).append("  ");
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            }
        } else {
            // Pausing ends once no task is downloading. This reset is the only place allPaused
            // becomes false.
            if (allPaused) allPaused = false;
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_dismiss, getString(R.string.btn_title_exit), pendingIntentExitService));
        }

        if (pausedCount > 0) {
            notificationTextBuilder.append(getString(R.string.notification_content_text_paused)).append(String.valueOf(pausedCount)).append("  ");
            if (!allPaused) {
                // The single "start" label is used only when exactly one task is paused and none
                // are downloading. For example, 1 paused and 2 downloading gives "start all".
                String actionTitle = pausedCount == 1 && downloadingCount == 0? getString(R.string.btn_title_start):getString(R.string.btn_title_start_all);
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_download_start_24dp, actionTitle, pendingIntentStartAll));
            }
        }

        if (completedCount > 0) {
            notificationTextBuilder.append(getString(R.string.notification_content_text_completed)).append(String.valueOf(completedCount));
        }

        // Worked example: 2 downloading, 1 paused, 3 completed and not pausing gives downloading
        // text plus 2, paused text plus 1, then completed text plus 3, separated by two spaces. It
        // also gives the pause-all and start-all actions and the downloading icon.
        notificationText = notificationTextBuilder.toString();
        notificationBuilder.setContentText(notificationTextBuilder.toString());

        return notificationBuilder.build();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops DownloadManager callbacks from reaching notification or dialog
        // fields while they are torn down.
        downloadManager.unregisterServiceListener(this);
        // Child dialogs first, since their dismiss listeners show their parent again.
        if (newFolderDialog != null) newFolderDialog.dismiss();
        if (directoryDialog != null) directoryDialog.dismiss();
        if (confirmDialog != null) confirmDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void OnNewDownloadAdded(int taskId) {

    }

    @Override
    public void OnDownloadStarted(int taskId) {
        // Tracking starts here, so later progress events for this task count toward the totals.
        downloadItems.addItem(taskId);
        updateNotification();
    }

    @Override
    public void OnDownloadPaused(int taskId) {
        // Paused tasks leave the active set, so the combined speed and remaining time no longer
        // include them.
        downloadItems.removeItem(taskId);
        updateNotification();
    }

    @Override
    public void onDownloadProcess(int taskId, long downloadedLength, long time) {
        try {
            // Updates this task's length and time, then takes totals across all active tasks. Any
            // exception is printed and that update is skipped, including the case where no
            // notification has been built yet and the builder is still null.
            downloadItems.updateItemProgress(taskId, downloadedLength, time);
            float totalSpeed = downloadItems.getTotalSpeed();
            long totalRemainingTime = downloadItems.getTotalRemainingTime();
            long totalDownloadedLength = downloadItems.getTotalDownloadedLength();
            long totalSize = downloadItems.getTotalSize();
            int totalPercent = downloadItems.getTotalPercent();

            StringBuilder notificationBigTextBuilder = new StringBuilder()
                    .append(notificationText + "\n");

            // -1 means the combined percent is unknown. Progress (0, 0, false) removes the bar,
            // and only the downloaded size is shown.
            if (totalPercent == -1) {
                notificationBuilder.setProgress(0, 0, false);
                notificationBigTextBuilder.append(Utils.formatFileSize(totalDownloadedLength, 0) + " | ");
            } else {
                // For example, a total percent of 45 draws the bar at 45 of 100, followed by the
                // downloaded and total sizes.
                notificationBuilder.setProgress(100, totalPercent, false);
                notificationBigTextBuilder.append(totalPercent + "%" + " | " + Utils.formatFileSize(totalDownloadedLength, totalSize) + "\n");
            }

            if (totalSpeed > 0) {
                notificationBigTextBuilder.append(Utils.formatSpeed(totalSpeed));
            }

            if (totalRemainingTime > 0) {
                // The remaining time is narrowed to int before formatting.
                notificationBigTextBuilder.append(" | " + Utils.formatRemainingTime((int) totalRemainingTime));
            }

            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBigTextBuilder.toString()));
            // Posted straight from the current builder without a rebuild, so the count summary
            // stays whatever the last build produced.
            notificationManager.notify(AppConstants.NOTIFICATION_ID_DOWNLOAD_SERVICE, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnDownloadFinished(int taskId) {
        downloadItems.removeItem(taskId);
        // Once the last active task finishes, the bar switches to indeterminate until the next
        // rebuild replaces the builder.
        if (downloadItems.size() == 0 && notificationBuilder != null) {
            notificationBuilder.setProgress(100,100,true);
            notificationManager.notify(AppConstants.NOTIFICATION_ID_DOWNLOAD_SERVICE, notificationBuilder.build());
        }
    }

    @Override
    public void OnDownloadRebuildStart(int taskId) {

    }

    @Override
    public void OnDownloadRebuildFinished(int taskId) {

    }

    @Override
    public void OnDownloadCompleted(int taskId) {
        // The rebuild moves the task into the completed count before the toast appears.
        updateNotification();
        Utils.showToastFromBackground(R.string.toast_download_completed, false);
        AnalyticsUtils.sendBackground(this, "DOWNLOAD STATUS", "download complete");
    }

    @Override
    public void onDownloadRenamed(int taskId) {

    }

    @Override
    public void onDownloadMoved(int taskId) {

    }

    @Override
    public void OnError(int taskId, int errorCode) {
        // An I/O error shows a timeout toast, and both a broken link and an unhandled HTTP code
        // show the outdated-link toast. Other codes show no toast.
        switch (errorCode) {
            case DownloadConstants.ERROR_IO_GENERAL:
                Utils.showToastFromBackground(R.string.toast_connection_timeout, false);
                AnalyticsUtils.sendBackground(this, "DOWNLOAD STATUS", "connection timeout");
                break;
            case DownloadConstants.ERROR_LINK_BROKEN:
                Utils.showToastFromBackground(R.string.toast_url_outdated, false);
                AnalyticsUtils.sendBackground(this, "DOWNLOAD STATUS", "download link outdated");
                break;
            case DownloadConstants.ERROR_UNHANDLED_HTTP_RESPONSE_CODE:
                Utils.showToastFromBackground(R.string.toast_url_outdated, false);
                AnalyticsUtils.sendBackground(this, "DOWNLOAD STATUS", "download link outdated");
                break;
        }
        // Done for every error code, so a failed task drops out of the combined progress and the
        // counts are refreshed.
        downloadItems.removeItem(taskId);
        updateNotification();
    }

    @Override
    public void onDownloadTaskDeleted(int taskId) {

    }

    @Override
    public void noNetworkConnection() {
        // The true flag is passed here but as false for the other error toasts. Its meaning lies
        // in Utils.
        Utils.showToastFromBackground(R.string.toast_no_network_connection, true);
    }

    /**
     * Dialog references are kept so onDestroy can dismiss them and so child dialogs can reshow
     * their parent. newFolderDialog also holds the rename dialog.
     */
    private AlertDialog confirmDialog;
    private AlertDialog newFolderDialog;
    private AlertDialog directoryDialog;
    /**
     * Starts as the requested name and is replaced by the rename dialog. The start button passes
     * the current value to DownloadManager.
     */
    private String fileName;
    private TextView fileNameView;
    private TextView savePathView;
    private LinearLayout checkboxLayout;
    private CheckBox checkBox;
    /**
     * Starts from the saved preference and changes when another folder is picked. It is written
     * back to preferences only if the checkbox is ticked.
     */
    private String savedDirectory;
    /**
     * 0 keeps the layout's default colors. Any other value makes the dialog text and icons black.
     */
    private int appTheme;
    // Dialogs are shown from a service, so they need a system window type
    private final int dialogWindowType = WindowManager.LayoutParams.TYPE_PHONE;

    /**
     * Must be declared before directorySelector, because instance field initializers run in source
     * order and the selector receives this object on creation.
     */
    private final DirectorySelector.Callbacks directoryCallbacks = new DirectorySelector.Callbacks() {
        @Override
        public void onNewDirButtonClicked() {
            // The directory dialog is hidden while the name prompt is open and comes back through
            // the dismiss listener below.
            if (directoryDialog != null) {
                directoryDialog.dismiss();
            }
            AlertDialog.Builder dialogBuilder = Utils.getDialogBuilder(DownloadService.this);
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_text_layout, null);
            final TextView tvNameRuler = ButterKnife.findById(view, R.id.tv_name_ruler);
            final EditText editName = ButterKnife.findById(view, R.id.edit_value);
            TextView tvMessage = ButterKnife.findById(view, R.id.tv_message);

            // Matches the confirm dialog's coloring for non-zero themes.
            if (appTheme != 0) {
                tvNameRuler.setTextColor(ContextCompat.getColor(DownloadService.this, R.color.black));
                editName.setTextColor(ContextCompat.getColor(DownloadService.this, R.color.black));
                tvMessage.setTextColor(ContextCompat.getColor(DownloadService.this, R.color.black));
            }

            tvNameRuler.setText(R.string.dialog_folder_name_ruler);
            tvMessage.setText(R.string.create_folder_msg);

            editName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The dialog field is assigned only after this listener is attached, so typing
                    // before that point changes nothing.
                    if (newFolderDialog != null) {
                        Button positiveButton = newFolderDialog.getButton(Dialog.BUTTON_POSITIVE);
                        String fullFileName = s.toString();
                        String mainFileName = Utils.getFileMainName(fullFileName);

                        // OK is enabled only when both the whole name and the name without its
                        // extension pass Utils.isValidName. The button starts disabled below, so
                        // an empty name cannot be confirmed.
                        if (Utils.isValidName(mainFileName) && Utils.isValidName(fullFileName)) {
                            positiveButton.setEnabled(true);
                            tvNameRuler.setText(R.string.dialog_name_accepted);
                        } else {
                            positiveButton.setEnabled(false);
                            tvNameRuler.setText(R.string.dialog_folder_name_ruler);
                        }
                    }
                }
            });

            dialogBuilder.setView(view)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The trimmed name is what gets created. For example, "  Music "
                            // becomes "Music".
                            newFolderName = editName.getText().toString().trim();
                            directorySelector.createFolder(newFolderName);
                        }
                    });

            // Fires after both OK and cancel, returning the user to the directory list.
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (directoryDialog != null) {
                        directoryDialog.show();
                    }
                }
            });

            // Builds the dialog with the system window type needed when showing it from a service.
            newFolderDialog = Utils.getDialog(DownloadService.this, dialogBuilder, dialogWindowType);
            editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // Keeps the keyboard open while the name field has focus.
                    if (focused && newFolderDialog.getWindow() != null) {
                        newFolderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            // Disabled right after show, because getButton returns the button only once the dialog
            // has been shown.
            if (newFolderDialog != null) {
                newFolderDialog.show();
                newFolderDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    };

    /**
     * The last folder name confirmed in the new-folder prompt.
     */
    private String newFolderName;

    /**
     * Browsing starts at the primary external storage root unless a saved directory is applied
     * later.
     */
    private final DirectorySelector directorySelector = new DirectorySelector(directoryCallbacks) {
        @Override
        protected Context getContext() {
            return DownloadService.this;
        }

        @Override
        protected File getInitialDirectory() {
            return Environment.getExternalStorageDirectory();
        }
    };

    /**
     * Reads theme and directory preferences each call, then builds the confirm dialog. The rename
     * and folder buttons temporarily swap that dialog for child dialogs, which reshow it when they
     * close. Only the start button creates the download.
     */
    public void showDownloadDialog(final String downloadUrl, final String originalFileName, final String mimeType, final long contentSize) {
        appTheme = preferenceManager.getAppTheme();
        // Resets any rename from an earlier dialog, so each request starts from its own name.
        fileName = originalFileName;
        savedDirectory = preferenceManager.getSavedDirectory();
        final AlertDialog.Builder dialogBuilder = Utils.getDialogBuilder(this);
        final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_comfirm_dialog, null, false);
        TextView tvFileSize = ButterKnife.findById(view, R.id.tv_file_size);
        TextView textHeader = ButterKnife.findById(view, R.id.save_this_path);
        ImageView btnPickFolder = ButterKnife.findById(view, R.id.pick_directory);
        ImageView btnRenameFile = ButterKnife.findById(view, R.id.rename_file);

        checkboxLayout = ButterKnife.findById(view, R.id.checkbox_layout);
        checkBox = ButterKnife.findById(view, R.id.checkbox);

        fileNameView = ButterKnife.findById(view, R.id.tv_file_name);
        savePathView = ButterKnife.findById(view, R.id.tv_save_path);

        final int normalTextColor = ContextCompat.getColor(this, R.color.black);

        if (appTheme != 0) {
            tvFileSize.setTextColor(normalTextColor);
            textHeader.setTextColor(normalTextColor);
            fileNameView.setTextColor(normalTextColor);
            savePathView.setTextColor(normalTextColor);

            btnRenameFile.setImageResource(R.drawable.ic_download_dialog_edit_black);
            btnPickFolder.setImageResource(R.drawable.ic_download_dialog_edit_black);
        }

        fileNameView.setText(getResources().getString(R.string.dialog_confirm_download_file_name, originalFileName));

        // A size of 0 or below, including a missing extra, hides the size row.
        if (contentSize > 0) {
            tvFileSize.setText("Size: " + Utils.formatFileSize(contentSize));
        } else {
            tvFileSize.setVisibility(View.GONE);
        }

        // The whole row toggles the checkbox, not only the box itself.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        savePathView.setText(getResources().getString(R.string.dialog_confirm_download_file_path, savedDirectory));

        btnPickFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog is hidden rather than stacked, and both directory buttons
                // show it again.
                confirmDialog.dismiss();
                AlertDialog.Builder dialogBuilder = Utils.getDialogBuilder(DownloadService.this);
                View directoryDialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(directorySelector.getViewResId(), null);
                directorySelector.initViews(directoryDialogView);

                // With no saved directory, the selector keeps its initial directory.
                if (!TextUtils.isEmpty(savedDirectory)) {
                    directorySelector.setSelectedDir(savedDirectory);
                }

                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Picking the directory that is already shown changes nothing, and the
                        // remember-folder option stays hidden.
                        if (!directorySelector.getSelectedDir().getAbsolutePath().equals(savedDirectory)) {
                            savedDirectory = directorySelector.getSelectedDir().getAbsolutePath();
                            savePathView.setText(getResources().getString(R.string.dialog_confirm_download_file_path, savedDirectory));
                            // The option to remember a folder appears only after a different
                            // directory is chosen.
                            checkboxLayout.setVisibility(View.VISIBLE);
                        }
                        confirmDialog.show();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmDialog.show();
                    }
                });
                dialogBuilder.setView(directoryDialogView);
                // Stored so the new-folder flow and onDestroy can reach it.
                directoryDialog = Utils.getDialog(DownloadService.this, dialogBuilder, dialogWindowType);
                directoryDialog.show();
            }
        });

        btnRenameFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                AlertDialog.Builder dialogBuilder = Utils.getDialogBuilder(DownloadService.this);
                View renameDialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_text_layout, null);
                final TextView tvNameRuler = ButterKnife.findById(renameDialogView, R.id.tv_name_ruler);
                final EditText editName = ButterKnife.findById(renameDialogView, R.id.edit_value);
                TextView tvMessage = ButterKnife.findById(renameDialogView, R.id.tv_message);

                if (appTheme != 0) {
                    tvNameRuler.setTextColor(normalTextColor);
                    editName.setTextColor(normalTextColor);
                    tvMessage.setTextColor(normalTextColor);
                }

                tvNameRuler.setText(R.string.dialog_file_name_ruler);
                tvMessage.setText(R.string.dialog_rename_file);
                editName.setText(fileName);
                // Preselects the name before its last dot. For example, "report.pdf" selects
                // "report", and "README" has no dot, so all of it is selected.
                final int extensionPosition = fileName.lastIndexOf(".");
                if (extensionPosition >= 0) {
                    editName.setSelection(0, extensionPosition);
                } else {
                    editName.selectAll();
                }

                editName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The rename dialog is stored in newFolderDialog, so this watcher reads
                        // the rename dialog's OK button.
                        if (newFolderDialog != null) {
                            Button positiveButton = newFolderDialog.getButton(Dialog.BUTTON_POSITIVE);
                            String fullFileName = s.toString();

                            if (Utils.isValidName(fullFileName)) {
                                positiveButton.setEnabled(true);
                                tvNameRuler.setText(R.string.dialog_name_accepted);
                            } else {
                                positiveButton.setEnabled(false);
                                tvNameRuler.setText(R.string.dialog_file_name_ruler);
                            }
                        }
                    }
                });

                dialogBuilder.setView(renameDialogView)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Trimmed before use. Only the label and fileName change here, and
                                // no file on disk is renamed.
                                fileName = editName.getText().toString().trim();
                                fileNameView.setText(getString(R.string.dialog_confirm_download_file_name, fileName));
                            }
                        });

                // Both OK and cancel dismiss the dialog, so the confirm dialog always comes back.
                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        confirmDialog.show();
                    }
                });

                // Replaces any earlier new-folder dialog in the shared field.
                newFolderDialog = Utils.getDialog(DownloadService.this, dialogBuilder, dialogWindowType);

                editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focused) {
                        if (focused && newFolderDialog.getWindow() != null) {
                            newFolderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });

                newFolderDialog.show();
            }
        });

        dialogBuilder.setView(view);
        dialogBuilder.setTitle(R.string.dialog_confirm_download_title)
                .setPositiveButton(R.string.dialog_start_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The chosen directory is saved as the default only when the checkbox is
                        // ticked. Otherwise it is used for this download alone.
                        if (checkBox.isChecked()) {
                            preferenceManager.setSavedDirectory(savedDirectory);
                        }

                        // Uses the current fileName and savedDirectory, so any rename or folder
                        // change made in the child dialogs applies.
                        downloadManager.startDownload(fileName, downloadUrl, mimeType, savedDirectory, contentSize);
                        // Puts the service in the foreground and marks isForeground, which enables
                        // the removal and passcode refresh paths.
                        startForegroundNotification();
                        Utils.showToastFromBackground(R.string.toast_preparing_download, true);
                    }
                })
                .setNeutralButton(android.R.string.cancel, null);
        // Stored so the child dialogs can hide and reshow it and onDestroy can dismiss it.
        confirmDialog = Utils.getDialog(this, dialogBuilder, dialogWindowType);
        confirmDialog.show();
    }
}
