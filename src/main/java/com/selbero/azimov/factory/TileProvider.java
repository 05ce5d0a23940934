package com.selbero.azimov.factory;

import com.selbero.azimov.model.GridItem;

import java.util.List;

/**
 * Interface for providing tiles
 */
public interface TileProvider {

    /**
     * Return a list of grid item tiles to show
     * @return list of tiles to display, cannot be null
     */
    List<GridItem> getTiles();

}
