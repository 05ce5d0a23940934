package com.selbero.azimov.jobs;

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

/** The /map screen: the current map region's venues become markers (the region map: MultiEventHostFragment, MapRegionFragment). */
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
    public void mapShowsTheRegionsVenues() {
        app.launch(DualPanelActivity.class);

        app.open("/map");
        GoogleMap map = shownMap(app.top().getWindow().getDecorView());
        assertTrue(app.screenText(), map != null);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Demo Congress Centre"));
    }

    private static GoogleMap shownMap(View view) {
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
