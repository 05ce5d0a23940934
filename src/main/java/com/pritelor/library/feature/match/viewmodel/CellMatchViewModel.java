package com.pritelor.library.feature.match.viewmodel;

import com.selbero.azimov.data.DataObject;

/**
 * View model for a cell match
 */
public class CellMatchViewModel extends BaseMatchViewModel {
    private final String phrase;

    /**
     * Contrusts a new cell match view model
     * @param dataObject  the data object to view
     * @param phrase the phrase
     */
    public CellMatchViewModel(DataObject dataObject, String phrase) {
        super(dataObject);
        this.phrase = phrase;
    }

    /**
     * The view match type
     */
    @Override
    public MatchType getViewType() {
        return MatchType.CELL;
    }

    /**
     * The number of matches this spans when added to the gallery
     */
    @Override
    public int getSpan() {
        return 2;
    }

    /**
     * Get the phrase
     *
     * @return the phrase
     */
    public final String getPhrase() {
        return this.phrase;
    }

}
