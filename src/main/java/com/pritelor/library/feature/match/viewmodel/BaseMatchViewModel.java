package com.pritelor.library.feature.match.viewmodel;

import android.text.TextUtils;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.EntityType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Generalized base MatchViewModel
 */
public abstract class BaseMatchViewModel implements MatchViewModel {

    /**
     * The data object backing the model
     */
    protected DataObject dataObject = null;

    /**
     * The list of tags
     */
    protected final ArrayList<String> tags = new ArrayList<>();

    /**
     * Constructs a new base match view model
     *
     * @param dataObject the data object backing the model
     */
    public BaseMatchViewModel(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * Get the serial of the data object
     */
    @Override
    public String getSerial() {
        return "" + dataObject.getSerial();
    }

    @Override
    public String getTitle() {
        String pictureBigUrl = dataObject.getPictureBigUrl();
        if(TextUtils.isEmpty(pictureBigUrl)) {
            return dataObject.getPictureUrl();
        } else {
            return pictureBigUrl;
        }
    }

    @Override
    public DataObject getDataObject() {
        return dataObject;
    }

    @Override
    public Collection<String> getTags() {
        return tags;
    }

    /**
     * Get the type of model
     *
     * @return data object type
     */
    @Override
    public EntityType getType() {
        return EntityType.valueOf(dataObject.getTypeName().toUpperCase());
    }

    /**
     * The view match type
     */
    @Override
    public abstract MatchType getViewType();

    /**
     * The label of the viewmodel
     */
    @Override
    public String getLabel() {
        return dataObject.getName();
    }

    /**
     * Determine is this is a valid item
     */
    @Override
    public boolean isValid() {
        return MatchType.INVALID != getViewType() && dataObject != null && dataObject.hasSerial();
    }

    /**
     * Compare match view models by `getViewType` and `getSerial`
     *
     * @param o item
     * @return true if the objects represent the same row
     */
    @Override
    public boolean equals(Object o) {
        if(o == null || !getClass().equals(o.getClass())) return false;
        MatchViewModel that = (MatchViewModel)o;
        return getViewType().equals(that.getViewType()) && that.getSerial().equals(this.getSerial());
    }


    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * (result + getSerial().hashCode());
        result = result + getViewType().hashCode();
        return result;
    }
}
