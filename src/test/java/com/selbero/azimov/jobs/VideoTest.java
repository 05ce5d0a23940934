/*
 * Opens /video with a web URL as target_url and checks that the screen reports the video view
 * playing that URL.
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

/**
 * Video (/video?target_url=x): x is no file of the app's raw resources, so it opens in the web
 * screen, which plays a video URL in its video view.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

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
    public void aVideoUrlPlaysInTheWebScreensVideoView() {
        app.launch(DualPanelActivity.class);
        // target_url is percent-encoded as a query value. The check expects the decoded URL after
        // the [video] prefix, which shows that the route did the decoding.
        app.open("/video?target_url=http%3A%2F%2Fexample.org%2Fkeynote.mp4");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[video] http://example.org/keynote.mp4"));
    }
}
