/*
 * Opens a pin deep link, then a map detail screen, reading marker titles from the map the driver
 * reports as shown each time. The second screen must show both its own venue and the pin from the
 * first, which is only possible if the pin was stored.
 */
package com.selbero.azimov.jobs;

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

/** The shared pin: a pin/<lat>_<lng>_<msg> link opens /share_pin, drops the pin on the map and stores it, so another map shows it too. */
@RunWith(RobolectricTestRunner.class)
public class SharedPinTest {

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
    public void sharedPinIsDroppedAndStored() {
        app.launch(DualPanelActivity.class);

        // The path splits on underscores into latitude 45.5, longitude -73.6 and the message Gate,
        // which becomes the marker's title.
        app.open("/pin/45.5_-73.6_Gate");
        List<String> titles = markerTitles();
        assertTrue(titles.toString(), titles.contains("Gate"));

        // The map detail with serial 1 carries its own venue marker; the pin must show beside it.
        app.open("/internal_map_detail?serial=1");
        titles = markerTitles();
        assertTrue(titles.toString(), titles.contains("Demo Congress Centre"));
        assertTrue(titles.toString(), titles.contains("Gate"));
    }

    private List<String> markerTitles() {
        // Collects the title of every marker on the shown map; a marker without a title adds null,
        // which does not affect the contains checks.
        GoogleMap map = app.shownMap();
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
