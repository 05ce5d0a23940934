/*
 * Drives the keynote's live stream end to end. The test waits for the tab count and the server's
 * message, composes and posts a message, and confirms the server holds it. It then replies in that
 * message's thread and confirms the reply is stored with a parent. Each wait polls screen or page
 * text every 500 ms for up to 20 seconds. Each server check reads v1/stream/sync directly with the
 * default sync token.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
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
 * A session's live stream (MessageSection, SessionLiveStreamFragment): after login, the opening
 * keynote's Live stream tab, counted from v1/session/info, shows the message the event server
 * holds (v1/stream/sync); the composer (/session_live_stream_compose) keeps Post off until text is
 * typed, and a typed message is posted to the stream, held by the server and shown on the tab; a
 * message's Reply opens its thread, whose reply box refuses an empty reply and sends a typed one
 * with the message as its parent.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLiveStreamTest {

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
    public void theStreamShowsTheServersMessageAndATypedOneIsPosted() throws Exception {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        app.open("/schedule");
        app.tap("Opening keynote");

        String screen = app.screenText();
        for (long end = System.currentTimeMillis() + 20000; !screen.contains("Live stream (1)") && System.currentTimeMillis() < end; screen = app.screenText()) {
            app.settle(500); // the tab's count is on its way from v1/session/info
        }
        // The tab's label includes its count, so the tap must use the counted label.
        app.tapText("Live stream (1)");
        String stream = app.shownPageText(R.id.detail_pager_sections);
        for (long end = System.currentTimeMillis() + 20000; !stream.contains("Will the slides be shared after the talk?") && System.currentTimeMillis() < end; stream = app.shownPageText(R.id.detail_pager_sections)) {
            app.settle(500); // the stream is on its way from v1/stream/sync, once the attendee database is in
        }
        // The message's sender and its text must both show on the page.
        assertTrue(stream, stream.contains("Ben Ortiz") && stream.contains("Will the slides be shared after the talk?"));

        app.tap(app.top().getString(R.string.session_live_stream_compose));
        EditText input = app.top().findViewById(R.id.session_live_stream_composer_edit);
        // Checked before any text is set: Post starts disabled.
        assertFalse("Post is off with no text", app.top().findViewById(R.id.btn_post).isEnabled());
        // The text is set on the field directly; the Post tap that follows relies on it being
        // there.
        input.setText("Thanks, see you at the panel");
        app.tap(app.top().getString(R.string.session_live_stream_composer_post));

        String posted = app.shownPageText(R.id.detail_pager_sections);
        for (long end = System.currentTimeMillis() + 20000; !posted.contains("Thanks, see you at the panel") && System.currentTimeMillis() < end; posted = app.shownPageText(R.id.detail_pager_sections)) {
            app.settle(500);
        }
        // Both messages must show: posting adds to the stream and keeps the server's message.
        assertTrue(posted, posted.contains("Thanks, see you at the panel") && posted.contains("Will the slides be shared after the talk?"));

        // the event server holds it in the session's stream
        String held;
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure)
                + "v1/stream/sync/?stream_id=event:::1&token=" + SyncPrefs.getDefaultSyncToken()).openStream()) {
            held = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The match spans contiguous fields, so the stored JSON must have sender 1, stream type m
        // and the message in that order.
        assertTrue(held, held.contains("\"sender_id\":1,\"stream_type\":\"m\",\"message\":\"Thanks, see you at the panel\""));

        // Reply on the newest message (hers) opens its thread: send with no text gets the stream's message, a typed reply is sent to the thread
        View thread = app.top().findViewById(R.id.fragment_live_stream_section);
        // Before Reply, layout_submit is not shown; the reply box appears only after Reply is
        // tapped.
        assertFalse("no reply box outside a thread", thread.findViewById(R.id.layout_submit).isShown());
        app.tap(app.top().getString(R.string.session_live_reply));
        EditText reply = thread.findViewById(R.id.txt_submit);
        thread.findViewById(R.id.btn_submit).performClick();
        // Submitting the empty box must put the error_empty_message text on the field as its
        // error.
        assertEquals(app.top().getString(R.string.error_empty_message), String.valueOf(reply.getError()));
        reply.setText("The slides are on the keynote page");
        thread.findViewById(R.id.btn_submit).performClick();
        // A fixed three-second settle, not a poll, for the reply to be sent and the thread
        // redrawn.
        app.settle(3000);
        String replied = app.shownPageText(R.id.detail_pager_sections);
        assertTrue(replied, replied.contains("Thanks, see you at the panel") && replied.contains("The slides are on the keynote page"));
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure)
                + "v1/stream/sync/?stream_id=event:::1&token=" + SyncPrefs.getDefaultSyncToken()).openStream()) {
            held = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // (?s) lets .* cross newlines. The stored reply must be followed by a timestamp and a
        // parent_uuid of 36 lowercase hex digits and dashes, which ties it to a parent message.
        assertTrue(held, held.matches("(?s).*\"message\":\"The slides are on the keynote page\",\"timestamp\":\"[^\"]*\",\"parent_uuid\":\"[0-9a-f-]{36}\".*"));
    }
}
