/*
 * Shows bookmarks in a RecyclerView, one row per item with title, thumbnail and a remove button. A
 * remove tap drops the row from the in-memory list, refreshes the list, tells the hosting
 * BookmarkActivity, sends an analytics event and deletes every database row with that URL through
 * BookmarkTracker. A title tap hands the URL back to the activity's caller as a result and closes
 * the list. The list starts empty and is replaced as a whole by setBookmarks.
 */
package com.garnevan.azbrowser.bookmark;

import android.app.Activity;
import android.content.Intent;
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
import com.garnevan.azbrowser.bookmark.database.BookmarkTracker;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.utils.AnalyticsUtils;

import java.util.ArrayList;

import javax.inject.Inject;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

    /**
     * Filled by the app component in the constructor; read on every bind to pick the close icon
     * for the theme.
     */
    @Inject
    AppPreferenceManager preferenceManager;

    private ArrayList<Bookmark> bookmarks;
    private Activity activity;
    private BookmarkTracker bookmarkTracker;

    /**
     * The activity must be a BookmarkActivity, since a remove tap casts it to one.
     */
    BookmarkAdapter(Activity activity, BookmarkTracker bookmarkTracker) {

        AzBrowserApp.getAppComponent().inject(this);

        this.activity = activity;
        this.bookmarkTracker = bookmarkTracker;
        bookmarks = new ArrayList<>();
    }

    @Override
    public BookmarkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_item, parent, false);

        return new BookmarkAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BookmarkAdapter.ViewHolder holder, int position) {

        final Bookmark bookmark = bookmarks.get(position);

        holder.title.setText(bookmark.getTitle());
        holder.thumb.setImageBitmap(bookmark.getThumbnail());

        // Theme value 0 gets the white close icon; any other value gets the black one.
        holder.remove.setImageResource(preferenceManager.getAppTheme() == 0 ?
                R.drawable.ic_close_white : R.drawable.ic_close_black);

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current position, not the captured one, since positions shift
                // after earlier removals; a tap before the list is laid out again has no position
                // and removes nothing.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Only the in-memory list shrinks here; the stored row is deleted below by URL.
                bookmarks.remove(position);
                notifyDataSetChanged();

                ((BookmarkActivity)activity).onBookmarkRemoved();

                AnalyticsUtils.send(activity, "REMOVE BOOKMARK", bookmark.getUrl());

                bookmarkTracker.deleteBookmark(bookmark.getUrl());
            }
        });

        // Returns the URL to the activity that started this one for a result, under the extras
        // bookmark_action and result_url, then finishes so that caller receives it.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.send(activity, "OPEN BOOKMARK", bookmark.getUrl());

                Intent resultIntent = new Intent();
                resultIntent.putExtra("bookmark_action", "open_bookmark");
                resultIntent.putExtra("result_url", bookmark.getUrl());
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {

        int count = 0;
        try {
            count = bookmarks.size();
        } catch (Exception e) {}
        return count;
    }

    /**
     * Adopts the given list as the backing list; the previous list is emptied first, so any other
     * holder of it sees it cleared.
     */
    void setBookmarks(ArrayList<Bookmark> mBookmarks) {
        if (bookmarks != null) bookmarks.clear();
        bookmarks = mBookmarks;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tab_title) TextView title;
        @Bind(R.id.tab_remove) ImageView remove;
        @Bind(R.id.tab_thumb) ImageView thumb;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
