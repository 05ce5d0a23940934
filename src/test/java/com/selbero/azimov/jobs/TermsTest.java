/*
 * Opens /terms_of_service over the launched DualPanelActivity and checks that the agree button is
 * shown along with the terms title. It then taps agree and expects the launched activity back on
 * top. holdTerms is called after launch and before the route is opened.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Terms of service (/terms_of_service) opened from a route: the terms page shows, and agreeing goes back. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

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
    public void theTermsOpenFromARoute() {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = app.launch(DualPanelActivity.class);
        app.holdTerms();
        Activity terms = app.open("/terms_of_service");
        String text = app.screenText();
        assertTrue(text, terms.findViewById(R.id.btn_agree).isShown()
                && text.contains(context.getString(R.string.terms_of_service_title)));

        terms.findViewById(R.id.btn_agree).performClick();
        app.settle(2000);
        // Compared by identity, so the same activity instance must be on top again, not a new one.
        assertTrue(app.top() == main);
    }
}
