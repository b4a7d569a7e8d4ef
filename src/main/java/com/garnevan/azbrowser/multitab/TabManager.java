/*
 * Holds the browser's open tabs as one ordered list of CustomWebView objects, plus the index of
 * the tab being shown. The activity and adapter both receive this shared instance by injection and
 * read or change the same list and index. Adding a tab also makes it current, while removing one
 * leaves the index unchanged, so callers adjust the index themselves before removing.
 */
package com.garnevan.azbrowser.multitab;

import android.content.Context;

import com.garnevan.azbrowser.browser.CustomWebView;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TabManager {

    /**
     * List order is tab order, and every position used by the adapter and getItem indexes into it.
     */
    private ArrayList<CustomWebView> tabList;
    /**
     * Not range-checked: setCurrentPosition can store -1 or a value past the end.
     */
    private int currentPosition;

    @Inject
    public TabManager() {
        tabList = new ArrayList<>();
    }

    public ArrayList<CustomWebView> getTabList() {
        return tabList;
    }

    public void addTab(CustomWebView toAddWebView) {
        // Set before the add, so the value is the new tab's index: with 3 tabs it becomes 3.
        currentPosition = getItemsCount();
        tabList.add(toAddWebView);
    }

    public void removeTab(CustomWebView toRemoveWebView) {
        if (tabList.contains(toRemoveWebView)) {
            // The index is left as it is; TabManagerAdapter moves it back before calling this.
            tabList.remove(toRemoveWebView);
        }
    }

    public void clearTabList() {
        tabList.clear();
    }

    public int getItemsCount() {
        return tabList.size();
    }

    public boolean contains(CustomWebView webView) {
        return tabList.contains(webView);
    }

    /**
     * A bad position falls back to the first tab, but on an empty list get(0) throws
     * IndexOutOfBoundsException as well.
     */
    public CustomWebView getItem(int position) {
        CustomWebView item;
        try {
            item = tabList.get(position);
        } catch (IndexOutOfBoundsException e) {
            item = tabList.get(0);
        }
        return item;
    }

    public void setCurrentPosition(int currentWebViewPosition) {
        currentPosition = currentWebViewPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public CustomWebView getCurrentWebView() {
        return getItem(currentPosition);
    }

    /**
     * Points every open tab at the given context, one tab at a time.
     */
    public void changeTabsContext(Context context) {
        for (CustomWebView webView : tabList) {
            webView.setContext(context);
        }
    }
}
