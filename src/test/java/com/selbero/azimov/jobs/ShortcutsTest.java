/*
 * Checks that launching DualPanelActivity publishes exactly two dynamic shortcuts, Schedule then
 * Venues, and that starting the second one's intent reaches a screen that names the venue. The
 * list comes from the platform's ShortcutManager, so the test sees what a launcher would see. Each
 * test gets a freshly started AppDriver, which is stopped afterwards.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App shortcuts: the start publishes the event's application_shortcut rows as the launcher's
 * shortcuts, and opening one routes its link through the Loader to its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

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
    public void theEventsShortcutsArePublishedAndOneOpensItsScreen() {
        app.launch(DualPanelActivity.class);
        List<ShortcutInfo> shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, shortcuts.size());
        // Indexes 0 and 1 assume the list keeps the order in which the shortcuts were published.
        assertEquals("Schedule", shortcuts.get(0).getShortLabel().toString());
        assertEquals("Venues", shortcuts.get(1).getShortLabel().toString());

        // the launcher starts a shortcut in a new task
        RuntimeEnvironment.getApplication().startActivity(new android.content.Intent(shortcuts.get(1).getIntent())
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        // The intent is handled after startActivity returns, so the screen is read only after
        // settling.
        app.settle(5000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Demo Congress Centre"));
    }
}
