package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    static BarcodeListener scanner(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BarcodeListener) {
                return (BarcodeListener) f;
            }
        }
        throw new AssertionError("no scanner screen shown");
    }

    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }

    @Test
    public void leadsListLoads() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "booth@example.org", "demo2026");
        app.open("/leads");
        System.out.println("LEADS0>>>\n" + app.screenText());
        app.open("/lead_scanner");
        System.out.println("SCANNER>>>\n" + app.screenText());
        scanner((FragmentActivity) app.top()).onBarcodeScanned(new BarcodeResult("B-1001^Ada Keller^Example Org^ada.keller@example.org"));
        app.settle(3000);
        System.out.println("AFTER1>>>\n" + app.screenText());
        android.view.View save = find(app.top().getWindow().getDecorView(), "Save");
        System.out.println("SAVE " + save);
        save.performClick();
        app.settle(3000);
        System.out.println("AFTERSAVE>>>\n" + app.screenText());
        app.open("/lead_scanner");
        scanner((FragmentActivity) app.top()).onBarcodeScanned(new BarcodeResult("B-2001^Booth Staff^Lumen Data^booth@example.org"));
        app.settle(3000);
        find(app.top().getWindow().getDecorView(), "Save").performClick();
        app.settle(3000);
        app.open("/leads");
        System.out.println("LEADS1>>>\n" + app.screenText());
        app.open("/barcode_viewer");
        System.out.println("BARCODE>>>\n" + app.screenText());
        android.widget.ImageView iv = app.top().findViewById(com.selbero.azimov.R.id.iv_barcode);
        System.out.println("QR " + iv.getDrawable() + " code=" + com.selbero.azimov.services.SyncPrefs.getQrCode());
        app.open("/scanner");
        System.out.println("BSCANNER>>>\n" + app.screenText());
    }
}
