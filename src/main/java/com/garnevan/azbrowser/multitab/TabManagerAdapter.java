/*
 * Supplies RecyclerView rows for the tab list, one per CustomWebView in the injected TabManager,
 * with a thumbnail, a title and a close button. Each row reads the tab and the current index from
 * TabManager. The close button removes the tab and, if that was the last tab, ends
 * TabManagerActivity with "clear_all_tab". The thumbnail sets the current index and ends the
 * activity with "open_tab". Both send Activity.RESULT_OK, like the results the activity sends
 * itself.
 */
package com.garnevan.azbrowser.multitab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.browser.CustomWebView;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import java.io.FileInputStream;

import javax.inject.Inject;

public class TabManagerAdapter extends RecyclerView.Adapter<TabManagerAdapter.ViewHolder> {
    @Inject
    TabManager tabManager;
    @Inject
    AppPreferenceManager preferenceManager;

    private TabManagerActivity activity;

    /**
     * Injection happens in the constructor, so tabManager is ready before RecyclerView asks for
     * getItemCount.
     */
    TabManagerAdapter(TabManagerActivity activity) {
        AzBrowserApp.getAppComponent().inject(this);
        this.activity = activity;
    }

    @Override
    public TabManagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_manager_item, parent, false);
        return new TabManagerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Read once per bind and captured by the close listener below; notifyDataSetChanged
        // rebinds the rows, which refreshes this value after a removal.
        final int currentPosition = tabManager.getCurrentPosition();
        final CustomWebView webView = tabManager.getTabList().get(position);
        holder.title.setText(webView.getTitle());

        // The built-in home page takes its picture from the app's private file
        // "home_page_thumb.png". If opening or decoding that file throws, the tab's own thumbnail
        // is used instead.
        if ("file:///android_asset/HOME_PAGE.html".equals(webView.getUrl())) {
            try {
                FileInputStream fileInputStream = activity.openFileInput("home_page_thumb.png");
                Bitmap thumbnail = BitmapFactory.decodeStream(fileInputStream);
                holder.thumb.setImageBitmap(thumbnail);
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                holder.thumb.setImageBitmap(webView.getThumbnail());
            }
        } else {
            holder.thumb.setImageBitmap(webView.getThumbnail());
        }

        // Only the current tab gets the highlight background; 0 clears it from rows that are
        // reused.
        if (position == currentPosition) {
            holder.thumb.setBackgroundResource(R.drawable.bg_recycleview_current_item);
        } else {
            holder.thumb.setBackgroundResource(0);
        }

        // set resource based on theme
        if (preferenceManager.getAppTheme() == 0) {
            holder.close.setImageResource(R.drawable.ic_close_white);
        } else {
            holder.close.setImageResource(R.drawable.ic_close_black);
        }

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's live position, not the bound position, so the index is right
                // even if rows have moved since binding.
                int itemPosition = holder.getAdapterPosition();

                //removing the current item when it is the last one, or an item before the current
                //one, moves the current position back by one
                if ((itemPosition == currentPosition
                        && itemPosition == tabManager.getItemsCount() - 1)
                        || (itemPosition < currentPosition)) {
                    // Example with 3 tabs and current 2: closing 2 (the last tab) or closing 0
                    // sets current to 1. Closing the current tab when it is not last keeps the
                    // index, which then points at the next tab. Closing the only tab gives -1, and
                    // the empty list is then reported below.
                    tabManager.setCurrentPosition(currentPosition - 1);
                }

                // Removal comes after the index change because the check above compares against
                // the count before removal.
                tabManager.removeTab(webView);
                int tabSize = tabManager.getItemsCount();
                // With no tabs left, the screen is ended with "clear_all_tab" so the caller can
                // deal with the empty list.
                if (tabSize == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("tab_action", "clear_all_tab");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    // Rebinds every row so the positions, the highlight and the captured
                    // currentPosition all match the shorter list.
                    notifyDataSetChanged();
                    activity.setTvTabNumber(tabSize);
                }
            }
        });

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller reads the new current index from the shared TabManager, not from the
                // Intent.
                tabManager.setCurrentPosition(holder.getAdapterPosition());
                Intent intent = new Intent();
                intent.putExtra("tab_action", "open_tab");
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Kept in step with the shared list, which the activity can also clear.
        return tabManager.getItemsCount();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tab_thumb)
        ImageView thumb;
        @Bind(R.id.tab_title)
        TextView title;
        @Bind(R.id.tab_close)
        ImageView close;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills thumb, title and close from the row view so onBindViewHolder can use them.
            ButterKnife.bind(this, itemView);
        }
    }
}
