/*
 * Robolectric tests of bookmarks: pages are added from MainActivity's bottom menu, listed in
 * BookmarkActivity in the order added, removed with a row button, and opened by returning the
 * tapped row as the activity result. Each test builds a fresh MainActivity and marks pages current
 * by calling onPageStarted on it directly. openBookmarks keeps the request so the test can hand
 * BookmarkActivity's result back to the main activity, as the system would. laidOutList forces a
 * measure and layout so the RecyclerView has bound row views to read; it is called again after
 * each change.
 */
package com.garnevan.azbrowser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    private static final String PAGE_A = "http://127.0.0.1/a";
    private static final String PAGE_B = "http://127.0.0.1/b";

    private MainActivity main;
    private WebView webView;
    private IntentForResult bookmarkRequest;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is child 0 of the launcher container, as in the main menu tests.
        webView = (WebView) ((ViewGroup) main.findViewById(R.id.launcher)).getChildAt(0);
    }

    /** Loads a page as the web view client reports it; the stand-in WebView's title is its URL. */
    private void visit(String url) {
        webView.loadUrl(url);
        // Calling the activity directly records the URL as current, which the add and remove
        // bookmark actions use.
        main.onPageStarted(url);
    }

    /** Visits the page and adds it from the bottom menu. */
    private void bookmark(String url) {
        visit(url);
        // Add bookmark stores whichever page was last reported as started.
        main.findViewById(R.id.tv_action_add_bookmark).performClick();
    }

    private BookmarkActivity openBookmarks() {
        main.findViewById(R.id.tv_action_open_bookmarks).performClick();
        // The request is kept in a field because its intent is needed later to send the result
        // back to main.
        bookmarkRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookmarkActivity.class.getName(), bookmarkRequest.intent.getComponent().getClassName());
        // The bookmark screen is built from the intent main sent, so it opens with the same
        // extras.
        return Robolectric.buildActivity(BookmarkActivity.class, bookmarkRequest.intent).setup().get();
    }

    private static RecyclerView laidOutList(BookmarkActivity activity) {
        RecyclerView list = activity.findViewById(R.id.bookmark_list);
        // A RecyclerView lays out no rows until it is measured; exact 480 by 800 specs give the
        // rows room, so getChildCount counts bound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tab_title)).getText().toString();
    }

    @Test
    public void bookmarksAreAddedListedRemovedAndOpenedFromTheBottomMenu() {
        bookmark(PAGE_A);
        bookmark(PAGE_B);
        // Moving to the home page makes the later load of PAGE_B come only from opening the
        // bookmark.
        visit("file:///android_asset/HOME_PAGE.html");

        BookmarkActivity bookmarks = openBookmarks();
        RecyclerView list = laidOutList(bookmarks);
        assertEquals(2, list.getChildCount());
        assertEquals(PAGE_A, title(list, 0));
        assertEquals(PAGE_B, title(list, 1));

        // Removing row 0 drops PAGE_A; the list is laid out again so the remaining row is rebound.
        list.getChildAt(0).findViewById(R.id.tab_remove).performClick();
        list = laidOutList(bookmarks);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.tab_title).performClick();
        // The result code and intent set by the tapped row are passed back by hand, since nothing
        // else delivers them in the test.
        shadowOf(main).receiveResult(bookmarkRequest.intent, shadowOf(bookmarks).getResultCode(),
                shadowOf(bookmarks).getResultIntent());
        assertEquals(PAGE_B, shadowOf(webView).getLastLoadedUrl());
        // Once PAGE_B is reported current, the bottom menu offers to remove it, since it is still
        // bookmarked.
        main.onPageStarted(PAGE_B);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_action_remove_from_bookmarks).getVisibility());

        // Reopening the screen shows that the removal was stored and not only dropped from the
        // adapter.
        list = laidOutList(openBookmarks());
        assertEquals(1, list.getChildCount());
        assertEquals(PAGE_B, title(list, 0));
    }

    @Test
    public void aSecondQuickTapOnRemoveRemovesNothingMore() {
        bookmark(PAGE_A);
        bookmark(PAGE_B);

        BookmarkActivity bookmarks = openBookmarks();
        View remove = laidOutList(bookmarks).getChildAt(0).findViewById(R.id.tab_remove);
        remove.performClick();
        // The second click reaches the same row view before the list is rebound; PAGE_B must
        // survive it.
        remove.performClick(); // before the list is laid out again
        RecyclerView list = laidOutList(bookmarks);
        assertEquals(1, list.getChildCount());
        assertEquals(PAGE_B, title(list, 0));
    }

    @Test
    public void emptyTextShowsWhenNoBookmarkIsLeft() {
        BookmarkActivity bookmarks = openBookmarks();
        // With nothing bookmarked the empty text is visible from the start.
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.empty_view).getVisibility());

        bookmark(PAGE_A);
        bookmarks = openBookmarks();
        View emptyText = bookmarks.findViewById(R.id.empty_view);
        assertEquals(View.GONE, emptyText.getVisibility());
        laidOutList(bookmarks).getChildAt(0).findViewById(R.id.tab_remove).performClick();
        // Removing the last row shows the empty text at once, without a new layout.
        assertEquals(View.VISIBLE, emptyText.getVisibility());
    }
}
