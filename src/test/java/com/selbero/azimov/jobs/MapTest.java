package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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

/** The map: a venue's map (as its detail's map row opens it) shows it and its rooms as markers; a tapped marker opens the venue. */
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

        app.open("/internal_map_detail?serial=1");
        GoogleMap map = shownMap(app.top().getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Demo Congress Centre"));
        assertTrue(titles.toString(), titles.contains("Hall A"));

        map.tapInfoWindow(map.getMarkers().get(titles.indexOf("Hall A")));
        app.settle(3000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Hall A"));
    }

    private static GoogleMap shownMap(View view) {
        if (view instanceof MapView) { }
        if (view instanceof MapView && view.isShown()) {
            GoogleMap[] map = new GoogleMap[1];
            ((MapView) view).getMapAsync(m -> map[0] = m);
            
            return map[0];
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GoogleMap found = shownMap(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
