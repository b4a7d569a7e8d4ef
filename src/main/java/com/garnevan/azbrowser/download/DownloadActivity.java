/*
 * Shows the list of downloads read from the download database and keeps it current from
 * DownloadManager events. onCreate starts DownloadLoadTask, which reads the filtered tasks and
 * their chunks off the main thread; a filter change from DownloadFilterDialog or a matching intent
 * reloads the list. Between onResume and onPause the activity is registered as the manager's
 * listener, and each callback edits adapter items in place and then notifies the adapter. The
 * adapter's multiSelectMode flag and its selection decide which toolbar actions are visible and
 * what the delete, detail, rename, move and share actions work on. Rename and move go through
 * DownloadManager, and their results come back through onDownloadRenamed and onDownloadMoved.
 */
package com.garnevan.azbrowser.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.firebase.crash.FirebaseCrash;
import com.garnevan.azbrowser.BaseActivity;
import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.download.database.DownloadDbTracker;
import com.garnevan.azbrowser.utils.DirectorySelector;
import com.garnevan.azbrowser.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DownloadActivity extends BaseActivity implements DownloadAdapter.ActionModeListener,
        DownloadFilterDialog.Callbacks, DownloadListener.DownloadEventListener {

    /**
     * Filled by the app component's inject call in onCreate, so it must not be used before that
     * call. It supplies fresh item snapshots and the listener registration.
     */
    @Inject
    DownloadManager downloadManager;
    /**
     * The four view fields are assigned by ButterKnife.bind in onCreate and stay null until then.
     */
    @Bind(R.id.empty_view)
    TextView mEmptyTv;
    @Bind(R.id.load_db_progress)
    ProgressBar mProgressBar;
    @Bind(R.id.download_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Owns the displayed list, the selection flags and multiSelectMode; the download callbacks
     * below edit its list directly.
     */
    private DownloadAdapter adapter;
    /**
     * Opened in onCreate and closed in onDestroy. Both the background load and the size lookup on
     * completion use it.
     */
    private DownloadDbTracker dbTracker;
    private DownloadLoadTask loadTask;

    /**
     * Stays null until onCreateOptionsMenu runs. updateActionBarItems and the filter icon update
     * skip their work while it is null.
     */
    private Menu menu;
    private ShareActionProvider shareActionProvider;
    /**
     * Holds the current move dialog so the new-folder dialog can dismiss it and show it again
     * afterwards.
     */
    private AlertDialog dialog;

    /**
     * Current filter passed to getTasksWithFilter. All three at 0 is treated as no filter:
     * onNewIntent resets to 0, and showTasks treats any nonzero value as a filter in use.
     */
    private int filterType, filterTime, filterState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_scale, R.anim.fade_out_scale);
        // Injection has to run before onResume registers with downloadManager.
        AzBrowserApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_download);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        setupToolbar();

        adapter = new DownloadAdapter(this);
        dbTracker = new DownloadDbTracker(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider direction is picked once from the orientation at creation. Any other
        // orientation value gets no divider.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRecyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRecyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.HORIZONTAL));
        }
        mRecyclerView.setAdapter(adapter);
        // First load. Later reloads happen only when the filter changes.
        loadDownloads();
    }

    @Override
    protected void onResume() {
        // Events arrive only while the activity is resumed. Changes made while it was paused are
        // not reloaded here, so rows can lag until the next filter reload.
        downloadManager.registerActivityListener(this);
        super.onResume();
    }

    private void loadDownloads() {
        // Hides the list and shows the spinner until showTasks reverses both.
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mEmptyTv.setVisibility(View.GONE);
        // The thread-pool executor lets the load run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        (loadTask = new DownloadLoadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only this exact action string asks for the unfiltered list; other intents leave the
        // filter alone.
        boolean showAllDownloads = AppConstants.ACTION_OPEN_ACTIVITY_FROM_SERVICE.equals(intent.getAction());

        // reset the filter and reload when asked to show all downloads
        if ((filterType != 0 || filterTime != 0 || filterState != 0) & showAllDownloads) {
            // If the filter is already all zero, no reload happens.
            filterType = filterTime = filterState = 0;
            loadDownloads();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this call no download callbacks reach the activity until the next onResume.
        downloadManager.unregisterActivityListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running closes the tracker itself in onCancelled, once its queries end.
        if (dbTracker != null && (loadTask == null || !loadTask.cancel(false))) {
            dbTracker.close();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        // Kept so updateActionBarItems and the filter icon logic can change items later.
        this.menu = menu;
        MenuItem shareItem = this.menu.findItem(R.id.action_share_download_items);
        // The share provider's intent is rebuilt on every selection change in changeActionBar.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // Applies the visibility rules to the current adapter state as soon as the menu exists.
        updateActionBarItems();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setUIResourcesBasedOnAppTheme() {
        if (mAppTheme == 1) {
            findViewById(R.id.root_view).setBackgroundResource(R.color.light_gray);
        }
    }

    @Override
    protected void setMenuResourcesBasedOnAppTheme() {
        if (mAppTheme == 1) {
            menu.findItem(R.id.action_filter).setIcon(R.drawable.ic_filter_black);
            menu.findItem(R.id.action_delete_selected_items).setIcon(R.drawable.ic_delete_36dp_black);
            menu.findItem(R.id.action_stop_select_mode).setIcon(R.drawable.ic_check_black);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In multi-select mode, Home only leaves the mode and returns true. Otherwise it
                // finishes the activity and falls through to super.
                if (adapter.multiSelectMode) {
                    exitSelectMode();
                    return true;
                } else {
                    finish();
                }
                break;
            case R.id.action_start_select_mode:
                // The flag is set directly, and changeModeFromActivity then redraws the rows and
                // the menu for the new mode.
                adapter.multiSelectMode = true;
                changeModeFromActivity();
                break;
            case R.id.action_delete_all:
                adapter.setAllSelected(true); // select all downloads before asking
                // If the user chooses Cancel in this dialog, the select-all done above is undone.
                showDeleteDialog();
                break;
            case R.id.action_select_all_downloads:
                adapter.setAllSelected(true);
                changeActionBar();
                break;
            case R.id.action_deselect_all_downloads:
                adapter.setAllSelected(false);
                changeActionBar();
                break;
            case R.id.action_detail:
                showDetailDialog();
                break;
            case R.id.action_rename:
                showRenameDialog();
                break;
            case R.id.action_move:
                showMoveDialog();
                break;
            case R.id.action_delete_selected_items:
                showDeleteDialog();
                break;
            case R.id.action_stop_select_mode:
                exitSelectMode();
                break;
            case R.id.action_filter:
                showFilterDialog();
                break;
        }
        // Every handled case except the multi-select Home case still reaches super, and super's
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes every item's visibility from three values: the mode, the selected count and the
     * list size. Example: in multi-select with 1 of 3 selected, share, delete selected, select
     * all, deselect all, detail, rename, move and stop are shown, while filter, start select and
     * delete all are hidden. With 3 of 3 selected, select all, rename and move are hidden as well.
     */
    private void updateActionBarItems() {
        try {
            if (menu != null && adapter != null) {
                int selectedCount = adapter.getSelectedCount();
                int size = adapter.getItemCount();
                boolean inMultiSelectMode = adapter.multiSelectMode;
                menu.findItem(R.id.action_filter).setVisible(!inMultiSelectMode);
                menu.findItem(R.id.action_share_download_items).setVisible(inMultiSelectMode && selectedCount > 0);
                menu.findItem(R.id.action_start_select_mode).setVisible(!inMultiSelectMode && size > 0);
                menu.findItem(R.id.action_delete_all).setVisible(!inMultiSelectMode && size > 0);
                menu.findItem(R.id.action_delete_selected_items).setVisible(inMultiSelectMode && selectedCount > 0);
                menu.findItem(R.id.action_select_all_downloads).setVisible(inMultiSelectMode && selectedCount < size);
                menu.findItem(R.id.action_deselect_all_downloads).setVisible(inMultiSelectMode && selectedCount > 0);
                menu.findItem(R.id.action_detail).setVisible(inMultiSelectMode && selectedCount > 0);
                menu.findItem(R.id.action_rename).setVisible(inMultiSelectMode && selectedCount == 1);
                menu.findItem(R.id.action_move).setVisible(inMultiSelectMode && selectedCount == 1);
                menu.findItem(R.id.action_stop_select_mode).setVisible(inMultiSelectMode);
            }
        } catch (Exception e) {
            // Any exception is reported to Firebase Crash and swallowed. The menu then keeps
            // whatever visibility it had before.
            FirebaseCrash.report(new Exception("CalledFromWrongThreadException in setActionBarItemsVisible"));
        }
    }

    @Override
    public void changeModeFromActivity() {
        // Rows are redrawn first, then the menu and share intent follow the new mode.
        notifyAdapterChanged();
        changeActionBar();
    }

    @Override
    public void changeActionBar() {
        updateActionBarItems();
        // The share intent is null when nothing is selected.
        if (shareActionProvider != null)
            shareActionProvider.setShareIntent(createShareIntent());
    }

    private void exitSelectMode() {
        adapter.multiSelectMode = false;
        // Clears every selection flag, so the next entry into select mode starts empty.
        adapter.setAllSelected(false);
        changeActionBar();
    }

    /**
     * Builds the share intent from the current selection. One item gives ACTION_SEND with that
     * item's MIME type. Several items give ACTION_SEND_MULTIPLE with one file Uri per save address
     * and the type from getCollectiveMimeType. An empty selection returns null.
     */
    private Intent createShareIntent() {
        Intent intent;
        ArrayList<DownloadItem> downloadItems = adapter.getSelectedItems();

        if (downloadItems.isEmpty()) {
            intent = null;
        } else if (downloadItems.size() == 1) {
            DownloadItem item = downloadItems.get(0);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(item.getMimeType());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getSaveAddress())));
        } else {
            ArrayList<Uri> uris = new ArrayList<>(downloadItems.size());
            for (DownloadItem item : downloadItems) {
                uris.add(Uri.fromFile(new File(item.getSaveAddress())));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType(getCollectiveMimeType(downloadItems));
        }

        return intent;
    }

    public String getCollectiveMimeType(ArrayList<DownloadItem> downloadItems) {
        String retMimeType = null;
        String primaryMimeType = null;

        for (DownloadItem item : downloadItems) {
            String mimeType = item.getMimeType();
            if (retMimeType == null) {
                try {
                    primaryMimeType = mimeType.substring(0, mimeType.indexOf('/'));
                } catch (Exception e) {
                    return "*/*";
                }
                retMimeType = mimeType;
            } else if (!retMimeType.equalsIgnoreCase(mimeType)) {
                if (mimeType.startsWith(primaryMimeType)) {
                    retMimeType = primaryMimeType + "/*";
                } else {
                    return "*/*";
                }
            }
        }

        if (retMimeType == null) {
            retMimeType = "*/*";
        }
        return retMimeType;
    }

    private void showDeleteDialog() {
        // The selection is copied when the dialog opens. Both remove buttons act on this snapshot
        // even if the list changes while the dialog is up.
        final ArrayList<DownloadItem> selectedItems = adapter.getSelectedItems();
        AlertDialog.Builder builder = Utils.getDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.dialog_remove_download_title));
        builder.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only Cancel clears the selection. Closing the dialog by touching outside runs
                // none of these listeners, so the selection stays.
                adapter.setAllSelected(false);
            }
        });
        builder.setPositiveButton(R.string.btn_from_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The only difference between the two remove buttons is the removeFiles flag
                // passed to Utils.removeDownload: false here, true for the negative button.
                removeDownloads(selectedItems, false);
            }
        });
        builder.setNegativeButton(R.string.btn_with_file, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeDownloads(selectedItems, true);
            }
        });

        AlertDialog dialog = Utils.getDialog(this, builder, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * With exactly one selected item, the dialog is titled with its file name and shows its
     * directory. Otherwise it is titled with the count and lists the names one per line. In both
     * cases it then shows the total size and the collective MIME type.
     */
    private void showDetailDialog() {
        ArrayList<DownloadItem> selectedItems = adapter.getSelectedItems();

        String title;
        StringBuilder sb = new StringBuilder();
        long size = 0;

        if (selectedItems.size() == 1) {
            DownloadItem item = selectedItems.get(0);
            title = item.getFileName();
            size = item.getSize();
            String filePath = item.getSaveAddress();
            // The directory comes from cutting the last "/name" off the save path. Example:
            // "/sdcard/Download/a.zip" with name "a.zip" gives "/sdcard/Download".
            String directory = filePath.substring(0, filePath.lastIndexOf("/" + title));
            sb.append(getString(R.string.dialog_detail_file_path, directory)).append("\n");

        } else {
            boolean notFirstLine = false;

            title = getString(R.string.dialog_detail_number_of_objects, selectedItems.size());
            for (DownloadItem item : selectedItems) {
                if (notFirstLine) sb.append("\n");
                else notFirstLine = true;
                sb.append(item.getFileName());
                // The sizes of all selected items are added together into one total.
                size += item.getSize();
            }
            sb.append("\n\n");
        }

        sb.append(getString(R.string.dialog_detail_size, Utils.formatFileSize(size) + "\n"));
        sb.append(getString(R.string.dialog_detail_mime_type, getCollectiveMimeType(selectedItems)));

        AlertDialog.Builder builder = Utils.getDialogBuilder(this);
        builder.setCancelable(false)
                .setTitle(title)
                .setMessage(sb)
                .setPositiveButton(android.R.string.ok, null);

        AlertDialog dialog = Utils.getDialog(this, builder, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showRenameDialog() {
        // Rename needs exactly one selected item in the COMPLETED state, the value
        // OnDownloadCompleted assigns; any other state only shows a toast.
        if (adapter.getSelectedCount() == 1) {
            DownloadItem item = adapter.getSelectedItems().get(0);
            if (item != null) {
                if (item.getState() != DownloadConstants.COMPLETED) {
                    Utils.showToast(this, R.string.toast_can_not_rename_uncompleted_file);
                } else {
                    AlertDialog.Builder builder = Utils.getDialogBuilder(this);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.edit_text_layout, null);
                    final TextView rulerTv = ButterKnife.findById(view, R.id.tv_name_ruler);
                    final EditText editText = ButterKnife.findById(view, R.id.edit_value);
                    TextView messageTv = ButterKnife.findById(view, R.id.tv_message);
                    // Any theme value other than 0 switches the three texts to black.
                    if (mAppTheme != 0) {
                        rulerTv.setTextColor(ContextCompat.getColor(this, R.color.black));
                        editText.setTextColor(ContextCompat.getColor(this, R.color.black));
                        messageTv.setTextColor(ContextCompat.getColor(this, R.color.black));
                    }
                    rulerTv.setText(R.string.dialog_file_name_ruler);
                    messageTv.setText(R.string.dialog_rename_file);

                    // init edit text name
                    String fileName = item.getFileName();
                    editText.setText(fileName);
                    // Preselects the name up to its last dot so typing replaces only that part.
                    // Example: "report.final.pdf" selects "report.final". A name with no dot
                    // selects everything, and ".bashrc" (index 0) selects nothing.
                    int index = fileName.lastIndexOf(".");

                    // select file name without extension
                    if (index >= 0) {
                        editText.setSelection(0, index);
                    } else {
                        editText.selectAll();
                    }

                    builder.setView(view)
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
                                    // The trimmed text is compared with the current name, and no
                                    // request is sent when it is unchanged. The result comes back
                                    // through onDownloadRenamed.
                                    String newName = editText.getText().toString().trim();
                                    if (!item.getFileName().equals(newName)) {
                                        downloadManager.renameDownloadItem(item.getTaskId(), newName);
                                    }
                                }
                            });

                    // Created before the two listeners below because both of them refer to this
                    // dialog.
                    final AlertDialog alertDialog = Utils.getDialog(this, builder, 0);

                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus && alertDialog.getWindow() != null) {
                                // Keeps the soft keyboard open while the name field has focus.
                                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }
                    });

                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // do nothing
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // do nothing
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Runs after every edit. OK is enabled, and the ruler shows the
                            // accepted text, only when Utils.isValidName returns true for both
                            // the name without extension and the whole name. OK is not disabled
                            // before the first edit, so the prefilled name can be confirmed as is.
                            if (alertDialog != null) {
                                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                String newName = s.toString();

                                if (Utils.isValidName(Utils.getFileMainName(newName))
                                        && Utils.isValidName(newName)) {
                                    okButton.setEnabled(true);
                                    rulerTv.setText(R.string.dialog_name_accepted);
                                } else {
                                    okButton.setEnabled(false);
                                    rulerTv.setText(R.string.dialog_file_name_ruler);
                                }
                            }
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }

    private void showMoveDialog() {
        // Same rules as rename: exactly one selected item, in the COMPLETED state, or else a toast.
        if (adapter.getSelectedCount() == 1) {
            DownloadItem item = adapter.getSelectedItems().get(0);
            if (item != null) {
                if (item.getState() != DownloadConstants.COMPLETED) {
                    Utils.showToast(this, R.string.toast_can_not_move_uncompleted_file);
                } else {
                    AlertDialog.Builder builder = Utils.getDialogBuilder(this);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    // directorySelector supplies the layout and its views. Its selection starts at
                    // the item's current folder.
                    View view = layoutInflater.inflate(directorySelector.getViewResId(), null);
                    directorySelector.initViews(view);
                    directorySelector.setSelectedDir(item.getFilePath());

                    builder.setView(view)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.btn_move, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String newDir = directorySelector.getSelectedDir().getAbsolutePath();

                                    // The move is requested only when the chosen folder differs
                                    // from the current one. The result comes back through
                                    // onDownloadMoved.
                                    if (!newDir.equals(item.getFilePath())) {
                                        downloadManager.moveDownloadItem(item.getTaskId(), newDir);
                                    }
                                }
                            });
                    // Stored in the field so that the new-folder flow in dirCallbacks can hide and
                    // show it again.
                    dialog = Utils.getDialog(this, builder, 0);
                    dialog.show();
                }
            }
        }
    }

    private void showFilterDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog opens with the current filter and reports the user's choice through
        // onSearchButtonClicked.
        DownloadFilterDialog dialog = DownloadFilterDialog.newInstance(filterType, filterTime, filterState);
        dialog.show(fm, "filter_fragment");
    }

    private void removeDownloads(ArrayList<DownloadItem> downloadItems, boolean removeFiles) {
        if (downloadItems != null) {
            for (DownloadItem item : downloadItems) {
                // Each selected task is passed to Utils.removeDownload one at a time, with the
                // same removeFiles flag.
                Utils.removeDownload(this, item.getTaskId(), removeFiles);
            }
            // Leaves multi-select mode once the requests have been issued.
            adapter.multiSelectMode = false;
            changeModeFromActivity();
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter.multiSelectMode) {
            // quit multi-select mode
            for (DownloadItem item : adapter.getDownloadItems()) {
                item.setSelected(false);
            }
            adapter.multiSelectMode = false;
            changeModeFromActivity();
        } else {
            // Outside select mode, Back starts MainActivity and finishes this activity.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Reads the filter fields when it runs, so a reload always uses the latest filter. The work
     * happens on a background thread and the result is shown on the main thread.
     */
    private class DownloadLoadTask extends AsyncTask<Void, Void, ArrayList<DownloadItem>> {

        @Override
        protected ArrayList<DownloadItem> doInBackground(Void... params) {
            // Utils.cursorToTasks turns the filtered query result into Task objects.
            ArrayList<Task> tasks = Utils.cursorToTasks(dbTracker.getTasksWithFilter(filterType, filterTime, filterState));
            ArrayList<DownloadItem> downloadItems = new ArrayList<>();
            for (Task task : tasks) {
                // Runs one more query per task to load its chunks, which are used to build the
                // DownloadItem.
                List<Chunk> chunks = dbTracker.getChunksFromTaskId(task.getId());
                downloadItems.add(new DownloadItem(task, chunks));
            }

            return downloadItems;
        }

        @Override
        protected void onPostExecute(ArrayList<DownloadItem> items) {
            showTasks(items);
        }

        @Override
        protected void onCancelled() {
            dbTracker.close();
        }

        /**
         * Always fixes the visibility of the spinner, list and empty text, the filter icon and the
         * menu. It replaces the adapter list only when isListChanged reports a difference.
         */
        protected void showTasks(ArrayList<DownloadItem> downloadItems) {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            if (downloadItems.size() == 0) {
                mEmptyTv.setVisibility(View.VISIBLE);
            } else {
                mEmptyTv.setVisibility(View.GONE);
            }

            if (isListChanged(downloadItems)) {
                adapter.setDownloadItems(downloadItems);
            }
            // Any nonzero filter value picks the highlighted filter icon; the theme picks
            // which pair of icons is used.
            boolean filterInUsed = filterType != 0 || filterTime != 0 || filterState != 0;
            if (menu != null) {
                MenuItem menuItem = menu.findItem(R.id.action_filter);
                if (mAppTheme == 0) {
                    menuItem.setIcon(filterInUsed ? R.drawable.ic_filter_yellow : R.drawable.ic_filter_white);
                } else {
                    menuItem.setIcon(filterInUsed ? R.drawable.ic_filter_grey : R.drawable.ic_filter_black);
                }
            }
            updateActionBarItems();

            super.onPostExecute(downloadItems);
        }
    }


    /**
     * Goes through runOnUiThread so the adapter is always notified on the main thread, whichever
     * thread calls. Exceptions are reported to Firebase Crash with their class name.
     */
    private void notifyAdapterChanged() {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("error when update download adapter"
                    + e.getClass().getSimpleName()));
        }
    }

    /**
     * Same as notifyAdapterChanged but redraws a single row, so the other rows are not rebound.
     */
    private void notifyItemChangedAt(final int pos) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(pos);
                }
            });
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("error when update download adapter"
                    + e.getClass().getSimpleName()));
        }
    }

    @Override
    public void OnNewDownloadAdded(int taskId) {
        // A first download added to an empty list hides the empty text.
        if (mEmptyTv.getVisibility() == View.VISIBLE) mEmptyTv.setVisibility(View.GONE);
        DownloadItem item = downloadManager.getDownloadItemFromTaskId(taskId);
        if (item != null) {
            // The new item goes to the top of the list. filterType, filterTime and filterState are
            // not checked here.
            adapter.getDownloadItems().add(0, item);
            updateActionBarItems();
            notifyAdapterChanged();
        }
    }

    @Override
    public void OnDownloadStarted(int taskId) {
        DownloadItem item = adapter.getItemByTaskId(taskId);
        if (item != null) {
            // Copies a fresh snapshot into the existing object. The adapter keeps the same
            // instance and position.
            item.copyFrom(downloadManager.getDownloadItemFromTaskId(taskId));
            notifyAdapterChanged();
        }
    }

    @Override
    public void OnDownloadPaused(int taskId) {
        int position = adapter.findPositionByTaskId(taskId);
        if (position != -1) {
            DownloadItem item = adapter.getDownloadItems().get(position);
            // Marks the row as paused and stamps the current time, then redraws only that row.
            item.setState(DownloadConstants.PAUSED);
            item.setTimeInMillis(System.currentTimeMillis());

            notifyItemChangedAt(position);
        }
    }

    @Override
    public void onDownloadProcess(int taskId, long downloadedLength, long time) {
        int position = adapter.findPositionByTaskId(taskId);
        if (position == -1) {
            return;
        }
        // Updates the item even when its row is off screen, so the next bind shows current
        // progress.
        final DownloadItem item = adapter.getDownloadItems().get(position);
        if (item != null) {
            item.updateProgress(downloadedLength, time);
            // Returns null when the row is not laid out. In that case only the model is updated
            // and the row catches up when it is next bound.
            final DownloadAdapter.DownloadItemViewHolder viewHolder = (DownloadAdapter.DownloadItemViewHolder)
                    mRecyclerView.findViewHolderForAdapterPosition(position);
            // Rows whose speed text ends with "Pausing" are not overwritten. Only the progress
            // text is refreshed, on the main thread, without rebinding the row.
            if (viewHolder != null && !viewHolder.mSpeedSizeTv.getText().toString().endsWith("Pausing")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.updateProgressText(item);
                    }
                });
            }
        }
    }

    @Override
    public void OnDownloadFinished(int taskId) {
        // do nothing
    }

    @Override
    public void OnDownloadRebuildStart(int taskId) {
        int position = adapter.findPositionByTaskId(taskId);
        if (position != -1) {
            DownloadItem item = adapter.getDownloadItems().get(position);
            // Marks the row as finished and redraws it.
            item.setState(DownloadConstants.FINISHED);
            notifyItemChangedAt(position);
        }
    }

    @Override
    public void OnDownloadRebuildFinished(int taskId) {
        // do nothing
    }

    @Override
    public void OnDownloadCompleted(int taskId) {
        int position = adapter.findPositionByTaskId(taskId);
        if (position != -1) {
            // The position is needed for the row redraw, while the item itself is fetched by task
            // id.
            DownloadItem item = adapter.getItemByTaskId(taskId);
            item.setState(DownloadConstants.COMPLETED);
            item.setTimeInMillis(System.currentTimeMillis());

            // A size of 0 is filled in from the task stored in the database, if that task is
            // found.
            if (item.getSize() == 0) {
                Task task = dbTracker.getTaskInfoFromId(taskId);
                if (task != null) {
                    item.setSize(task.getSize());
                }
            }
            notifyItemChangedAt(position);
        }
    }

    @Override
    public void noNetworkConnection() {

    }

    @Override
    public void onDownloadRenamed(int taskId) {
        DownloadItem item = adapter.getItemByTaskId(taskId);
        if (item != null) {
            // Copies the renamed item's new data. exitSelectMode then clears the selection and
            // updates the menu.
            item.copyFrom(downloadManager.getDownloadItemFromTaskId(taskId));
        }
        exitSelectMode();
    }

    @Override
    public void onDownloadMoved(int taskId) {
        DownloadItem item = adapter.getItemByTaskId(taskId);
        if (item != null) {
            // Same handling as a rename: copy the moved item's new data, then leave select mode.
            item.copyFrom(downloadManager.getDownloadItemFromTaskId(taskId));
        }
        exitSelectMode();
    }

    @Override
    public void onDownloadTaskDeleted(int taskId) {
        int position = adapter.findPositionByTaskId(taskId);
        if (position != -1) {
            // Removes the row by position, refreshes the menu and the list, and shows the empty
            // text once the last row is gone.
            adapter.getDownloadItems().remove(position);
            updateActionBarItems();
            notifyAdapterChanged();
            if (mEmptyTv.getVisibility() == View.GONE && adapter.getItemCount() == 0) {
                mEmptyTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void OnError(int taskId, int errorCode) {
        int position = adapter.findPositionByTaskId(taskId);
        if (position != -1) {
            DownloadItem target = adapter.getItemByTaskId(taskId);
            DownloadItem updateItem = downloadManager.getDownloadItemFromTaskId(taskId);
            // Copies the manager's current item into the adapter's object and redraws that row.
            target.copyFrom(updateItem);
            notifyItemChangedAt(position);
        }
    }

    @Override
    public void onSearchButtonClicked(int filterType, int filterTime, int filterState) {
        boolean needRefresh = false;
        if (this.filterType != filterType) {
            this.filterType = filterType;
            needRefresh = true;
        }
        if (this.filterTime != filterTime) {
            this.filterTime = filterTime;
            needRefresh = true;
        }
        if (this.filterState != filterState) {
            this.filterState = filterState;
            needRefresh = true;
        }

        if (needRefresh) {
            loadDownloads();
        }
    }

    /**
     * Compares the size of the two lists and the task and state at each index. Example: an old
     * list of tasks [1, 2] in states [5, 3] and a new one of the same tasks and states count as
     * unchanged, so the adapter keeps its old objects even if names or sizes differ.
     */
    private boolean isListChanged(ArrayList<DownloadItem> newList) {
        List<DownloadItem> oldList = adapter.getDownloadItems();
        if (oldList.size() == newList.size()) {
            for (int i = 0; i < newList.size(); i++) {
                if (newList.get(i).getTaskId() != oldList.get(i).getTaskId()
                        || newList.get(i).getState() != oldList.get(i).getState()) return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Declared before directorySelector because field initializers run from top to bottom. The
     * selector's constructor receives this field, so it must already be set.
     */
    private final DirectorySelector.Callbacks dirCallbacks = new DirectorySelector.Callbacks() {

        @Override
        public void onNewDirButtonClicked() {
            // Hides the move dialog while the folder name is typed. The dismiss listener below
            // shows it again.
            if (dialog != null) {
                dialog.dismiss();
            }

            AlertDialog.Builder builder = Utils.getDialogBuilder(DownloadActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.edit_text_layout, null);
            final TextView rulerTv = ButterKnife.findById(view, R.id.tv_name_ruler);
            final EditText editText = ButterKnife.findById(view, R.id.edit_value);
            TextView messageTv = ButterKnife.findById(view, R.id.tv_message);

            if (mAppTheme != 0) {
                rulerTv.setTextColor(ContextCompat.getColor(DownloadActivity.this, R.color.black));
                editText.setTextColor(ContextCompat.getColor(DownloadActivity.this, R.color.black));
                messageTv.setTextColor(ContextCompat.getColor(DownloadActivity.this, R.color.black));
            }

            rulerTv.setText(R.string.dialog_folder_name_ruler);
            messageTv.setText(R.string.create_folder_msg);

            builder.setView(view)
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
                            String name = editText.getText().toString().trim();
                            // The folder is created by directorySelector using the trimmed name.
                            directorySelector.createFolder(name);
                        }
                    });

            // show the move dialog again once this one closes
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Runs after either button, so the move dialog always comes back.
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });

            // open keyboard if EditText has focus
            final AlertDialog alertDialog = Utils.getDialog(DownloadActivity.this, builder, 0);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // do nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (alertDialog != null) {
                        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        String name = s.toString();

                        // Same rule as in the rename dialog: both Utils.isValidName checks must
                        // return true before OK is enabled.
                        if (Utils.isValidName(Utils.getFileMainName(name)) && Utils.isValidName(name)) {
                            okButton.setEnabled(true);
                            rulerTv.setText(R.string.dialog_name_accepted);
                        } else {
                            okButton.setEnabled(false);
                            rulerTv.setText(R.string.dialog_folder_name_ruler);
                        }
                    }
                }
            });

            if (alertDialog != null) {
                alertDialog.show();
                // The dialog's buttons exist only after show(), so OK is disabled here. An empty
                // name starts out rejected.
                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * Built with dirCallbacks. It uses this activity as its context and starts browsing at the
     * external storage root.
     */
    private final DirectorySelector directorySelector = new DirectorySelector(dirCallbacks) {
        @Override
        protected Context getContext() {
            return DownloadActivity.this;
        }

        @Override
        protected File getInitialDirectory() {
            return Environment.getExternalStorageDirectory();
        }
    };
}
