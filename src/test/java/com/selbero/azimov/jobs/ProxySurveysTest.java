/*
 * Logs in and opens /proxy_surveys, then checks that two web survey titles show on the screen.
 * Only their presence is checked, not their order.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Web surveys (/proxy_surveys): after login through the proxy auth, the proxy's web surveys
 * (proxy/v1/websurveys) are listed, the one the user completed after those still to do.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxySurveysTest {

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
    public void theUsersWebSurveysAreListed() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/proxy_surveys");
        // Read straight after open, with no wait in between.
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Exhibitor satisfaction"));
        assertTrue(screen, screen.contains("Registration experience"));
    }
}
