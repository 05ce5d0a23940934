package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.selbero.azimov.util.Logger;

/**
 * A web view that goes back in its history on back press and logs instead
 * of crashing when a NullPointerException is thrown on a window focus change.
 */
public class AzimovWebView extends WebView {

    // Flag to define whether we should trigger going back
    public boolean goBackEnabled = true;

    public AzimovWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AzimovWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when there is history and goBackEnabled is set; otherwise
        // it falls through to the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && super.canGoBack()) {
            if (goBackEnabled) {
                super.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            // A NullPointerException thrown here is logged and swallowed, so a focus change never
            // ends the activity.
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            Logger.error(this, "onWindowFocusChanged", e);
        }
    }
}
