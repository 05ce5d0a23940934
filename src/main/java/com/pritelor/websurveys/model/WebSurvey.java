/*
 * Immutable survey record from the data source with a title, a completion flag and a URL, compared
 * by value over all three fields, with a matching hash and a readable toString.
 */
package com.pritelor.websurveys.model;

import kotlin.jvm.internal.Intrinsics;

public final class WebSurvey {
    private final String title;
    /**
     * The presenter uses this flag to split surveys into pending and completed sections.
     */
    private final boolean isComplete;
    private final String url;

    public WebSurvey(String title, boolean isComplete, String url) {
        this.title = title;
        this.isComplete = isComplete;
        this.url = url;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isComplete() {
        return this.isComplete;
    }

    public final String getUrl() {
        return this.url;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof WebSurvey) {
                WebSurvey survey = (WebSurvey)other;
                if (Intrinsics.areEqual(this.title, survey.title) && this.isComplete == survey.isComplete && Intrinsics.areEqual(this.url, survey.url)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String title = this.title;
        int titleHash = (title != null ? title.hashCode() : 0) * 31;
        boolean complete = this.isComplete;
        // true adds 1 and false adds 0; for title "a", complete, and a null url the hash is ((97 *
        // 31) + 1) * 31 = 93248.
        int withComplete = titleHash + (complete ? 1 : 0);
        int result = withComplete * 31;
        String url = this.url;
        return result + (url != null ? url.hashCode() : 0);
    }

    public String toString() {
        return "WebSurvey(title=" + this.title + ", isComplete=" + this.isComplete + ", url=" + this.url + ")";
    }
}
