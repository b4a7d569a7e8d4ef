/*
 * MediaItem that also carries a stream quality, read by Gson under the key quality, and folds it
 * into its title.
 */
package com.garnevan.azbrowser.player.videoextractor;

import com.google.gson.annotations.SerializedName;
import com.garnevan.azbrowser.player.MediaItem;

public class VimeoItem extends MediaItem {
    @SerializedName("quality")
    private String quality;

    VimeoItem() {
    }

    String getQuality() {
        return quality;
    }

    void setQuality(String quality) {
        this.quality = quality;
    }

    @Override
    public void setTitle(String title) {
        // Example: title Clip with quality 720p gives Clip | 720p.
        mTitle = title + " | " + quality;
    }
}
