/*
 * Plays a full-screen video in front of another screen and then leads on to it. onCreateView keeps
 * the VideoView in a field, and onViewCreated resolves the url. It then wires completion, error
 * and tap to finish, which stops playback and hands over to
 * InterstitialImageFragment.continueToTarget. The done flag is shared by those three paths and
 * makes the target open at most once per fragment instance.
 */
package com.selbero.azimov.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Util;

/**
 * The "/interstitial_video" screen that Nav puts in front of a screen opened with an
 * interstitial_fg_url ending in ".mp4": it plays that video (an http url, or a theme key naming
 * one) and then opens the screen it stands in front of; a tap skips the rest of the video.
 */
public class InterstitialVideoFragment extends BaseFragment {

    private VideoView videoView;
    /**
     * Becomes true in the first finish call and is never reset.
     */
    private boolean done;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new VideoView(inflater.getContext());
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return videoView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Nav nav = getNavigation();
        if (nav == null) {
            return;
        }

        String url = nav.getInterstitialFgUrl();
        // a value that is not an http url is a theme key naming the video
        if (url != null && !Util.isHttpUrl(url)) {
            url = ThemeLookup.getString(url);
        }

        videoView.setOnCompletionListener(player -> finish(nav));
        videoView.setOnErrorListener((player, what, extra) -> {
            finish(nav);
            // Returning true tells the VideoView the error is handled, so it shows no error dialog
            // of its own.
            return true;
        });
        videoView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                finish(nav);
            }
            // Every touch event is consumed, and only the lifting of the finger skips, so one tap
            // makes one finish call.
            return true;
        });

        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else {
            // With no url (none given, or a theme key with no value), the video is skipped and the
            // target opens at once.
            finish(nav);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    private void finish(Nav nav) {
        // the target opens once, whether the video ended, failed or was skipped
        if (done) {
            return;
        }
        done = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        InterstitialImageFragment.continueToTarget(nav);
    }
}
