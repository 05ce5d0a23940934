/*
 * Picks the matches layout qualifier: plain "matches" unless advertising-page matches are enabled,
 * then "matches-tablet" in landscape and "matches-portrait" otherwise, with orientation read on
 * each call.
 */
package com.selbero.azimov.navigation;

import android.content.res.Configuration;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;

/**
 * Resolves the qualifier of the matches layout
 */
public class MatchesQualifier {

    public static String matchesQualifier() {
        String matches = "matches";
        if (AppConfig.isAdvertisingPageMatchesEnabled()) {
            matches = "matches-portrait";
            if (Controller.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                matches = "matches-tablet";
            }
        }
        return matches;
    }

}
