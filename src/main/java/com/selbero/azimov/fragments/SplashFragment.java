package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * Section that can be added to regular activity to show splash screen.
 * Implement SplashListener.
 */
public class SplashFragment extends AbstractScreenFragment {

    /**
     * Listener to notify when the splash screen is done
     */
    @Deprecated
    public interface SplashListener {

        public void onSplashFinished();

    }

    private SplashListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onAttach(Context activity) {
        // The splash finishes as soon as the fragment attaches. An activity that implements
        // SplashListener takes precedence, and the field listener is only used otherwise.
        super.onAttach(activity);

        // using activity as listener
        if (activity instanceof SplashListener) {
            ((SplashListener) activity).onSplashFinished();
            return;
        }

        // have a listener, call
        if (listener != null) {
            listener.onSplashFinished();
        }
    }


}
