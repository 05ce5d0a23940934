/*
 * Immutable container holding one FootFallRecord, exposed through the public final favorites field
 * and set only by the constructor.
 */
package com.selbero.azimov.filter;

import com.selbero.azimov.favorites.FootFallRecord;

/**
 * Favorites container
 */
public class FavoriteHolder {
    
    public final FootFallRecord favorites;

    public FavoriteHolder(FootFallRecord favorites) {
        this.favorites = favorites;
    }
   
}
