/*
 * Minimal contract for every survey item: a non-null id and a non-null title.
 */
package com.pritelor.library.feature.surveys.model2;

import org.jetbrains.annotations.NotNull;

public interface SurveyItem {
    @NotNull
    String getId();

    @NotNull
    String getTitle();
}
