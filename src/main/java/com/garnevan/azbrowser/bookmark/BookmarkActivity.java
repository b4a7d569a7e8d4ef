/*
 * Lists the saved bookmarks read through BookmarkTracker. BookmarkAdapter removes rows and sends
 * the "open_bookmark" result itself; it calls onBookmarkRemoved after each removal so the empty
 * text stays in step with the list.
 */
package com.garnevan.azbrowser.bookmark;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.azbrowser.BaseActivity;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.bookmark.database.BookmarkTracker;
import com.garnevan.azbrowser.utils.Utils;

public class BookmarkActivity extends BaseActivity {
    @Bind(R.id.empty_view)
    TextView mEmptyTv;
    @Bind(R.id.bookmark_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    private BookmarkAdapter adapter;
    /**
     * Shared with the adapter, which deletes through it; closed in onDestroy.
     */
    private BookmarkTracker bookmarkTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_scale, R.anim.fade_out_scale);
        setContentView(R.layout.activity_bookmark);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bookmarkTracker = new BookmarkTracker(this);
        adapter = new BookmarkAdapter(this, bookmarkTracker);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        adapter.setBookmarks(Utils.getBookMarksFromCursor(bookmarkTracker.queryAllBookmark()));
        onBookmarkRemoved();
    }

    /**
     * Called by BookmarkAdapter after a row is removed; shows the empty text once none is left.
     */
    public void onBookmarkRemoved() {
        mEmptyTv.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookmarkTracker.close();
    }

    @Override
    protected void setUIResourcesBasedOnAppTheme() {
        if (mAppTheme == 1) {
            findViewById(R.id.root_view).setBackgroundResource(R.color.light_gray);
        }
    }
}
