package com.selbero.azimov.thumbnails;

import android.content.Context;

/**
 * A source of gallery thumbnails (e.g. the Instagram gallery): loads them for a listener and opens
 * the item behind a tapped thumbnail.
 */
public interface ThumbnailLoader {

    /** Loads the thumbnails; each one is handed to the listener as it is ready. */
    void loadThumbnail(ThumbnailListener listener);

    /** The thumbnail at the given position was tapped. */
    void onItemClicked(int position, Context context);
}
