package com.selbero.azimov.util.loader;

import android.graphics.Bitmap;

/**
 * Told when a picture resource (banner, header image, cached picture) has been loaded.
 */
public interface ResourceLoadedListener {

    /**
     * @param key     the resource's key or URL, or null
     * @param bitmap  the picture, or null when it could not be loaded
     * @param isAsync true when the picture came later from a download rather than at once
     */
    void resourceLoaded(String key, Bitmap bitmap, boolean isAsync);
}
