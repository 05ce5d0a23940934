/*
 * Passes each query through the search deep link's search_query parameter and checks the screen
 * text. One query covers each kind of result, one also checks the count header built from string
 * resources, and a blank query must find nothing.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** Search: a query given to /search shows the matching sessions, speakers, exhibitors and venues. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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
    public void searchFindsSessionsSpeakersExhibitorsAndVenues() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);

        app.open("/search?search_query=Opening");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Opening keynote"));

        // each section's header counts its results in the section's name
        app.open("/search?search_query=Keller");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Ada Keller"));
        // The header is assembled from resources: the quantity string for a count of 1, then
        // search_in, then the section name, all upper-cased. A second speaker match would switch
        // the count and the header would no longer match.
        String header = context.getResources().getQuantityString(R.plurals.x_results, 1, 1)
                + context.getString(R.string.search_in) + "Speakers";
        assertTrue(screen, screen.contains(header.toUpperCase()));

        app.open("/search?search_query=Northwind");
        screen = app.screenText();
        // A query matching an exhibitor name must show that exhibitor.
        assertTrue(screen, screen.contains("Northwind Labs"));

        app.open("/search?search_query=Expo");
        screen = app.screenText();
        // A query matching a venue name must show that venue.
        assertTrue(screen, screen.contains("Expo Floor"));
    }

    @Test
    public void aQueryShorterThanTheMinimumFindsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);

        // a blank query is shorter than CONFIG_search_min_char (1): it searches for nothing
        app.open("/search?search_query=%20");
        String screen = app.screenText();
        assertTrue(screen, screen.contains(context.getString(R.string.no_result_found)));
        assertFalse(screen, screen.contains("Opening keynote"));
    }
}
