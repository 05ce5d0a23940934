/*
 * Logs in as the booth account and hands a badge code straight to every BarcodeListener fragment
 * of the scanner screen, in place of a camera. It then checks the lead form that opens: the name
 * fields are filled from the badge, and an edited first name is saved and listed under /leads.
 * Next, the scanner's add button opens an empty form, whose hand-typed names must also show up in
 * /leads. Each lookup follows a settle, tap or open so the screen has changed first.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

/** Details: a scanned lead's edit form shows its name fields, and a changed name is saved to the lead; a lead entered by hand is saved too. */
@RunWith(RobolectricTestRunner.class)
public class LeadFormTest {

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
    public void aScannedLeadsFormShowsTheNameFromTheBadgeAndSavesItsChange() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "booth@example.org", "demo2026");
        app.open("/lead_scanner");
        // Every barcode-listening fragment of the top activity gets the caret-separated badge
        // string, as the detector would deliver it.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof BarcodeListener) {
                ((BarcodeListener) f).onBarcodeScanned(new BarcodeResult("B-1002^Ben Ortiz^Example Org^ben.ortiz@example.org"));
            }
        }
        // Gives the scanner time to create the lead and open its form before the fields are looked
        // up.
        app.settle(3000);

        // the lead's form: its name fields, filled from the badge
        EditText first = app.top().findViewById(R.id.first_name);
        EditText last = app.top().findViewById(R.id.last_name);
        // The badge's full name is split into first and last name: "Ben Ortiz" fills "Ben" and
        // "Ortiz".
        assertEquals("Ben", first.getText().toString());
        assertEquals("Ortiz", last.getText().toString());

        first.setText("Benjamin");
        app.tap("Save");
        // /leads is reopened so the list is read after the save; the edited first name joined to
        // the unchanged last name gives "Benjamin Ortiz".
        app.open("/leads");
        String leads = app.screenText();
        assertTrue(leads, leads.contains("Benjamin Ortiz"));

        // a lead entered by hand: the scanner's add button opens an empty form
        app.open("/lead_scanner");
        // The add button is found by its localized label from the resources, not by a literal.
        app.tap(app.top().getString(R.string.attendee_my_profile_add_lead));
        ((EditText) app.top().findViewById(R.id.first_name)).setText("Cleo");
        ((EditText) app.top().findViewById(R.id.last_name)).setText("Park");
        app.tap("Save");
        app.open("/leads");
        leads = app.screenText();
        assertTrue(leads, leads.contains("Cleo Park"));
    }
}
