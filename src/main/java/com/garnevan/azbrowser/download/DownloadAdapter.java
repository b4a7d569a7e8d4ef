/*
 * Shows the download list in a RecyclerView, one row per DownloadItem, and turns each row's state
 * into its status text, progress bar, control icon and thumbnail. onBindViewHolder sets every
 * listener and visibility again on each bind, because holders are reused across rows. Selection
 * lives in the items themselves: a long press enters multi-select mode, checkbox changes write the
 * item's selected flag, and getSelectedCount, getSelectedItems and setAllSelected read or write
 * those flags. The host activity must implement ActionModeListener, which the adapter calls when
 * the mode starts and whenever a checkbox changes. Taps on the control icon pause or start a task
 * through Utils, and a tap on a completed row opens its file.
 */
package com.garnevan.azbrowser.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.DownloadConstants;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.utils.AnalyticsUtils;
import com.garnevan.azbrowser.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadItemViewHolder> {
    private Activity activity;
    private ArrayList<DownloadItem> downloadItems;
    /**
     * The host activity, cast in the constructor; it is told when multi-select starts and after
     * each checkbox change.
     */
    private ActionModeListener listener;
    @Inject AppPreferenceManager preferenceManager;
    /**
     * True once a long press starts multi-select; row taps then toggle the checkbox instead of
     * opening the file, and rows bound from then on show their checkbox. This class only ever sets
     * it to true.
     */
    boolean multiSelectMode;

    /**
     * Injects preferenceManager before any bind can read the theme. The cast throws
     * ClassCastException if the activity does not implement ActionModeListener.
     */
    DownloadAdapter(Activity activity) {
        AzBrowserApp.getAppComponent().inject(this);
        downloadItems = new ArrayList<>();
        listener = (ActionModeListener) activity;
        this.activity = activity;
        multiSelectMode = false;
    }

    /**
     * Keeps the given list itself, not a copy, so selection flags and task lookups act on the
     * caller's list; notifyDataSetChanged rebinds every row.
     */
    void setDownloadItems(ArrayList<DownloadItem> downloadItems) {
        this.downloadItems = downloadItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.downloadItems.size();
    }

    /**
     * This method return number of selected item in list
     *
     * @return return number of selected items
     */
    int getSelectedCount() {
        int selectedItems = 0;
        for (DownloadItem item : downloadItems) {
            if (item.isSelected()) {
                selectedItems++;
            }
        }

        return selectedItems;
    }

    /**
     * This method return the selected items of {@link #downloadItems}
     *
     * @return the selected items
     */
    ArrayList<DownloadItem> getSelectedItems() {
        // Keeps list order; the result is a new list, but it holds the same item objects as
        // downloadItems.
        ArrayList<DownloadItem> selectedItems = new ArrayList<>();
        for (DownloadItem item : downloadItems) {
            if (item.isSelected()) {
                selectedItems.add(item);

            }
        }

        return selectedItems;
    }

    @Override
    public DownloadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent for layout params but attachToRoot false, since RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.download_item, parent, false);

        return new DownloadItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadItemViewHolder holder, final int position) {
        // item and holder are final so the listeners below act on this row; the row listeners are
        // replaced on each bind.
        final DownloadItem item = downloadItems.get(position);
        int state = item.getState();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openFile ignores any item that is not COMPLETED. In multi-select, flipping the
                // checkbox fires its listener, which stores the flag and refreshes the action bar.
                if (!multiSelectMode) {
                    openFile(item);
                    AnalyticsUtils.sendBackground(activity, "DOWNLOAD CONTROL", "open download");
                } else {
                    holder.mCheckbox.setChecked(!item.isSelected());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press starts multi-select: it marks this item and asks the
                // activity to switch modes. Later long presses return false, so the press is not
                // consumed.
                if (!multiSelectMode) {
                    multiSelectMode = true;
                    item.setSelected(true);
                    listener.changeModeFromActivity();
                    return true;
                }

                return false;
            }
        });

        holder.mDownloadNameTv.setText(item.getFileName());

        // FINISHED and INIT hide the status text but still take up its space, so the row layout
        // does not shift.
        holder.mSpeedSizeTv.setVisibility(state == DownloadConstants.FINISHED
                || state == DownloadConstants.INIT ? View.INVISIBLE : View.VISIBLE);

        holder.mSpeedSizeTv.setText(getStatusText(item));

        // The bar shows only for resumable items not in COMPLETED or state 6. For example, a
        // resumable paused item at 40% shows a bar at 40, while a non-resumable one shows no bar
        // and relies on its status text.
        holder.mDownloadProgress.setVisibility(state != DownloadConstants.COMPLETED &&
                state != 6
                && item.isResumeAble() ? View.VISIBLE : View.GONE);
        // FINISHED shows an indeterminate bar, because no percent is shown for it.
        holder.mDownloadProgress.setIndeterminate(state == DownloadConstants.FINISHED);
        holder.mDownloadProgress.setProgress((int) item.getPercent());

        // Theme 0 uses white icons and any other theme black ones. DOWNLOADING and STARTING show
        // the pause icon, and every other state shows start.
        if (preferenceManager.getAppTheme() == 0) {
            holder.mThumbnail.setImageResource(state != DownloadConstants.DOWNLOADING
                    && state != DownloadConstants.STARTING
                    ? R.drawable.ic_download_start_white
                    : R.drawable.ic_download_pause_white);
        } else {
            holder.mThumbnail.setImageResource(state != DownloadConstants.DOWNLOADING
                    && state != DownloadConstants.STARTING
                    ? R.drawable.ic_download_start_black
                    : R.drawable.ic_download_pause_black);
        }

        // Reset on every bind, because a reused holder may still show the play overlay, the
        // spinner or a hidden thumbnail from an earlier media row.
        holder.mImgPlayFake.setVisibility(View.GONE);
        holder.mLoadThumbProgress.setVisibility(View.GONE);
        holder.mThumbnail.setVisibility(View.VISIBLE);

        // The checkbox shows only while multi-select mode is on at bind time.
        holder.mCheckbox.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked; otherwise restoring this row's flag on a
        // reused holder would fire the previous row's listener, marking the wrong item and calling
        // changeActionBar.
        holder.mCheckbox.setOnCheckedChangeListener(null);
        holder.mCheckbox.setChecked(item.isSelected());
        holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                listener.changeActionBar();
            }
        });

        if (state == DownloadConstants.DOWNLOADING) {
            // In DOWNLOADING, PAUSED and INIT the row itself ignores taps, even in multi-select
            // mode, and only the thumbnail reacts.
            holder.itemView.setOnClickListener(null);
            holder.mThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the pause and greys the icon at once. The marker "| Pausing" is
                    // appended to the shown text until a later bind rebuilds it from the item's
                    // state.
                    Utils.pauseDownload(activity, item.getTaskId());
                    holder.mThumbnail.setImageResource(R.drawable.ic_download_pause_grey);
                    String statusText = holder.mSpeedSizeTv.getText().toString();
                    statusText += "| Pausing";
                    holder.mSpeedSizeTv.setText(statusText);

                    AnalyticsUtils.sendBackground(activity, "DOWNLOAD CONTROL", "pause download");
                }
            });
        } else if (state == DownloadConstants.PAUSED || state == DownloadConstants.INIT) {
            holder.itemView.setOnClickListener(null);
            holder.mThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startDownload(activity, item.getTaskId());
                    holder.mThumbnail.setImageResource(R.drawable.ic_download_start_grey);
                    String statusText = holder.mSpeedSizeTv.getText().toString();
                    // Cuts off the old Paused suffix before adding Starting, so "40% | <size> |
                    // Paused<day>" becomes "40% | <size> | Starting". An INIT row has empty status
                    // text, so indexOf gives -1 and the text is just "Starting"; a match at index
                    // 0 is left uncut.
                    int pausedIndex = statusText.indexOf("Paused");
                    if (pausedIndex > 0) {
                        statusText = statusText.substring(0, pausedIndex);
                    }
                    statusText += "Starting";
                    holder.mSpeedSizeTv.setText(statusText);

                    AnalyticsUtils.sendBackground(activity, "DOWNLOAD CONTROL", "resume download");
                }
            });
        } else if (state == 6) {
            // State 6 gets the error icon and no thumbnail action; its row tap still reaches
            // openFile, which ignores it.
            holder.mThumbnail.setImageResource(R.drawable.ic_download_error);
            holder.mThumbnail.setOnClickListener(null);
        } else if (state == DownloadConstants.FINISHED || state == DownloadConstants.STARTING) {
            // A reused holder must not keep the pause or start action of an earlier row.
            holder.mThumbnail.setOnClickListener(null);
        } else if (state == DownloadConstants.COMPLETED) {
            // When completed only the thumbnail is made non-clickable, so a tap on the row still
            // opens the file.
            holder.mThumbnail.setClickable(false);

            File file = new File(item.getSaveAddress());
            final String mimeType = item.getMimeType();

            // A completed item whose file is gone is removed through Utils during the bind, and
            // its row keeps the start icon set above.
            if (!file.exists()) {
                Utils.removeDownload(activity, item.getTaskId(), false);
            } else if ("text/html".equals(mimeType)) {
                holder.mThumbnail.setImageResource(R.drawable.ic_file_thum_html);
            } else if ("application/vnd.android.package-archive".equals(mimeType)) {
                holder.mThumbnail.setImageResource(R.drawable.ic_file_thum_apk);
            } else if ("audio/mpeg".equals(mimeType)) {
                holder.mThumbnail.setImageResource(R.drawable.ic_file_thum_audio);
            } else if ("image/*".equals(mimeType) || "video/*".equals(mimeType)) {
                // When getShowPreviousThumb is true, Glide decodes the file itself into the
                // thumbnail view.
                if (preferenceManager.getShowPreviousThumb()) {
                    // A spinner shows while Glide loads, and the thumbnail stays invisible until
                    // onResourceReady or onException makes it visible again.
                    holder.mLoadThumbProgress.setVisibility(View.VISIBLE);
                    holder.mThumbnail.setVisibility(View.INVISIBLE);
                    Glide.with(activity)
                            .load(file)
                            .error("video/*".equals(mimeType) ? R.drawable.ic_file_thum_video : R.drawable.ic_file_thum_image)
                            .listener(new RequestListener<File, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // The file is there, so the download stays; the spinner goes
                                    // and returning false lets Glide show the type icon set as its
                                    // error image.
                                    holder.mLoadThumbProgress.setVisibility(View.GONE);
                                    holder.mThumbnail.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                                    holder.mLoadThumbProgress.setVisibility(View.GONE);
                                    holder.mThumbnail.setVisibility(View.VISIBLE);
                                    // The play overlay appears only after a video frame has
                                    // loaded, so a failed video load shows just the plain video
                                    // icon.
                                    if ("video/*".equals(mimeType)) {
                                        holder.mImgPlayFake.setVisibility(View.VISIBLE);
                                    }
                                    return false;
                                }
                            })
                            .into(holder.mThumbnail);
                } else {
                    // With previews off, the type icon is set straight away and the file is not
                    // read.
                    holder.mThumbnail.setImageResource(
                            "video/*".equals(mimeType)
                                    ? R.drawable.ic_file_thum_video
                                    : R.drawable.ic_file_thum_image);
                }
            } else {
                holder.mThumbnail.setImageResource(R.drawable.ic_file_thumbnail_default);
            }
        }
    }

    /**
     * This method return {@link #downloadItems}
     *
     * @return {@link #downloadItems}
     */
    ArrayList<DownloadItem> getDownloadItems() {
        // Returns the live list, not a copy; changes made through it need a notify call before
        // they show.
        return downloadItems;
    }

    /**
     * Linear scan for the first item with this task id. It returns -1 when none matches, so
     * callers must check before using the result as a position.
     */
    int findPositionByTaskId(int id) {
        for (int i = 0; i < downloadItems.size(); i++) {
            DownloadItem item = downloadItems.get(i);
            if (item.getTaskId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same scan, but returns the item itself, or null when no item has this id.
     */
    DownloadItem getItemByTaskId(int taskId) {
        for (DownloadItem item : downloadItems) {
            if (item.getTaskId() == taskId) {
                return item;
            }
        }

        return null;
    }

    class DownloadItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.determinate_progress_bar) ProgressBar mDownloadProgress;
        @Bind(R.id.iv_download_control) ImageView mThumbnail;
        @Bind(R.id.download_name_tv) TextView mDownloadNameTv;
        @Bind(R.id.speed_size_tv) TextView mSpeedSizeTv;
        @Bind(R.id.checkbox) CheckBox mCheckbox;
        @Bind(R.id.img_play_fake) ImageView mImgPlayFake;
        @Bind(R.id.load_thumbnail_progress) ProgressBar mLoadThumbProgress;

        View itemView;

        DownloadItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rebuilds the status line from the item's live numbers without a full rebind. The percent
         * and the bar are used only for resumable items, and speed and remaining time are added
         * only when above zero. For example, a resumable item at 45.7% with both known gives "45%
         * | <size> | <speed> | <time>", and a non-resumable one with speed 0 gives just "<size>".
         */
        void updateProgressText(DownloadItem item) {
            int percent = (int) item.getPercent();
            long downloadedLength = item.getDownloadedLength();
            long totalLength = item.getSize();
            float speed = item.getSpeed();
            long remainingTime = item.getRemainingTime();

            String progressText;
            if (item.isResumeAble()) {
                mDownloadProgress.setProgress(percent);
                progressText = percent + "% | " + Utils.formatFileSize(downloadedLength, totalLength);
            } else {
                progressText = Utils.formatFileSize(downloadedLength, totalLength);
            }

            if (speed > 0) {
                progressText += " | " + Utils.formatSpeed(speed);
            }

            if (remainingTime > 0) {
                progressText += " | " + Utils.formatRemainingTime((int) remainingTime);
            }

            mSpeedSizeTv.setText(progressText);
        }
    }

    private void openFile(DownloadItem item) {
        if (item.getState() == DownloadConstants.COMPLETED) {
            String saveAddress = item.getSaveAddress();
            String mimeType = item.getMimeType();
            Uri fileUri = Uri.fromFile(new File(item.getSaveAddress()));

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            // Lets the receiving app read the file URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try { //Open all files
                    intent.setDataAndType(fileUri, "*/*");
                    activity.startActivity(intent);
                } catch (Exception ex) { //Can not open file
                    Utils.showToast(activity, R.string.toast_can_not_open_the_file, saveAddress);
                }
            } catch (Exception ex) {
                Utils.showToast(activity, R.string.toast_can_not_open_the_file, saveAddress);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the status line from the state alone; states without a case, such as INIT and
     * FINISHED, give an empty string, and onBindViewHolder hides the text for those two. For
     * example, DOWNLOADING at 45.7% gives "45% | <size> | Downloading". PAUSED and COMPLETED put
     * the friendly day from getTimeInMillis straight after their label.
     */
    private String getStatusText(DownloadItem downloadItem) {
        StringBuilder statusString = new StringBuilder();
        switch (downloadItem.getState()) {
            case DownloadConstants.PAUSED:
                statusString.append((int) downloadItem.getPercent())
                        .append("% | ")
                        .append(Utils.formatFileSize(downloadItem.getDownloadedLength(),
                                downloadItem.getSize()))
                        .append(" | Paused")
                        .append(Utils.formatFriendlyDay(activity,
                                downloadItem.getTimeInMillis()));

                break;
            case DownloadConstants.STARTING:
                statusString.append("Starting");
                break;
            case DownloadConstants.DOWNLOADING:
                statusString.append((int) downloadItem.getPercent())
                        .append("% | ")
                        .append(Utils.formatFileSize(downloadItem.getDownloadedLength(),
                                downloadItem.getSize()))
                        .append(" | Downloading");
                break;
            case DownloadConstants.COMPLETED:
                // COMPLETED uses the one-argument formatFileSize, with only the total size.
                statusString.append(Utils.formatFileSize(downloadItem.getSize()))
                        .append(" | Completed")
                        .append(Utils.formatFriendlyDay(activity,
                                downloadItem.getTimeInMillis()));

                break;
            case 6:
                statusString.append(Html.fromHtml("<font color=\'red\'>Url is no longer valid</font>"));
                break;
        }

        return statusString.toString();
    }

    /**
     * This method sets the selection state of all items
     *
     * @param selected All Item is selected if this variables is true
     */
    void setAllSelected(boolean selected) {
        // Sets every item's flag, then rebinds all rows so each checkbox shows the new value
        // without firing its listener.
        for (DownloadItem item : getDownloadItems()) {
            item.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host activity: changeModeFromActivity runs when a long press starts
     * multi-select, and changeActionBar after each checkbox change.
     */
    interface ActionModeListener {
        void changeActionBar();

        void changeModeFromActivity();
    }
}
