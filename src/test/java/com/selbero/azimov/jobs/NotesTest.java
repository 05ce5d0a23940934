/*
 * Checks that a session's note is absent from /notes before login and present after it. This shows
 * the note arrives through the login's sync and is not already held locally at start.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notes (/notes): the note the event server holds for Ada (written on her other phone, server.sql)
 * comes down through note_sync when she logs in and shows in /notes. (The app has no note editor
 * on the session detail: nothing calls NoteStore.saveNote.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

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
    public void theNoteHeldOnTheServerShowsInNotesAfterLogin() {
        app.launch(DualPanelActivity.class);
        app.open("/notes");
        app.settle(1000);
        String before = app.screenText();
        // The note must be missing here, so its later presence can only come from the login.
        assertFalse(before, before.contains("Opening keynote"));

        // Login starts the note sync, which may still be running when this call returns.
        app.login("ada.keller@example.org", "demo2026");
        // the login's note sync brings it: /notes is opened again until it shows
        String notes = app.openUntilShown("/notes", "Opening keynote");
        assertTrue(notes, notes.contains("Opening keynote"));
    }
}
