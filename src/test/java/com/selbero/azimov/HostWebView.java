/*
 * Robolectric shadow of WebView that changes only restoreState, so a first show that restores a
 * null state goes on instead of failing.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host correction (robolectric.properties): the platform's WebView.restoreState(null) answers null
 * (nothing restored), where Robolectric's shadow throws; the app calls it with the null state of a
 * first show.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        // Any non-null Bundle still goes to ShadowWebView unchanged.
        return inState == null ? null : super.restoreState(inState);
    }
}
