/*
 * Shows a hashtag search for the session inside a WebView. onViewCreated sets up the WebView with
 * JavaScript on and a chrome client that hides the loading bar, then loads a mobile Twitter search
 * for the session's URL-encoded hashtag. It hides the WebView instead when there is no hashtag.
 * Back presses step through the WebView history before the host handles them.
 */
package com.selbero.azimov.fragments;


import com.selbero.azimov.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.interfaces.OnBackPressedListener;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SessionTwitterFragment extends Fragment implements OnBackPressedListener {
    private WebView webView;
    private String sessionId;
    private DataObject session;

    /**
     * Create the chrome client
     */
    private WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // check progress
                if (progress != 100) {
                    return;
                }

                // check end
                View root = getView();
                // A late progress callback after the view is gone does nothing.
                if (null == root) {
                    return;
                }

                // dismiss the loading bar
                root.findViewById(R.id.pb_loading).setVisibility(View.GONE);
            }
        };
    }

    /**
     * Get sesion id
     */
    private String getSessionId() {
        if (null == sessionId) {
            // Needs arguments holding details_session_id.
            sessionId = getArguments().getString("details_session_id");
        }
        return sessionId;
    }

    /**
     * Get the session
     */
    private DataObject getSession() {
        if (null == session) {
            // Parsed once and then cached for this fragment instance.
            session = SessionLiveApi.parseSession(getSessionId());
        }
        return session;
    }

    /**
     * Init the web view
     */
    private void setupWebView() {
        // set client
        webView = (WebView) getView().findViewById(R.id.web_view);
        webView.setWebChromeClient(createChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app, so back history builds up here.
        webView.setWebViewClient(new WebViewClient());

        // enable java script
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * Load tweets
     */
    private void loadTweets() {
        try {
            // url encode hashtag
            String hashTag = null;
            DataObject dataObject = getSession();
            // Only an Event carries a hashtag; any other session leaves it null.
            if (dataObject instanceof Event) {
                Event event = (Event) dataObject;
                hashTag = event.getHashtag();
            }

            // if not set, dont load page
            if (TextUtils.isEmpty(hashTag)) {
                // With no hashtag the WebView is hidden and nothing is loaded.
                webView.setVisibility(View.GONE);
                return;
            }

            // url encode
            final String hashTagEncoded = URLEncoder.encode(hashTag, "UTF-8");

            // Load tweets
            String url = "https://mobile.twitter.com/search?src=hash&q=" + hashTagEncoded;
            // For example, a hashtag of #conf is sent as %23conf in the q parameter.
            webView.loadUrl(url);
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is always supported, so this is not reached in practice; it is only logged.
            Logger.error(this, "loadUrl", uee);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instance) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_session_live_twitter, null);
    }

    @Override
    public void onViewCreated(View view, Bundle instance) {
        super.onViewCreated(view, instance);

        // setup web view
        setupWebView();

        // load tweets
        loadTweets();
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through pages opened in the WebView first; returning false leaves the press
        // to the host.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
