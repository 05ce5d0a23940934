/*
 * Opens the hashtag photo gallery and checks the hashtag heading. It expects the grid's adapter to
 * hold three photos. It then clicks the first cell through the grid itself and expects the pager
 * to show that photo's caption and like count.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo gallery: the event hashtag's photos from the tag feed; a tapped one opens in the pager. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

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
    public void galleryShowsTheTagFeedAndATappedPhotoOpens() {
        app.launch(DualPanelActivity.class);

        app.open("/gallery_instagram");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("#demo2026"));
        GridView grid = app.top().findViewById(R.id.instagram_preview_gridview);
        // The count comes from the adapter, so it includes photos whose cells are not laid out on
        // screen.
        assertEquals(3, grid.getAdapter().getCount());

        // performItemClick passes the cell, position 0 and the adapter's id, the same arguments a
        // real tap hands to the grid's item listener. The settle gives the pager time to open.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        app.settle(3000);
        screen = app.screenText();
        assertTrue(screen, screen.contains("Closing panel crowd"));
        assertTrue(screen, screen.contains("4 likes"));
    }
}
