/*
 * Source of the surveys backend base URL and the background sync switch.
 */
package com.pritelor.library.feature.surveys;

public interface SurveysConfig {
    String getBaseUrl();

    boolean isSyncEnabled();
}
