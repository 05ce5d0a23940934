/*
 * Opens the map of the venue with serial 1. Both the venue and its Hall A room must appear as
 * markers. One tile overlay must arrive within 20 s. Tapping Hall A's info window must then open a
 * screen showing Hall A.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map: a venue's map (as its detail's map row opens it) shows it and its rooms as markers and its region's tiles; a tapped marker opens the venue. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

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
    public void venueMapShowsTheVenuesAndATappedOneOpens() {
        app.launch(DualPanelActivity.class);

        // serial=1 picks the venue whose map opens, as its detail's map row would.
        app.open("/internal_map_detail?serial=1");
        GoogleMap map = app.shownMap();
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Demo Congress Centre"));
        assertTrue(titles.toString(), titles.contains("Hall A"));

        // the venue's map region's tile pack (tiles_url) is downloaded, unzipped and laid over the map
        long end = System.currentTimeMillis() + 20000;
        // Polls every 200 ms for up to 20 s while the tile pack is fetched and unzipped.
        while (map.getTileOverlays().isEmpty() && System.currentTimeMillis() < end) {
            app.settle(200);
        }
        assertEquals(1, map.getTileOverlays().size());

        // The marker is picked by the index of its title, because titles was filled from
        // getMarkers in the same order.
        map.tapInfoWindow(map.getMarkers().get(titles.indexOf("Hall A")));
        app.settle(3000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Hall A"));
    }
}
