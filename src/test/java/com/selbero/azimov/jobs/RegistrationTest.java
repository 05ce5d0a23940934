/*
 * Drives registration end to end against the local server the driver starts. Each test launches
 * the main activity, logs in the sample attendee through LoginTest, opens a session by its deep
 * link and taps its favorite row. It then checks both the screen text and the raw registrations
 * the proxy returns over HTTP. The two row labels are read from LocalizedStrings for the "event"
 * kind and upper-cased, so they match the screen text with contains.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.services.SyncPrefs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Session registration: a session that needs registration is registered for on its detail's
 * favorite row (RegistrationAction) once the event server says it has seats (v1/seats), through the
 * proxy's registrations, and cancelled there again; the ticket schedule (v1/tickets/availability)
 * marks it. A full session and a past one are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * One driver per test: created in startServer and stopped in stop, so tests do not share a
     * running app.
     */
    private AppDriver app;
    private String register;
    private String registered;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
        // The add and added texts are the row's two states: tapping one is expected to turn it
        // into the other.
        register = LocalizedStrings.getFavoriteAddText("event").toUpperCase();
        registered = LocalizedStrings.getFavoriteAddedText("event").toUpperCase();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The registrations the proxy holds for the logged-in user. */
    private static String heldRegistrations() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure);
        // The query carries the external token SyncPrefs holds, so this only returns the user's
        // registrations after a test has logged in. The body comes back as raw JSON text, which
        // the tests match by fragments. Try-with-resources closes the stream even when the read
        // fails.
        try (InputStream in = new URL(base + "proxy/v1/registrations/demo2026?sso_token=" + SyncPrefs.getExternalToken()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anUpcomingSessionIsRegisteredForAndCancelled() throws Exception {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/event/43");
        // Session 43 has seats, which is the precondition for the register tap to be accepted.
        assertTrue(app.screenText(), app.screenText().contains("20 seats left"));
        // the row says registered at once; the proxy's answer says so too
        String detail = app.tapUntilShown(register, new ProxyConfig().getRegistrationAddSuccessMessage());
        assertTrue(detail, detail.contains(registered));
        // The proxy is checked directly, so a row that changes without a stored registration still
        // fails the test.
        String held = heldRegistrations();
        assertTrue(held, held.contains("\"object_id\":\"s-303\",\"status\":\"Registered\""));

        // cancelled: the row goes back once the proxy has answered
        detail = app.tapUntilShown(registered, register);
        assertTrue(detail, detail.contains(register));
        held = heldRegistrations();
        // The same object id now reads Cancelled: cancelling changes the status of the held
        // registration rather than leaving it Registered.
        assertTrue(held, held.contains("\"object_id\":\"s-303\",\"status\":\"Cancelled\""));
    }

    @Test
    public void aFullSessionAndAPastOneAreRefused() throws Exception {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/event/44");
        assertTrue(app.screenText(), app.screenText().contains("Sold out"));
        // The refusal text is read from resources, so the check holds in any locale.
        String full = RuntimeEnvironment.getApplication().getString(R.string.ticket_session_full);
        String detail = app.tapUntilShown(register, full);
        assertTrue(detail, detail.contains(full));
        // heldRegistrations is fetched twice: once for the failure message and once for the check
        // that no s-304 registration was stored.
        assertFalse(heldRegistrations(), heldRegistrations().contains("s-304"));

        // the past session Ada registered for (the proxy's registrations, read back at login)
        app.openUntilShown("/event/3", registered);
        // Tapping the registered row of a past session must show the cut-off message rather than
        // cancel the registration.
        app.tap(registered);
        String closed = app.screenText();
        assertTrue(closed, closed.contains(LocalizedStrings.getRegistrationCutoffMessage()));
    }
}
