package com.selbero.azimov.navigation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.selbero.azimov.R;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.filter.Divider;
import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.util.Util;

/**
 * Controls the display of the download progress of the app
 *
 */
public class ProgressController implements ProgressListener {

    /**
     * Progress updates are always applied on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ProgressBar progressBar;
    private ActionBar actionBar;

    /**
     * C'tor
     *
     */
    public ProgressController(ActionBar supportActionBar) {
        actionBar = supportActionBar;
        progressBar = (ProgressBar) actionBar.getCustomView()
                .findViewById(R.id.circular_progress);

        // hide the action bar
        this.actionBar.setDisplayShowHomeEnabled(false);
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.ProgressListener#
     * onError(java.lang.String)
     */
    @Override
    public void onError(final String message) {
        // Errors swap the progress bar for a logo; tapping it shows the progress again and posts a
        // Divider to the bus.
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // remove the progress bar
                progressBar.setVisibility(View.GONE);

                // find the logo
                ImageView logo = (ImageView) actionBar.getCustomView()
                        .findViewById(R.id.action_bar_icon);

                // Without a logo view the progress bar stays hidden with no way to retry.
                if (logo == null) {
                    return;
                }

                // show the logo that, when clicked, brings back the progress
                // bar
                logo.setVisibility(View.VISIBLE);
                logo.setOnClickListener(new View.OnClickListener() {
                    /*
                     * (non-Javadoc)
                     * @see
                     * android.view.View.OnClickListener#onClick(android
                     * .view .View)
                     */
                    @Override
                    public void onClick(View v) {
                        // remove the logo
                        v.setVisibility(View.GONE);
                        // add the progress bar
                        progressBar.setVisibility(View.VISIBLE);
                        // post the request to the bus
                        EventHub.BusProvider.post(new Divider());
                    }

                });
            }
        });

    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.ProgressListener
     * #onProgressChanged(int)
     */
    @Override
    public void onProgressChanged(final int progress) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Set the download progress
                progressBar.setProgress(progress);

                // At 100 or more the action bar is shown again; later updates repeat this
                // harmlessly.
                if (progress >= 100) {
                    actionBar.setDisplayShowCustomEnabled(false);

                    // show the action bar
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        });
    }

    /**
     * A download's progress in bytes, shown as a percentage.
     */
    @Override
    public void onProgressChange(long current, long total) {
        onProgressChanged(total > 0 ? (int) (current * 100 / total) : 0);
    }
}
