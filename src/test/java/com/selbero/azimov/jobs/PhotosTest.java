/*
 * Writes a small PNG to a temporary file and opens /view_image with the file's path as target_url.
 * It then finds the ImageFragment anywhere in the fragment tree and checks that its ImageView
 * holds a bitmap of the written width. find goes through each manager's fragments in order and
 * descends into each one's child manager, returning the first instance of the type.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.fragments.ImageFragment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Photos: /view_image shows the picture its target_url names (here a file on the device). */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Depth first: a fragment's children are searched before its later siblings, and null comes
     * back when nothing matches.
     */
    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void viewImageShowsThePictureOfItsUrl() throws Exception {
        File picture = File.createTempFile("photo", ".png");
        // A 40 by 30 image; the width 40 is what the assertion checks, so the two must change
        // together.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        app.launch(DualPanelActivity.class);
        // The local path is passed as the screen's target, so the picture loads from the device
        // and not over the network.
        app.open("/view_image?target_url=" + picture.getAbsolutePath());

        // The fragment may be nested in another fragment, which is why the search goes into child
        // managers.
        Fragment shown = find(((FragmentActivity) app.top()).getSupportFragmentManager(), ImageFragment.class);
        assertNotNull(app.screenText(), shown);
        // The fragment's root view is the ImageView itself, which this cast relies on.
        Drawable drawable = ((ImageView) shown.getView()).getDrawable();
        // Matching the width 40 ties the shown bitmap to the file written above.
        assertTrue(String.valueOf(drawable), drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap().getWidth() == 40);
    }
}
