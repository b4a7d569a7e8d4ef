/*
 * Holds one bookmark's URL, title and thumbnail, and encodes the thumbnail to PNG bytes once at
 * construction, so the byte form can be stored without encoding it again.
 */
package com.garnevan.azbrowser.bookmark;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Bookmark {
    private String url;
    private String title;
    private Bitmap thumbnail;
    /**
     * PNG bytes of the thumbnail, or null when no thumbnail was given.
     */
    private byte[] thumbnailBytes;

    public Bookmark(String url, String title, Bitmap thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
        thumbnailBytes = getBytesFromBitmap(thumbnail);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public byte[] getThumbnailInByte() {
        return thumbnailBytes;
    }

    /**
     * Compresses into an in-memory stream. A null bitmap makes compress throw
     * NullPointerException, which is caught, so the result is null.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        byte[] res = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
            res = stream.toByteArray();
        } catch (NullPointerException e) {
            return res;
        }
        return res;
    }
}
