package com.pritelor.library.feature.match.viewmodel;

import android.graphics.Color;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.TopFilter;

public class TileMatchViewModel extends BaseMatchViewModel {

    private int weight;
    private String text = "";

    /**
     * Constructs a new tile match view model
     *
     * @param dataObject the data object involved in the match
     * @param text the tile text
     */
    public TileMatchViewModel(DataObject dataObject, String text) {
        super(dataObject);
        this.text = text;
        this.weight = com.selbero.azimov.data.ThemeLookup.getIntWithDefault("matches_tile_weight", 1);
    }

    /**
     * The view match type
     */
    @Override
    public MatchType getViewType() {
        return MatchType.TILE;
    }

    /**
     * Gets how many items this view should take up. Default is 1
     */
    @Override
    public int getSpan() {
        return weight;
    }

    public String getText() {
        return text;
    }

    public int getTileColor() {
        int color = Color.TRANSPARENT;
        if(dataObject instanceof Event) {
            int colorFilter = ((Event) dataObject).getSortOrderColumn();
            TopFilter topFilter = new TopFilter(colorFilter);
            // Use the top filter's color when it has one
            int filterColor = topFilter.getColor();
            if(filterColor != -1) {
                color = filterColor;
            }
        }
        return color;
    }
}
