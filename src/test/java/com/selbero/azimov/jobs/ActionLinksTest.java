/*
 * Tests the action-links screen under Robolectric, each test starting the app driver before and
 * stopping it after, then launching the dual-panel activity before opening /action_links. One test
 * reads the screen text for the section header and link order, taps a link and checks the info
 * text; the other inserts a tell-a-friend row and checks the dialog that its tap raises.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.pritelor.config.InfoConfig;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // The trailing newline makes the header count only as a whole line; the index comparison
        // checks that the website link is listed before the about link.
        assertTrue(links, links.contains("Useful links\n")
                && links.indexOf("Conference website") < links.indexOf("About this app"));

        app.tap("About this app");
        String about = app.screenText();
        // The about page must carry the configured info text, so the tap ran the link rather than
        // only leaving the list.
        assertTrue(about, about.contains(InfoConfig.infoText()));
    }

    @Test
    public void aTellAFriendLinkOffersToTellAFriend() {
        Context context = RuntimeEnvironment.getApplication();
        // The row goes in after the launch and before the open, so the page built by open already
        // reads it.
        app.launch(DualPanelActivity.class);
        // the organiser adds a tell-a-friend link to the page's section
        DatabaseManager.getOpenDatabase().getDatabase().execSQL(
                "INSERT INTO action_link (serial, label, type, target, section_ref, sort_order) VALUES (6, ?, 'TELL_A_FRIEND', '', '1', 6)",
                new Object[] {"Tell your friends"});
        app.open("/action_links");

        app.tap("Tell your friends");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The screen text is the failure message, showing what was on screen when no dialog came
        // up.
        assertTrue(app.screenText(), dialog instanceof AlertDialog && dialog.isShowing());
        ListAdapter choices = ((AlertDialog) dialog).getListView().getAdapter();
        // The choices are checked by position: email first, text message second.
        assertEquals(context.getString(R.string.email), String.valueOf(choices.getItem(0)));
        assertEquals(context.getString(R.string.text_message), String.valueOf(choices.getItem(1)));
    }
}
