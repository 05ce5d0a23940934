/*
 * Declares what a download controller needs from its screen: a fragment manager, a URL prompt, a
 * progress display, and a notice when the controller stopped or the login session expired.
 */
package com.selbero.azimov.interfaces;

import androidx.fragment.app.FragmentManager;

/**
 * The screen that shows the event database download.
 */
public interface DownloadScreen {
    FragmentManager getFragmentManager();

    /** Asks the user for the URL of the database, prefilled with the last one. */
    void showUrlPrompt(String lastUrl);

    void updateDownloadProgress(int percent);

    /** The listener that shows the progress on the screen. */
    DownloadProgressListener getDownloadListener();

    void onDownloadControllerStopped();

    /** The download needs a new login. */
    void onSessionExpired();
}
