package com.selbero.azimov.interfaces;

import com.selbero.azimov.util.feedback.SnackbarBuilder;

/**
 * The controller of the event database download, as the screen that shows it drives it: it follows
 * the screen's lifecycle, hears the progress and the user's answers to its prompts.
 */
public interface DownloadCallbacks extends LifecycleListener, DownloadProgressListener, SnackbarBuilder.Callback {
    /** Switches to a database that finished downloading, if there is one. */
    void activateDownloadedDatabase();

    /** The user entered the URL to download the database from. */
    void onUrlSubmitted(String url);
}
