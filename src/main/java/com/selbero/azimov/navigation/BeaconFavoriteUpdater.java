/*
 * Handles a beacon reference by resolving its data object. When one exists and isSelectable is
 * false, it is prepared with the app context, and an automatic-favourite analytics event carrying
 * its name is tracked.
 */
package com.selbero.azimov.navigation;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DataObject;

/**
 * The beacon updater.
 *
 *
 */
public class BeaconFavoriteUpdater {

    /**
     * Handle a beacon reference
     */
    public void handleBeacon(final Nav beaconReference) {
        final DataObject object = beaconReference.resolveModel();
        if (object != null && !object.isSelectable()) {

            object.onPrepare(Controller.getContext());

            // track the automatic favourite
            ProductBase.getInstance().getAnalytics().track(
                    new AnalyticsEvent("Beacons",
                            "Set Favourite Automatically", object.getName()));
        }
    }
}
