/*
 * Feeds geofence arrival and departure triggers straight into the beacon component's event
 * handler, taken from ProductBase. It then checks the Urban Airship push manager's tags: the
 * trigger's last argument, the tag, must be present after arrival and gone after departure.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.beacon.BeaconEventHandler;
import com.pritelor.beacon.GeofenceTransition;
import com.pritelor.core.app.ProductBase;
import com.pritelor.trigger.TriggerImpl;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Geofences: entering a geofence, handed in as the vendor SDK would, tags the user with the
 * geofence's tag on the push service; leaving it takes the tag off again.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencesTest {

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
    public void enteringAGeofenceTagsTheUserAndLeavingUntagsThem() {
        app.launch(DualPanelActivity.class);
        // The handler is fetched after launch, so the component must already be registered by
        // then.
        BeaconEventHandler sdk = ProductBase.getInstance().getComponent(BeaconComponent.class).getBeaconEventHandler();

        // Both triggers carry the same identifier and tag and differ only in transition. The other
        // arguments are the current time, zero and null.
        sdk.onBeaconEvent(new TriggerImpl("venue-1", GeofenceTransition.ARRIVAL, null, System.currentTimeMillis(), 0, "geofence/congress_centre"));
        app.settle(1000);
        // The settle lets the app run for a second before the tags are read, so work the handler
        // posts has run.
        assertTrue(UAirship.shared().getPushManager().getTags().contains("geofence/congress_centre"));

        sdk.onBeaconEvent(new TriggerImpl("venue-1", GeofenceTransition.DEPARTURE, null, System.currentTimeMillis(), 0, "geofence/congress_centre"));
        app.settle(1000);
        assertFalse(UAirship.shared().getPushManager().getTags().contains("geofence/congress_centre"));
    }
}
