package com.pritelor.core.app;

import android.content.Context;

import com.pritelor.core.util.Logger;
import com.pritelor.core.util.PrefsStore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Debug flags kept in one shared PrefsStore under a fixed key, reached through a lazily built
 * singleton.
 */
@Deprecated
public class DebugSettings {

    private static final String DEBUG_MODE = "DEBUG_MODE";
    private static final String DEBUG_SHOW_HIDDEN_FEEDBACK = "DEBUG_SHOW_HIDDEN_FEEDBACK";
    private static final String DEBUG_DATETIME = "DEBUG_DATETIME";
    private static final String DEBUG_ANALYTICS_INSTANT_SYNC = "DEBUG_ANALYTICS_INSTANT_SYNC";
    private static final String DEBUG_DISABLE_SSL_PINNING = "DEBUG_DISABLE_SSL_PINNING"; 

    private static final String SHOW_COMING_SOON_PIDS = "SHOW_COMING_SOON_PIDS";

    private static DebugSettings instance;

    private final PrefsStore prefs;

    private DebugSettings(Context context) {
        this.prefs = new PrefsStore(context, getPrefsKey(), false);
    }

    /**
     * The lazy creation is unsynchronized, so concurrent first calls can each build an instance.
     */
    public static DebugSettings getInstance() {
        if (instance == null) {
            instance = new DebugSettings(Controller.getContext());
        }
        return instance;
    }

    private String getPrefsKey() {
        return "::master::";
    }

    /**
     * Set the global debug date time.
     *
     * @param value Date.
     */
    public void setDebugDatetime(Date value) {
        // Null is stored as 0, which getDebugDatetime reads back as null; this means the epoch
        // itself cannot be stored.
        prefs.putLong(DEBUG_DATETIME, value == null ? 0 : value.getTime());
    }

    /**
     * Enable or disable instant analytics sync.
     *
     * @param on True to enable immediate syncing.
     */
    public void setInstantSync(boolean on) {
        prefs.putBoolean(DEBUG_ANALYTICS_INSTANT_SYNC, on);
    }

    /**
     * Apply the testing flags carried by the navigation.
     *
     * @param nav Navigation
     * @return True if the navigation path is the testing path.
     */
    public boolean applyTestingFlags(Nav nav) {
        boolean disableCheck = false;
        // The testing path replaces the nav's prefs with only SHOW_COMING_SOON_PIDS=true, dropping
        // any prefs it carried.
        if ("/testing_show_all_pids".equals(nav.getPath())) {
            disableCheck = true;
            try {
                JSONObject json = new JSONObject();
                json.put(SHOW_COMING_SOON_PIDS, true);
                nav.setPrefs(json);
            } catch (Exception ex) {
                Logger.logError(this, Logger.getCallerMethodName(), ex);
            }
        }

        // grab the SHOW_COMING_SOON_PIDS parameter from the nav object
        JSONObject values = nav.getPrefs();
        if (values != null) {
            Iterator<String> keySet = values.keys();
            while (keySet.hasNext()) {
                String key = keySet.next();
                // Keys match case-insensitively, so a nav pref named show_coming_soon_pids also
                // applies.
                if (key.toUpperCase().equals(SHOW_COMING_SOON_PIDS)) {
                    // optBoolean gives false for a value that is not a boolean, so a malformed
                    // value turns the flag off.
                    setShowComingSoonPids(values.optBoolean(key));
                }
            }
        }

        return disableCheck;
    }

    /**
     * @param on True to disable ssl pinning.
     */
    public void setDisableSslPinning(boolean on) {
        prefs.putBoolean(DEBUG_DISABLE_SSL_PINNING, on);
    }

    /**
     * @return True if using the instant sync feature.
     */
    public boolean isInstantSync() {
        return prefs.getBoolean(DEBUG_ANALYTICS_INSTANT_SYNC, false);
    }

    /**
     * @return Debug date time.
     */
    public Date getDebugDatetime() {
        long date = prefs.getLong(DEBUG_DATETIME, 0);
        return date == 0 ? null : new Date(date);
    }

    /**
     * Enable / disable debug mode.
     *
     * @param debugEnabled True to enable debug mode.
     */
    public void setDebugMode(boolean debugEnabled) {
        prefs.putBoolean(DEBUG_MODE, debugEnabled);
    }

    /**
     * @param on Show coming soon PIDs.
     */
    public void setShowComingSoonPids(boolean on) {
        prefs.putBoolean(SHOW_COMING_SOON_PIDS, on);
    }

    /**
     * @return True if ssl pinning is disabled.
     */
    public boolean isDisableSslPinning() {
        // With no stored value, the default follows Util.isDataReady rather than false.
        return prefs.getBoolean(DEBUG_DISABLE_SSL_PINNING, Util.isDataReady());
    }

    /**
     * Enable to show hidden feedback for debugging purposes.
     *
     * @param b Enabled.
     */
    public void setShowHiddenFeedback(boolean b) {
        prefs.putBoolean(DEBUG_SHOW_HIDDEN_FEEDBACK, b);
    }

    /**
     * @return True if debug mode is on.
     */
    public boolean isDebugMode() {
        return prefs.getBoolean(DEBUG_MODE, false);
    }

    /**
     * @return True if debug mode is enabled either explicitly / or automatically.
     */
    public boolean isDebugEnabled() {
        // True when debug mode is stored as on, or whenever Util.isDataReady is true, whatever is
        // stored.
        return isDebugMode() || Util.isDataReady();
    }

    /**
     * @return True to show coming soon PIDs.
     */
    public boolean isShowComingSoonPids() {
        return prefs.getBoolean(SHOW_COMING_SOON_PIDS, false);
    }

    /**
     * @return True if allowing hidden feedback to appear.
     */
    public boolean isShowHiddenFeedback() {
        return prefs.getBoolean(DEBUG_SHOW_HIDDEN_FEEDBACK, false);
    }

}
