/*
 * Runs the whole lead flow as a logged-in exhibitor. Badge codes are fed to the scanner through
 * scan, each new lead's form is saved, and /leads must list both leads. A repeated badge must give
 * the already-added message. Answering a lead's question is checked in the local database and on
 * the event server. Last, the own-badge barcode image is decoded with ZXing. The steps share one
 * app and one server, so their order matters: the repeat scan and the sync both depend on the
 * earlier saves.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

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
import com.selbero.azimov.favorites.Lead;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.services.LeadSyncService;
import com.selbero.azimov.services.SyncPrefs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lead capture: a logged-in exhibitor's lead scanner takes two badge codes as its detector would
 * hand them, /leads lists both, a badge scanned again gets the already-added question, a lead
 * tapped in /leads opens with the badge's details, its answered question is saved and the leads
 * go to the event server (none left unsynchronised), and /barcode_viewer shows the user's own
 * badge code drawn as a barcode.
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
        // Three seconds let the scanner react and put up the lead's form or its message before the
        // caller reads the screen.
        app.settle(3000);
    }

    @Test
    public void scannedBadgesBecomeLeadsAndTheBadgeCodeShows() throws Exception {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "booth@example.org", "demo2026");

        // each scanned lead opens in its form, saved as it shows
        scan("B-1001^Ada Keller^Example Org^ada.keller@example.org");
        // The scan leaves the new lead's form on top, and the localized Save button stores it
        // before the next scan.
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.save));
        scan("B-1002^Ben Ortiz^Example Org^ben.ortiz@example.org");
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.save));
        app.open("/leads");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Ada Keller") && screen.contains("Ben Ortiz"));

        // The same badge id is scanned again, so the already-added text must appear.
        scan("B-1001^Ada Keller^Example Org^ada.keller@example.org");
        screen = app.screenText();
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.lead_gen_add_already_added)));

        app.open("/leads");
        app.tap("Ada Keller");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Example Org") && screen.contains("ada.keller@example.org"));
        // checkAnswer walks the whole window for a radio button labelled Hot and clicks it; the
        // assertion fails if there is no such button.
        assertTrue(checkAnswer(app.top().getWindow().getDecorView(), "Hot"));
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.save));
        // the sync runs on its own thread: wait for the event server's answer
        for (int i = 0; i < 10 && LeadSyncService.getInstance().getUnsyncedCount() > 0; i++) {
            app.settle(1000);
        }
        // After at most ten one-second settles, every lead must have been accepted by the server.
        assertEquals(0, LeadSyncService.getInstance().getUnsyncedCount());
        // Takes the lead's row id directly from the Lead table. The Lead built from that id must
        // hold the answer under the interest key. The try-with-resources closes the cursor.
        try (Cursor ada = UserDataDatabase.getInstance().openDatabase().rawQuery("SELECT _id FROM Lead WHERE first_name = ?", new String[]{"Ada"})) {
            assertTrue(ada.moveToFirst());
            assertEquals("Hot", new Lead(ada.getLong(0)).getDataExtensionByKey("interest"));
        }
        // the event server holds both leads
        String held;
        // Asks the event server itself for the leads held under the default sync token; both badge
        // ids must be in its answer.
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure)
                + "v1/lead/sync/?token=" + SyncPrefs.getDefaultSyncToken()).openStream()) {
            held = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(held, held.contains("B-1001") && held.contains("B-1002"));

        app.open("/barcode_viewer?barcode_format=QR_CODE&width=512&height=512");
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) app.top().findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        // The bitmap's pixels are copied row by row (stride equals width) into one array for
        // RGBLuminanceSource, then binarised and decoded. The check therefore covers the drawn
        // image, not just the string given to the encoder.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The 512x512 QR code must decode to the logged-in user's own badge id.
        assertEquals("B-2001", code);
    }

    /** Checks the answer's radio button, as a tap on it would. */
    private static boolean checkAnswer(View view, String answer) {
        // A depth-first search: a matching radio button is clicked and ends the walk.
        // contentEquals compares against the button's CharSequence text, so styled text also
        // matches.
        if (view instanceof RadioButton && answer.contentEquals(((RadioButton) view).getText())) {
            view.performClick();
            return true;
        }
        // Children are visited in order and the first match wins; a tree without the answer
        // returns false and clicks nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (checkAnswer(((ViewGroup) view).getChildAt(i), answer)) {
                    return true;
                }
            }
        }
        return false;
    }
}
