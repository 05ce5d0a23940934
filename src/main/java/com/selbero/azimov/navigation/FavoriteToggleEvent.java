/*
 * Describes a favourite toggle as a tracked event named favorite_toggle.v1, whose properties are
 * read from the data object each time getProperties is called.
 */
package com.selbero.azimov.navigation;

import com.pritelor.tracking.events.TrackedEvent;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.ModelNamesKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FavoriteToggleEvent implements TrackedEvent {

    private final boolean favorited;
    private final DataObject dataObject;

    public FavoriteToggleEvent(DataObject dataObject, boolean favorited) {
        this.dataObject = dataObject;
        this.favorited = favorited;
    }

    @Override
    public String getEventName() {
        return "favorite_toggle.v1";
    }

    @Override
    public Map<String, Object> getProperties() {
        // A LinkedHashMap keeps the keys in insertion order; value is 1 when favorited and 0
        // otherwise.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("favoriteType", "favorite");
        map.put("objectType", ModelNamesKt.typeName(this.dataObject));
        map.put("objectSubType", this.dataObject.getDetailsDisplayType());
        map.put("objectId", this.dataObject.getSerialValue());
        map.put("title", this.dataObject.getName());
        map.put("value", favorited ? 1 : 0);
        return map;
    }

}
