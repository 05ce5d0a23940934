package com.selbero.azimov.listeners;

/**
 * Follows the progress of a long transfer (a download, an unzip ...).
 */
public interface ProgressListener {
    /**
     * @param current the amount done so far
     * @param total   the whole amount, or a value &lt;= 0 when unknown
     */
    void onProgressChange(long current, long total);

    /** The progress as a percentage (0..100), for listeners that show one. */
    default void onProgressChanged(int percent) {
    }

    /** The transfer failed. */
    default void onError(String message) {
    }
}
