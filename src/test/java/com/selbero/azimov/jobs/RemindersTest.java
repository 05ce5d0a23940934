/*
 * Sets a reminder on a starred session and fires it through Robolectric's shadow AlarmManager,
 * then checks that exactly one notification with the session's title results. Starring the session
 * and finding its row are left to the FavoritesTest helpers. Each click is followed by a settle,
 * so the dialogs, the alarm scheduling and the receiver have run before the shadows are read.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reminders: a reminder set from a favorite session's row schedules an alarm; when it goes off,
 * services.AlarmReceiver shows the session's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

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
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string, returning null when none matches. contentEquals compares characters against any
     * CharSequence, so styled text still matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aReminderOnAFavoriteSessionGoesOffAsANotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);
        // the sample session that starts tomorrow
        FavoritesTest.starOnSchedule(app, "Sync clinic");

        app.open("/favorites");
        // The favorites list fills after opening; the pause lets the row exist before findRow
        // walks the decor view.
        app.settle(1000);
        View row = FavoritesTest.findRow(app.top().getWindow().getDecorView(), "Sync clinic");
        assertNotNull(app.screenText(), row);
        // The reminder button inside the row is clicked directly; the picker it opens is read
        // below as the latest dialog.
        row.findViewById(R.id.reminder).performClick();
        app.settle(1000);

        // the reminder picker: "15 minutes before", for this session only
        Dialog picker = ShadowDialog.getLatestDialog();
        // Entry 3 of reminder_strings is read from resources, so the label lookup follows the
        // app's own array.
        String label = context.getResources().getStringArray(R.array.reminder_strings)[3];
        View choice = findText(picker.getWindow().getDecorView(), label);
        assertNotNull(app.screenText(), choice);
        ((View) choice.getParent()).performClick();
        app.settle(500);
        AlertDialog scope = ShadowAlertDialog.getLatestAlertDialog();
        // The scope dialog opens after the picker, and the neutral button is the scope choice this
        // test exercises.
        scope.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.settle(500);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm: if the click scheduled a second one, or none, the test fails here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);

        // the alarm goes off
        alarms.fireAlarm(alarm);
        // Lets the receiver run and post its notification before the notification manager's shadow
        // is read.
        app.settle(500);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's title extra must be the session name.
        assertEquals("Sync clinic", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
