package com.pritelor.library.feature.match.viewmodel;

import com.selbero.azimov.data.DataObject;

import java.util.List;

/**
 * Tag match
 */
public class TagMatchViewModel extends BaseMatchViewModel {

    /**
     * Constructs a new tag match
     *
     * @param dataObject              the data object involved in the match
     * @param tags            the tags for the match
     */
    public TagMatchViewModel(DataObject dataObject, List<String> tags) {
        super(dataObject);
        this.tags.addAll(tags);
    }

    /**
     * The view match type
     */
    @Override
    public MatchType getViewType() {
        return MatchType.TAG;
    }

    /**
     * The number of matches this spans when added to the gallery
     *
     * @return span
     */
    @Override
    public int getSpan() {
        return 2;
    }
}
