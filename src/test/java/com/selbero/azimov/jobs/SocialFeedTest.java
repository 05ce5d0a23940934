package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.storage.MessageStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Private social network (/psn, /psn_post): after login the feed shows Ben's post from the stream;
 * a post written in /psn_post is sent to the stream and shows at the top of the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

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
    public void aNewPostIsSentAndShowsInTheFeed() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/psn");
        String feed = app.screenText();
        assertTrue(feed, feed.contains("Great first morning at the #demo2026 keynote!"));

        Activity post = app.open("/psn_post");
        ((EditText) post.findViewById(R.id.et_message)).setText("Who is going to the #demo2026 party tonight?");
        shadowOf(post).clickMenuItem(R.id.menu_post);
        app.settle(5000);
        String after = app.screenText();
        assertTrue(after, after.contains("Who is going to the #demo2026 party tonight?"));
        // the stream accepted it: nothing is left waiting for upload
        assertTrue(MessageStore.getInstance().getPendingMessages().isEmpty());
    }
}
