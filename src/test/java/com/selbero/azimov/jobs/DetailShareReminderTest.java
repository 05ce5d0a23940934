/*
 * Runs two detail-page checks. The email share row must wrap an ACTION_SEND with the session title
 * as subject in a chooser. Picking a reminder for a session still to come must schedule an alarm
 * at a fixed instant. The reminder test grants calendar write permission first and picks the
 * fourth reminder option for this session only. It then reads the next alarm from Robolectric's
 * alarm manager shadow.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Details: a session's share rows send it by email, its reminder row sets the reminder's alarm. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareReminderTest {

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
    public void theShareRowSendsTheSessionByEmail() {
        app.launch(DualPanelActivity.class);
        app.open("/event/1");
        // Only the text-message row's presence is checked; the email row is the one tapped.
        assertTrue(app.screenText(), app.screenText().contains("Share by text message"));

        Intent chooser = app.tapForIntent("Share by email");
        assertNotNull(app.screenText(), chooser);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Opening keynote", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aReminderPickedForAComingSessionSchedulesItsAlarm() {
        Application context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);
        // the sample's sessions have passed; the follow-up workshop is still to come
        app.open("/event/6");
        // The row shows its label upper-cased, so the resource string is upper-cased before it is
        // searched for and tapped.
        String add = context.getString(R.string.add_reminder).toUpperCase();
        assertTrue(app.screenText(), app.screenText().contains(add));

        // the person allows the app to use the calendar, then picks 15 minutes for this session only
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        app.tap(add);
        // Index 3 of reminder_strings is the 15-minute option named above; reordering that array
        // changes the reminder picked.
        app.tapInDialog(context.getResources().getStringArray(R.array.reminder_strings)[3]);
        app.tapInDialog(context.getString(R.string.only_this_event));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Compared as an absolute instant in epoch milliseconds, so the check does not depend on
        // the test's time zone.
        assertEquals(Instant.parse("2036-06-10T06:45:00Z").toEpochMilli(), alarm.getTriggerAtMs());
        // opened again, the row offers to edit the stored reminder
        app.open("/event/6");
        // The label turning from add to edit shows that the reminder was stored, not only
        // scheduled.
        assertTrue(app.screenText(), app.screenText().contains(context.getString(R.string.edit_reminder).toUpperCase()));
    }
}
