package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Images (/view_image, /zoom_image): the picture the event server serves (80x60, server.sql). */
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
    public void viewAndZoomShowThePictureTheServerServes() {
        String picture = Uri.encode(RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure)
                + "v1/static/media/poster.png");
        app.launch(DualPanelActivity.class);

        app.open("/view_image?target_url=" + picture);
        String view = app.screenText();
        assertTrue(view, view.contains("[image 80x60]"));

        app.open("/zoom_image?image_url=" + picture);
        String zoom = app.screenText();
        assertTrue(zoom, zoom.contains("[image 80x60]"));
    }
}
