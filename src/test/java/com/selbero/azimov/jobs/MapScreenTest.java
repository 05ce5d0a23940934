/*
 * Opens /map and reads the GoogleMap that AppDriver finds on the shown screen. Its markers must
 * include the region's venue. After the tile pack arrives, exactly one tile overlay must be
 * present, and its provider must point at local files.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The /map screen: the current map region's venues become markers and its tile pack an overlay (the region map: MultiEventHostFragment, MapRegionFragment). */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void mapShowsTheRegionsVenuesAndTiles() {
        app.launch(DualPanelActivity.class);

        app.open("/map");
        GoogleMap map = app.shownMap();
        // The screen text serves as the failure message when no map is found.
        assertTrue(app.screenText(), map != null);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Demo Congress Centre"));

        // the region's tile pack (tiles_url) is downloaded and unzipped; the overlay reads its tiles from there
        long end = System.currentTimeMillis() + 20000;
        // Polls every 200 ms for up to 20 s; the loop ends early once an overlay appears.
        while (map.getTileOverlays().isEmpty() && System.currentTimeMillis() < end) {
            app.settle(200);
        }
        assertEquals(1, map.getTileOverlays().size());
        UrlTileProvider tiles = (UrlTileProvider) map.getTileOverlays().get(0).getTileProvider();
        // getTileUrl(x, y, zoom) for one fixed zoom-18 tile must give a URL whose path is an
        // existing file on disk.
        assertTrue(new File(tiles.getTileUrl(140736, 85986, 18).getPath()).isFile());
    }
}
