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
 * first show. The platform's postUrl loads the url with the posted body, where the shadow loads
 * nothing: here the url becomes the loaded url and the body is kept.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    private byte[] postData;

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.postData = postData;
        loadUrl(url);
    }

    /** The body of the last postUrl, null if none. */
    public byte[] getPostData() {
        return postData;
    }
}
