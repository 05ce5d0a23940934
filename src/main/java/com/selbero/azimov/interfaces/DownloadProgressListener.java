/*
 * Receives percentage updates and error text while the event database download runs.
 */
package com.selbero.azimov.interfaces;

/**
 * Follows the progress of the event database download.
 */
public interface DownloadProgressListener {
    /** @param percent 0..100 */
    void onProgress(int percent);

    void onError(String error);
}
