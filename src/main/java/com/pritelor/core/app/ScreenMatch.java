/*
 * Turns a screen definition (title, analytics label, URI parameter JSON and tabs) into the values
 * a screen uses: a display name, an analytics name and a filtered parameter map. The constructor
 * resolves the name first, because analytics resolution falls back to getName() and parameter
 * parsing logs the name. Titles go through the navigation model's template expansion, then a
 * pipe-separated fallback list where SEMANTICS_ segments are looked up in Settings. Analytics
 * labels also have their {:nav.key:} placeholders filled from the Nav before that same title
 * resolution.
 */
package com.pritelor.core.app;

import android.text.TextUtils;

import com.pritelor.core.util.Logger;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.navigation.Nav;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a screen match
 */
public class ScreenMatch {

    /**
     * Only keys listed in acceptedParams end up here, and getParams hands out this map itself.
     */
    private Map<String, String> params = new HashMap<>();
    private JSONArray tabs;

    private String name;
    private String analytics;

    /**
     * Any title segment containing this text is treated as a Settings key rather than as literal
     * text.
     */
    private static final CharSequence SEMANTICS_PREFIX = "SEMANTICS_";

    public ScreenMatch(Nav nav, String title, String analytics, boolean analyticsDisabled, String uriParams, Set<String> acceptedParams, JSONArray tabs) {
        resolveName(nav, title);

        // When analytics is disabled the analytics name is the empty string and no resolution
        // runs.
        if (analyticsDisabled)
            this.analytics = "";
        else
            resolveAnalytics(nav, analytics);

        parseParams(uriParams, acceptedParams);
        this.tabs = tabs;
    }

    /**
     * Takes every constructor argument except acceptedParams from the row; the row's path and
     * uniqueParams are not read.
     */
    public ScreenMatch(Nav nav, Set<String> acceptedParams, ScreenRow row) {
        this(nav, row.getTitle(), row.getAnalytics(), row.isAnalyticsDisabled(),
                row.getUriParams(), acceptedParams, row.getTabs());
    }

    /**
     * Internal name setter
     *
     * @param nav navigation
     * @param rawName title
     */
    private void resolveName(Nav nav, String rawName) {
        String resolved = resolveTitle(nav, rawName);
        // A null title becomes "", so getName does not return null.
        name = resolved == null ? "" : resolved;
    }

    /**
     * Parses params for this object
     *
     * @param strParams params to parse
     */
    private void parseParams(String strParams, Set<String> acceptedParams) {
        // Null or empty input leaves the map empty. A JSONException, from malformed JSON or a
        // value getString cannot read, is logged and stops parsing; keys copied before it stay in
        // the map.
        if (!TextUtils.isEmpty(strParams)) {
            try {
                JSONObject params = new JSONObject(strParams);
                Iterator<String> it = params.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    if (acceptedParams.contains(key)) {
                        this.params.put(key, params.getString(key));
                    }
                }
            } catch (JSONException e) {
                Logger.logDebug("Screen", this.name + ": " + e.getMessage());
            }
        }
    }

    /**
     * Resolves a title text
     *
     * @param nav nav to use
     * @param rawName name
     * @return resolved name
     */
    private String resolveTitle(Nav nav, String rawName) {
        // Null and empty titles are returned unchanged; resolveName then turns null into "".
        if (TextUtils.isEmpty(rawName))
            return rawName;

        DataObject model = nav.resolveModel();
        // Without a model the raw text is used unexpanded.
        if (model != null)
            rawName = model.expandTemplate(Controller.getContext(), rawName, null, false);

        // Use the first segment that resolves to a non-empty value
        String[] segments = rawName.split("\\|");
        // Example: "SEMANTICS_A|Home" becomes "Home" when Settings has no value for SEMANTICS_A. A
        // segment without the prefix is taken as is even when empty, so "|Home" yields "".
        for (String segment : segments) {
            if (segment.contains(SEMANTICS_PREFIX)) {
                segment = Settings.getString(segment);
                if (TextUtils.isEmpty(segment))
                    continue;
            }

            rawName = segment;
            break;
        }

        // Unresolved semantics keys give an empty title
        if (rawName.contains(SEMANTICS_PREFIX))
            rawName = "";

        return rawName;
    }

    private void resolveAnalytics(Nav nav, String rawAnalytics) {
        // Fallback order is the given label, then the already resolved screen name, then the Nav's
        // title text.
        if (TextUtils.isEmpty(rawAnalytics))
            rawAnalytics = getName();

        if (TextUtils.isEmpty(rawAnalytics))
            rawAnalytics = nav.getTitleText();

        if (!TextUtils.isEmpty(rawAnalytics)) {
            // Each "{:nav.key:}" placeholder is replaced with nav.getParam("key"); the pattern is
            // reluctant, so two placeholders on one line match separately.
            Pattern pattern = Pattern.compile("\\{:nav\\.(.+?):\\}"); // Example: {:nav.title:}
            Matcher matcher = pattern.matcher(rawAnalytics);

            while (matcher.find()) {
                // group() is the whole placeholder, e.g. "{:nav.title:}"; stripping the markers
                // leaves "title" as the parameter key.
                String key = matcher.group();
                String value = nav.getParam(key.replace("{:nav.", "").replace(":}", ""));
                rawAnalytics = rawAnalytics.replace(key, value);
            }

            // Placeholders are filled before title resolution, so a parameter value can itself be
            // a pipe list or a SEMANTICS_ key.
            rawAnalytics = resolveTitle(nav, rawAnalytics);

            if (TextUtils.isEmpty(rawAnalytics))
                rawAnalytics = nav.getTitleText();
        }

        // A null result from the Nav fallback is stored as "", so getAnalytics does not return
        // null.
        analytics = rawAnalytics == null ? "" : rawAnalytics;
    }

    public String getName() {
        return name;
    }

    public String getAnalytics() {
        return analytics;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public JSONArray getTabs() {
        return tabs;
    }
}
