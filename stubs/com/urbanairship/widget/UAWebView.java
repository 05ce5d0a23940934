/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.widget;

import android.content.Context;
import android.webkit.WebView;

import com.urbanairship.richpush.RichPushMessage;

/**
 * A web view that shows message center messages.
 */
public class UAWebView extends WebView {

    public UAWebView(Context context) {
        super(context);
    }

    public void loadRichPushMessage(RichPushMessage message) {
        if (message != null && message.getMessageUrl() != null) {
            loadUrl(message.getMessageUrl());
        }
    }
}
