package com.pritelor.library.feature.match.viewmodel;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.EntityType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A placeholder that wraps another view model and displays as an empty view, but preserves span and entity
 */
public class EmptyMatchViewModel implements MatchViewModel {

    private MatchViewModel wrapped;

    public EmptyMatchViewModel(MatchViewModel wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Get the serial of the data object
     */
    @Override
    public String getSerial() {
        return "-1";
    }

    /**
     * The title
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The data object
     */
    @Override
    public DataObject getDataObject() {
        return wrapped.getDataObject();
    }

    /**
     * The tags for this match
     *
     * @return list of tags
     */
    @Override
    public Collection<String> getTags() {
        return new ArrayList<>();
    }

    /**
     * Get the type of model
     *
     * @return data object type
     */
    @Override
    public EntityType getType() {
        return wrapped.getType();
    }

    /**
     * The view match type
     */
    @Override
    public MatchType getViewType() {
        return MatchType.EMPTY;
    }

    /**
     * The label of the viewmodel
     */
    @Override
    public String getLabel() {
        return "";
    }

    /**
     * Determine is this is a valid item
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The number of matches this spans when added to the gallery
     */
    @Override
    public int getSpan() {
        return wrapped.getSpan();
    }
}
