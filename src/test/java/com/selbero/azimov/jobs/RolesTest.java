/*
 * Logs in the sample exhibitor and reopens /roles until the exhibitor role shows in its text.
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

/** Roles (/roles): the logged-in exhibitor's roles are listed. */
@RunWith(RobolectricTestRunner.class)
public class RolesTest {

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
    public void theExhibitorSeesItsRole() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "booth@example.org", "demo2026");
        // the login's user data sync brings the roles: /roles is opened again until they show
        String roles = app.openUntilShown("/roles", "exhibitor");
        // The assertion runs on the text openUntilShown returns, so if the role never appeared it
        // fails with that screen text.
        assertTrue(roles, roles.contains("exhibitor"));
    }
}
