package com.selbero.azimov.thumbnails;

/**
 * Shows the thumbnails a ThumbnailLoader delivers.
 */
public interface ThumbnailListener {

    /** Shows the thumbnail at the given url in the given position. */
    void showThumbnail(String url, int position);
}
