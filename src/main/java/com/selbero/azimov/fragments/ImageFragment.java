/*
 * Shows one picture at full size. onCreateView builds a bare ImageView that fits the whole picture
 * inside the screen and keeps its proportions. onViewCreated then loads the navigation's target
 * url into that view.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ImageUtils;

/**
 * The "/view_image" screen: shows the picture at the navigation's target url on its own, fitted
 * into the screen.
 */
public class ImageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Nav nav = getNavigation();
        if (nav != null && nav.getTargetUrl() != null) {
            // The cast holds because onCreateView always returns an ImageView. With no navigation
            // or no target url, the view stays empty.
            ImageUtils.ImageLoader.load((ImageView) view, nav.getTargetUrl()).start();
        }
    }
}
