/*
 * Shows a full-screen picture in front of another screen and leads on to it on a tap. onCreateView
 * builds an ImageView that crops the picture to fill the screen. onViewCreated resolves the url,
 * loads it and wires the tap to continueToTarget, which InterstitialVideoFragment also calls.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;

/**
 * The "/interstitial_image" screen that Nav puts in front of a screen opened with an
 * interstitial_fg_url: it shows that picture (an http url, or a theme key naming one) full screen;
 * a tap opens the screen it stands in front of (the navigation's redirect).
 */
public class InterstitialImageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Nav nav = getNavigation();
        if (nav == null) {
            return;
        }

        String url = nav.getInterstitialFgUrl();
        // a value that is not an http url is a theme key naming the picture
        if (url != null && !Util.isHttpUrl(url)) {
            // The theme lookup may give null; then nothing is loaded, but the tap still leads on.
            url = ThemeLookup.getString(url);
        }
        if (url != null) {
            ImageUtils.ImageLoader.load((ImageView) view, url).start();
        }

        // The listener is set even when no picture loaded, so the user can get past this screen
        // whenever a redirect exists.
        view.setOnClickListener(v -> continueToTarget(nav));
    }

    /**
     * Opens the screen the interstitial was shown for
     */
    static void continueToTarget(Nav nav) {
        if (nav.getRedirect() != null) {
            // A fresh Nav is built from the redirect and posted for dispatch; without a redirect
            // the tap does nothing.
            ActionDispatcher.post(new Nav(nav.getRedirect()));
        }
    }
}
