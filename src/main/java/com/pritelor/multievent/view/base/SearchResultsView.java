/*
 * Contract a search screen fulfils for its presenter. It covers replacing or appending results,
 * switching between content, loading, empty and error states, and handing back its host Activity
 * so a chosen result can be returned.
 */
package com.pritelor.multievent.view.base;

import android.app.Activity;

import com.pritelor.core.view.list.SectionItemsSource;
import com.pritelor.multievent.view.ListItem;

import java.util.List;

/**
 * The screen that shows search results.
 */
public interface SearchResultsView {

    /** Replaces the results. */
    void showResults(List<ListItem> newItems);

    /** Adds results after the shown ones. */
    void appendResults(List<ListItem> nextResults);

    void onResultsUpdated(SectionItemsSource<List<ListItem>> sectionItemsSource);

    void showContent();

    /** Shows the empty state when there are no results. */
    void checkEmpty();

    void showLoading();

    void showError(Throwable error);

    /**
     * BaseSearchPresenter sets the result on this activity and finishes it when an event is
     * tapped.
     */
    Activity getHostActivity();
}
