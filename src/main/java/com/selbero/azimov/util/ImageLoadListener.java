package com.selbero.azimov.util;

import java.io.File;

/**
 * Told when a cached file (picture, document) is ready.
 */
public interface ImageLoadListener {

    /**
     * @param key                 the key the file was asked for with
     * @param file                the local file, or null when it could not be had
     * @param extra               the URL or title the file was asked for with
     * @param mustClearLocalCache true when the file came from the cache rather than a download
     */
    void resourceLoaded(String key, File file, String extra, boolean mustClearLocalCache);
}
