/*
 * Opens the drawer's two image items and expects each page to show the server's picture, which the
 * screen text renders as its size label. menuItem scrolls the drawer list until the title is in
 * the menu text, opens the drawer and returns the title, so the call can sit inside tap.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images (/view_image, /zoom_image): the drawer menu items show the picture the event server serves (80x60, server.sql). */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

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
    public void theMenusImageItemsShowThePictureTheServerServes() {
        app.launch(DualPanelActivity.class);

        app.tap(menuItem("View image"));
        String view = app.screenText();
        assertTrue(view, view.contains("[image 80x60]"));

        app.tap(menuItem("Zoom image"));
        String zoom = app.screenText();
        assertTrue(zoom, zoom.contains("[image 80x60]"));
    }

    /** Scrolls the drawer's list until the item shows, and leaves the drawer open on it, as a person would. */
    private String menuItem(String title) {
        RecyclerView items = app.top().findViewById(R.id.rv_menu_items);
        // Jumps five positions at a time and checks the menu text before each jump. With 12 items
        // it scrolls to 0, 5 and 10, and stops early once the title shows.
        for (int i = 0; i < items.getAdapter().getItemCount() && !app.menuText().contains(title); i += 5) {
            items.scrollToPosition(i);
        }
        ((DrawerLayout) app.top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        app.settle(500);
        return title;
    }
}
