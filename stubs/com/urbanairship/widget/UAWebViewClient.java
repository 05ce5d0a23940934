/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.widget;

import android.webkit.WebViewClient;

/**
 * The web view client of {@link UAWebView}.
 */
public class UAWebViewClient extends WebViewClient {
}
