/*
 * Ordered list of media items that also tracks which one is current for playback. The current item
 * and index move together through setCurrentItem, setCurrentIndex, next and previous, and removal
 * goes through removeAt so the index is recomputed after the list shifts. An index of -1 means no
 * listed item is current.
 */
package com.garnevan.azbrowser.player;

import java.util.ArrayList;

class MediaPlaylist extends ArrayList<MediaItem> {
    private MediaItem currentItem;
    private int currentIndex;

    /**
     * Starts with an empty placeholder item and index -1, so hasNext and hasPrevious both report
     * false until a position is set.
     */
    MediaPlaylist() {
        currentItem = new MediaItem();
        currentIndex = -1;
    }

    @Override
    public MediaItem remove(int index) {
        // Sending the inherited remove here keeps the current index in step, but callers get null
        // instead of the removed element.
        return removeAt(index);
    }

    /**
     * Matches by URL; if no listed item matches, the item is still stored while the previous index
     * is kept.
     */
    void setCurrentItem(MediaItem item) {
        currentItem = item;
        for (int i = 0; i < size(); i++) {
            if (get(i).equals(currentItem)) {
                currentIndex = i;
                break;
            }
        }
    }

    /**
     * An out-of-range index only logs a stack trace and leaves both fields as they were.
     */
    void setCurrentIndex(int index) {
        try {
            currentItem = get(index);
            currentIndex = index;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    MediaItem getCurrentItem() {
        return currentItem;
    }

    Boolean hasNext() {
        return currentIndex != -1 && currentIndex < size() - 1;
    }

    Boolean hasPrevious() {
        return currentIndex > 0;
    }

    /**
     * The index moves only once get has succeeded, so past the end it stays where it was.
     */
    MediaItem next() {
        MediaItem item;
        try {
            currentItem = get(currentIndex + 1);
            currentIndex++;
            item = currentItem;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Same as next(): the index moves back only once get has succeeded.
     */
    MediaItem previous() {
        MediaItem item;
        try {
            currentItem = get(currentIndex - 1);
            currentIndex--;
            item = currentItem;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    Boolean containsItem(MediaItem item) {
        for (MediaItem mediaItem : this) {
            if (item.equals(mediaItem)) {
                return true;
            }
        }
        return false;
    }

    // Moves the current item to a neighbour when the current one is removed; always returns null
    public MediaItem removeAt(int index) {
        // Example: list A, B, C with C current at 2; removing 2 picks B, and indexOf then gives 1.
        // With a single item, get(-1) fails and is logged, so the removed item stays current and
        // the index becomes -1.
        if (currentIndex == index) {
            try {
                if (currentIndex == size() - 1) {
                    currentItem = get(index - 1);
                } else {
                    currentItem = get(index + 1);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        super.remove(index);
        // indexOf uses equals(Object), which MediaItem does not override, so this finds the item
        // by reference rather than by URL.
        currentIndex = indexOf(currentItem);
        return null;
    }
}
