/*
 * Opens /action_links and checks the section heading and the order of two links. It then taps one
 * link and checks that it leads to the About screen's info text.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.pritelor.config.InfoConfig;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Action links (/action_links): the links of the sample event by section; a tap runs its link. */
@RunWith(RobolectricTestRunner.class)
public class ActionLinksTest {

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
    public void theLinksShowBySectionAndATapRunsItsLink() {
        app.launch(DualPanelActivity.class);
        app.open("/action_links");
        String links = app.screenText();
        // The trailing newline checks that the heading stands on its own line. If About this app
        // is missing, its index is -1 and the order check fails.
        assertTrue(links, links.contains("Useful links\n")
                && links.indexOf("Conference website") < links.indexOf("About this app"));

        app.tap("About this app");
        String about = app.screenText();
        assertTrue(about, about.contains(InfoConfig.infoText()));
    }
}
