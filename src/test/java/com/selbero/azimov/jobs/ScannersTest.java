/*
 * Logs in, waits until the game shows its actions, then opens each scanner screen and feeds it a
 * code. The code is passed straight to the fragment's BarcodeListener, so no camera is used. After
 * each scan the test reads the latest toast and the game's points header: the badge scanner's
 * unknown code leaves 0 points, and the barcode scanner's booth code adds 10.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BadgeScannerFragment;
import com.selbero.azimov.fragments.BarcodeScannerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The code scanners (/scanner, /barcode_scanner): a code the camera's detector hands them goes back
 * to the screen that opened them, here the game, which refuses a wrong code and scores a booth's.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannersTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Hands the code to the shown scanner fragment of the given class, as its detector would. */
    private void scan(Class<? extends Fragment> scanner, String code) {
        // handed ensures a matching fragment was found; if no fragment of that class is attached,
        // the test fails with the screen text. Every matching fragment receives the code.
        boolean handed = false;
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (scanner.isInstance(f)) {
                ((BarcodeListener) f).onBarcodeScanned(new BarcodeResult(code));
                handed = true;
            }
        }
        assertTrue(app.screenText(), handed);
        // Three seconds lets the code reach the game and the score update before the toast and
        // points are read.
        app.settle(3000);
    }

    private String points() {
        // Reads the points value in the top activity's game header. The view lookup returns null
        // off the game screen, and getText then throws, so this must run once the scan has
        // returned to the game.
        return ((TextView) app.top().findViewById(R.id.game_header_stats_my_points_value)).getText().toString();
    }

    @Test
    public void aScannedCodeGoesBackToTheGame() throws Exception {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        // the login's user data sync brings the game's actions: the game is opened again until they show
        app.openUntilShown("/game", "Scan a code");

        app.open("/scanner");
        scan(BadgeScannerFragment.class, "X-0000");
        assertEquals("This code is not valid.", ShadowToast.getTextOfLatestToast().toString());
        // A refused code must leave the score unchanged.
        assertEquals("0", points());

        app.open("/barcode_scanner");
        scan(BarcodeScannerFragment.class, "B-2001");
        assertEquals("+10 points", ShadowToast.getTextOfLatestToast().toString());
        // The score goes from 0 to 10, matching the toast's +10.
        assertEquals("10", points());
    }
}
