/*
 * Plain holder for one playable media entry: URL, MIME type, title, thumbnail bitmap and size,
 * each set and read through accessors. Items compare by URL only, and subclasses write mTitle
 * directly to shape the title.
 */
package com.garnevan.azbrowser.player;

import android.graphics.Bitmap;

public class MediaItem {

    private String url;
    private String mimeType;
    private Bitmap thumbnailBitmap;
    private int size;
    protected String mTitle;

    public MediaItem() {
    }

    /**
     * Only this constructor gives a default title; the no-argument one leaves it null.
     */
    public MediaItem(String url) {
        this.url = url;
        mTitle = "video_playback";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getSize() {
        return size;
    }

    /**
     * Compares URLs only, so this item's URL must be non-null, and the call resolves to this
     * method only when the argument's static type is MediaItem.
     */
    public boolean equals(MediaItem compareMediaItem) {
        return getUrl().equals(compareMediaItem.getUrl());
    }

}
