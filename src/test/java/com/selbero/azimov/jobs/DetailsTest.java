package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.util.DateUtil;

import java.time.ZonedDateTime;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Details: tapping a session in the schedule opens its detail page with its rows. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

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
    public void aSessionTappedInTheScheduleShowsItsNameTimeVenueAndSpeaker() {
        app.launch(DualPanelActivity.class);
        app.open("/schedule");

        app.tap("Opening keynote");
        String detail = app.screenText();
        // the header, the time and place row, the description and the linked speaker
        assertTrue(detail, detail.contains("Opening keynote"));
        assertTrue(detail, detail.contains("7:00 AM"));
        assertTrue(detail, detail.contains("Hall A"));
        assertTrue(detail, detail.contains("The organisers open the conference."));
        assertTrue(detail, detail.contains("Chloe Martin"));
        // the schedule list is not what shows any more
        assertTrue(detail, !detail.contains("Offline-first Android apps"));
    }

    /** The event's organiser adds a session detail row whose link is a template of the session's values. */
    private static void addLinkRow(String title, String url) {
        DatabaseManager.getOpenDatabase().getDatabase().execSQL("INSERT INTO details_display (type, sort_order, header_title,"
                + " style, data_extension_key, options, access_restriction, editable, hidden)"
                + " VALUES ('session', 3, '', 'link_replace', '', ?, '', 0, 0)",
                new Object[] {"{\"url\":\"" + url + "\",\"title_txt\":\"" + title + "\"}"});
    }

    @Test
    public void aSessionsRoomLinkOpensItsRoom() {
        app.launch(DualPanelActivity.class);
        addLinkRow("The room", "/venue/{:venue.serial:}");
        app.open("/event/3");

        app.tap("The room");
        String room = app.screenText();
        // Room 2's page lists its sessions, the offline-first talk too
        assertTrue(room, room.contains("Room 2"));
        assertTrue(room, room.contains("Offline-first Android apps"));
    }

    @Test
    public void aSessionOnTodaysDayOfMonthInAnotherMonthIsNotToday() {
        app.launch(DualPanelActivity.class);
        // the workshop is moved to this day of the month and hour, in January (or March in January)
        ZonedDateTime now = ZonedDateTime.now(DateUtil.currentTimeZone().toZoneId());
        ZonedDateTime start = now.withMonth(now.getMonthValue() == 1 ? 3 : 1);
        DatabaseManager.getOpenDatabase().getDatabase().execSQL("UPDATE event SET time_start = ? WHERE serial = 6",
                new Object[] {DateUtil.formatDatabaseDate(Date.from(start.toInstant()))});
        addLinkRow("Ask the desk", "mailto:desk@example.org?subject={:start_time_and_date_display:}");
        app.open("/event/6");

        Intent chooser = app.tapForIntent("Ask the desk");
        String subject = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
        for (int today : new int[] {R.string.now, R.string.last_night, R.string.coming_up_today, R.string.today,
                R.string.tonight}) {
            assertFalse(subject, subject.contains(app.top().getString(today)));
        }
    }
}
