/*
 * Registers an activity that views PDFs with Robolectric's package manager, then taps the
 * keynote's slides row. It waits until the app starts a chooser once the download finishes. The
 * chooser's inner intent is checked for its action, type and the app's file provider. Its path is
 * then mapped back into the cache directory, and the file there is compared with the server's by
 * size and header.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Details: the keynote's DOCUMENTS row downloads its file from the server (DocumentService,
 * FileCacher) and offers it to the device's PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailDocumentTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
        // the device has a PDF viewer
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.ViewerActivity");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theDocumentsRowOpensTheSlidesInAPdfViewer() throws Exception {
        app.launch(DualPanelActivity.class);
        app.open("/event/1");

        Application host = RuntimeEnvironment.getApplication();
        Intent chooser = app.tapForIntent("Keynote slides");
        // the file downloads in the background; the viewer is offered once it is in
        for (long end = System.currentTimeMillis() + 15000; chooser == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(host).peekNextStartedActivity();
        }
        assertNotNull(app.screenText(), chooser);
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("com.selbero.azimov.fileprovider", pdf.getData().getAuthority());
        // the file the viewer gets is the one the server holds
        java.io.File file = new java.io.File(host.getCacheDir(), pdf.getData().getPath().substring("/cache/".length()));
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // The size must equal the server's file exactly, and the first five bytes must be the PDF
        // header marker.
        assertEquals(193, bytes.length);
        assertEquals("%PDF-", new String(bytes, 0, 5, "US-ASCII"));
    }
}
