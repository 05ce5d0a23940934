/*
 * Enables passwordless login through an event setting and then asks for a magic link twice through
 * the ask helper. An unknown address must get the generic failure text and no recorded link. The
 * known sample address must get the sent message and a recorded link. Both requests share one
 * server, so the refused request must not leave a link behind.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Passwordless login (/passwordless_login): the login form's passwordless option asks the server
 * for a magic link (magic_link) for an e-mail; the server issues the link's tokens for a known
 * account; an unknown e-mail gets the code's generic failure message. (The link
 * <scheme>:/magic-link?token=&refresh= logs in only in a product built with
 * needs_login_on_app_start, which this one is not: here it opens the login form.)
 */
@RunWith(RobolectricTestRunner.class)
public class MagicLinkTest {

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
    public void aLinkIsSentForAKnownEmailOnly() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);
        // The setting is changed after launch but before /passwordless_login is opened.
        app.setEventSetting("CONFIG_passwordless_login_enabled", "true");

        ask("nobody@example.org");
        String refused = app.screenText();
        assertTrue(refused, refused.contains(context.getString(R.string.api_generic_failure_message)));
        // No link may be recorded for the unknown address.
        assertNull(app.magicLinkSentTo("nobody@example.org"));

        ask("ada.keller@example.org");
        String sent = app.screenText();
        assertTrue(sent, sent.contains(LocalizedStrings.getPasswordlessLoginSentMessage()));
        assertNotNull(app.magicLinkSentTo("ada.keller@example.org"));
    }

    /** Opens /passwordless_login, taps its passwordless option, types the e-mail and sends. */
    private void ask(String email) {
        app.open("/passwordless_login");
        // The option's button shows its label in upper case, so the tap uses the upper-cased text.
        app.tap(LocalizedStrings.getPasswordlessLoginButtonText().toUpperCase());
        // The e-mail is asked for in a dialog, and the latest dialog is taken to be that one.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_email)).setText(email);
        // tapInDialog finds the localized Send button inside the dialog rather than on the screen
        // behind it.
        app.tapInDialog(RuntimeEnvironment.getApplication().getString(R.string.send));
    }
}
