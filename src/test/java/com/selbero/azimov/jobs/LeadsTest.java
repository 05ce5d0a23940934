package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lead capture: a logged-in exhibitor's lead scanner takes two badge codes as its detector would
 * hand them, /leads lists both, a badge scanned again gets the already-added question, and
 * /barcode_viewer shows the user's own badge code drawn as a barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Opens the lead scanner and hands it a code, as the camera's detector would. */
    private void scan(String code) {
        app.open("/lead_scanner");
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof BarcodeListener) {
                ((BarcodeListener) f).onBarcodeScanned(new BarcodeResult(code));
            }
        }
        app.settle(3000);
    }

    @Test
    public void scannedBadgesBecomeLeadsAndTheBadgeCodeShows() throws Exception {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "booth@example.org", "demo2026");

        scan("B-1001^Ada Keller^Example Org^ada.keller@example.org");
        scan("B-1002^Ben Ortiz^Example Org^ben.ortiz@example.org");
        app.open("/leads");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Ada Keller") && screen.contains("Ben Ortiz"));

        scan("B-1001^Ada Keller^Example Org^ada.keller@example.org");
        screen = app.screenText();
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.lead_gen_add_already_added)));

        app.open("/barcode_viewer?barcode_format=QR_CODE&width=512&height=512");
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) app.top().findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("B-2001", code);
    }
}
