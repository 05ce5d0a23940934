/*
 * Immutable holder for one screen definition row, with value-style equals, hashCode and toString
 * over all seven fields. ScreenMatch reads its title, analytics label, disabled flag, URI
 * parameters and tabs; the path and uniqueParams are carried along and take part in equality.
 * Nothing validates the fields, so any of the references may be null.
 */
package com.pritelor.core.app;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScreenRow {
    private final String path;
    private final String title;
    private final String analytics;
    private final JSONObject uniqueParams;
    private final boolean analyticsDisabled;
    private final String uriParams;
    private final JSONArray tabs;

    public ScreenRow(String path, String title, String analytics, JSONObject uniqueParams, boolean analyticsDisabled, String uriParams, JSONArray tabs) {
        this.path = path;
        this.title = title;
        this.analytics = analytics;
        this.uniqueParams = uniqueParams;
        this.analyticsDisabled = analyticsDisabled;
        this.uriParams = uriParams;
        this.tabs = tabs;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getAnalytics() {
        return this.analytics;
    }

    public final JSONObject getUniqueParams() {
        return this.uniqueParams;
    }

    public final boolean isAnalyticsDisabled() {
        return this.analyticsDisabled;
    }

    /**
     * Rows are equal when each of the seven fields matches; Intrinsics.areEqual treats two nulls
     * as equal and otherwise calls equals on the first value, so uniqueParams and tabs use the
     * JSON classes' own equals.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ScreenRow) {
                ScreenRow otherScreenRow = (ScreenRow) other;
                if (!Intrinsics.areEqual(this.path, otherScreenRow.path) || !Intrinsics.areEqual(this.title, otherScreenRow.title) || !Intrinsics.areEqual(this.analytics, otherScreenRow.analytics) || !Intrinsics.areEqual(this.uniqueParams, otherScreenRow.uniqueParams) || this.analyticsDisabled != otherScreenRow.analyticsDisabled || !Intrinsics.areEqual(this.uriParams, otherScreenRow.uriParams) || !Intrinsics.areEqual(this.tabs, otherScreenRow.tabs)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final String getUriParams() {
        return this.uriParams;
    }

    public final JSONArray getTabs() {
        return this.tabs;
    }

    public int hashCode() {
        boolean disabled = true;
        // Folds the fields in declaration order as h = 31 * h + fieldHash, using 0 for a null
        // field, which keeps it consistent with equals.
        int hashCode = ((((this.path != null ? this.path.hashCode() : 0) * 31) + (this.title != null ? this.title.hashCode() : 0)) * 31) + (this.analytics != null ? this.analytics.hashCode() : 0);
        JSONObject params = this.uniqueParams;
        int hashCode2 = ((hashCode * 31) + (params != null ? params.hashCode() : 0)) * 31;
        // The flag contributes 1 when true and 0 when false; the local starts true and is cleared
        // here.
        if (!this.analyticsDisabled) {
            disabled = false;
        }
        // Example: all fields null and analyticsDisabled true gives ((0 + 1) * 31 + 0) * 31 + 0 =
        // 961; with the flag false the same row hashes to 0.
        int hashCode3 = ((((hashCode2 + (disabled ? 1 : 0))) * 31) + (this.uriParams != null ? this.uriParams.hashCode() : 0)) * 31;
        JSONArray tabsArray = this.tabs;
        return hashCode3 + (tabsArray != null ? tabsArray.hashCode() : 0);
    }

    public String toString() {
        return "ScreenItem(path=" + this.path + ", title=" + this.title + ", analytics=" + this.analytics + ", uniqueParams=" + this.uniqueParams + ", analyticsDisabled=" + this.analyticsDisabled + ", uriParams=" + this.uriParams + ", tabs=" + this.tabs + ")";
    }
}
