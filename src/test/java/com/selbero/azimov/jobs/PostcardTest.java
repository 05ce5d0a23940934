/*
 * Walks the photo frame creator through its intro, a chosen frame and the gallery button. The
 * gallery result is fed straight to the top activity through Robolectric's shadow, with a file in
 * the cache directory as the picked picture. After saving, the postcard image view must exist with
 * a drawable, and a Share label must be on screen.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Photo postcards: the intro, a frame picked, a picture handed back as the gallery pick would;
 * the app frames it, saves it and shows the postcard with its share button.
 */
@RunWith(RobolectricTestRunner.class)
public class PostcardTest {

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
    public void aPickedPictureBecomesAFramedPostcard() throws Exception {
        app.launch(DualPanelActivity.class);

        app.open("/photo_frame_creator");
        app.tap(app.top().getString(R.string.get_started));
        // The frame button is found by its id, not by text.
        app.top().findViewById(R.id.SkyAndGrassButton).performClick();
        app.settle(3000);
        // The gallery tap makes the activity start its pick request, which receiveResult answers
        // below.
        app.tap(app.top().getString(R.string.gallery));

        // the gallery pick is the device: it hands back a picture
        File picture = new File(app.top().getCacheDir(), "picked.png");
        // A 120 by 90 bitmap filled with blue; the quality 100 does not matter for PNG, which is
        // lossless.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Kept in a variable so the result goes to the activity that made the request.
        Activity top = app.top();
        // The request intent must match the one the activity started for the shadow to deliver the
        // result; the result's data is a file URI to the picture.
        shadowOf(top).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.settle(3000);
        // Lets the activity handle the result and redraw before Save is tapped.
        app.runFrames(500);
        app.tap(app.top().getString(R.string.save));

        // the saved postcard shows, with its share button
        ImageView postcard = app.top().findViewById(R.id.postcard_image);
        assertNotNull(app.screenText(), postcard);
        // A drawable shows the saved postcard was loaded into the view, not just that the view
        // exists.
        assertNotNull(postcard.getDrawable());
        assertTrue(app.screenText(), app.screenText().contains(app.top().getString(R.string.Share)));
    }
}
