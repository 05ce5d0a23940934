/*
 * Shows the localized game rules as HTML in a WebView, below a header fragment. onViewCreated adds
 * the header and runs loadRulesHtml on the default thread pool. That method rewrites links and
 * writes the HTML to a cache file off the main thread, then loads the file's URI into the WebView
 * back on the main thread.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.ByteArrayInputStream;

public class GameRulesFragment extends AbstractScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_rules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load header
        final GameHeaderFragment headerFragment = new GameHeaderFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.game_header, headerFragment)
                .commit();

        // Load HTML in background
        ThreadPools.getDefault().execute(() -> loadRulesHtml(view));
    }

    /**
     * Load the HTML for the game rules
     *
     * @param view the view
     */
    private void loadRulesHtml(final View view) {
        // Read html
        final String rules = LocalizedStrings.getGameRules();
        // Without rules text nothing is written or loaded, so the WebView stays blank.
        if (rules == null) { return; }

        // Create output file
        final File file = new File(StorageManager.getCacheDir(Controller.getContext()), "game_rules.html");

        // Replace all urls with the app url scheme
        final String html = rules.replaceAll("\"\\/\\/\\/", "\"" + Controller.getContext().getString(R.string.app_url_scheme) + ":///");

        // Write file
        try {
            // Before this write, the regex replaced each double quote followed by three slashes,
            // so href="///rules" becomes href="<app scheme>:///rules". getBytes can throw
            // UnsupportedEncodingException, which is an IOException, so encoding and write
            // failures both end in the catch below.
            FileUtils.writeStream(new ByteArrayInputStream(html.getBytes("UTF-8")), file);

            // Load file
            Util.runOnMainThread(new Runnable() {
                // A WebView may only be touched on the main thread, so loading the written file is
                // posted there.
                @Override
                public void run() {
                    ((WebView) view.findViewById(R.id.game_rules)).loadUrl(file.toURI().toString());
                }
            });
        } catch (IOException e) {
            // A failed write is only logged, and the WebView is left without content.
            Logger.error("GameLeaderRules_F", "HTML", e);
        }
    }
}
