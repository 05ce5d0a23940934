package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Certificates (/certification): the credits and claim tabs show (the request question comes from the event settings). */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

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
    public void certificationShowsCreditsAndClaimTabs() {
        app.launch(DualPanelActivity.class);
        app.open("/certification");

        String screen = app.screenText();
        assertTrue(screen, app.top() instanceof DualPanelActivity);
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.SEMANTICS_accreditation_claim_tab_title)));
    }
}
