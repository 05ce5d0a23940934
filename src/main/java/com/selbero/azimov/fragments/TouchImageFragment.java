/*
 * Shows a single image, whose URL comes from the current navigation, in a zoomable TouchImageView.
 * onCreateView builds the view in code, and onViewCreated then hands it and the URL to
 * ImageLoader.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ortiz.touch.TouchImageView;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

/**
 * Shows a particular image
 */
public class TouchImageFragment extends BaseFragment {
    private TouchImageView imageView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is built from the container's context, so this relies on a non-null container.
        imageView = new TouchImageView(container.getContext());
        return imageView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The URL
        final String url = getNavigation().getImageUrl();
        ImageLoader.load(imageView, url).start();
    }
}
