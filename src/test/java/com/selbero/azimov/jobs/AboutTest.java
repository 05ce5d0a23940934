/*
 * Opens /info from the main screen and checks that the About screen holds the configured info text
 * and the terms and privacy-contact strings. The expected texts come from InfoConfig and the app's
 * string resources rather than from literals. That way they follow the configuration and the
 * current locale.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pritelor.config.InfoConfig;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About (/about, /info): the event's info text, the terms link and the privacy contact. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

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
    public void infoShowsTheInfoTextTermsAndPrivacyContact() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);
        app.open("/info");
        String about = app.screenText();
        // All three texts must appear together; the failure message is the whole screen text.
        assertTrue(about, about.contains(InfoConfig.infoText())
                && about.contains(context.getString(R.string.view_terms_of_service_title))
                && about.contains(context.getString(R.string.SEMANTICS_privacy_contact_data_protection_officer)));
    }
}
