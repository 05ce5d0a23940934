/*
 * Adds the current region's overlay to MapFragment. Once the map is ready, it opens the region's
 * tiles url and serial. While started, it listens on EventHub for MapRefreshEvent and then shows
 * the overlay again.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;

import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.MapRegion;
import com.squareup.otto.Subscribe;

/**
 * The map of the current map region; it shows the region's overlay when the map is ready, and again when the overlay tiles
 * of the region become available on the device ({@link MapRefreshEvent}, posted by MapRegion
 * when packaged overlays are copied and by MapTileDownloader when tiles are downloaded).
 */
public class MapRegionFragment extends MapFragment {

    /**
     * The overlay tiles of a map region are ready.
     */
    public static class MapRefreshEvent {
        /** The tiles URL (overlay key) of the region. */
        public final String key;

        public MapRefreshEvent(String key) {
            this.key = key;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The current region's overlay (its tile pack) goes on the map once the map is ready.
        withMap(map -> openRegion(MapRegion.getCurrentTilesUrl(), MapRegion.getCurrentSerial()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so refresh events posted while the screen is
        // stopped are not received.
        EventHub.register(this);
    }

    @Override
    public void onStop() {
        EventHub.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMapRefresh(MapRefreshEvent event) {
        // Events for other regions are ignored, and a null key never matches.
        if (event.key != null && event.key.equals(MapRegion.getCurrentTilesUrl())) {
            showRegion(event.key, MapRegion.isCurrentOceanMap(), MapRegion.getCurrentSerial());
        }
    }
}
