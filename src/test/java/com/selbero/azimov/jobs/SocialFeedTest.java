package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.storage.MessageStore;
import com.selbero.azimov.storage.SocialCommentDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Private social network (/psn, /psn_post): before login the feed asks for it; after login it shows
 * Ben's post from the stream;
 * a post written in /psn_post, with a picture from the gallery (uploaded to API_url_upload_image),
 * is sent to the stream and shows at the top of the feed; a comment on
 * a post (/psn_message) is sent too; a post whose picture can't be uploaded is reported and kept.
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

    /** A picture in the gallery: a small PNG file. */
    private static File picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "party.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aNewPostIsSentAndShowsInTheFeed() throws IOException {
        app.launch(DualPanelActivity.class);
        app.open("/psn");
        String gate = app.screenText();
        assertTrue(gate, gate.contains(RuntimeEnvironment.getApplication().getString(R.string.psn_login_subtitle)));
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/psn");
        String feed = app.screenText();
        assertTrue(feed, feed.contains("Great first morning at the #demo2026 keynote!"));

        Activity post = app.open("/psn_post");
        ((EditText) post.findViewById(R.id.et_message)).setText("Who is going to the #demo2026 party tonight?");
        pickPicture(post);
        shadowOf(post).clickMenuItem(R.id.menu_post);
        app.settle(5000);
        String after = app.screenText();
        assertTrue(after, after.contains("Who is going to the #demo2026 party tonight?"));
        // the stream accepted it: nothing is left waiting for upload
        assertTrue(MessageStore.getInstance().getPendingMessages().isEmpty());
        // ... with the picture the upload gave it
        assertTrue(MessageStore.getInstance().loadMessages().stream().anyMatch(m -> m.getPrimaryImage() != null));

        // a post opens with its comments (/psn_message); a comment is sent
        app.tapText("Great first morning at the #demo2026 keynote!");
        Activity thread = app.top();
        ((EditText) thread.findViewById(R.id.et_comment)).setText("Count me in");
        thread.findViewById(R.id.bn_send).performClick();
        app.settle(4000);
        String comments = app.screenText();
        assertTrue(comments, comments.contains("Count me in"));
        assertTrue(new SocialCommentDao().getUnsynced().isEmpty());

        // a post whose picture can't be uploaded (the network is gone) is reported and kept for the next sync
        post = app.open("/psn_post");
        ((EditText) post.findViewById(R.id.et_message)).setText("Anyone up for breakfast?");
        pickPicture(post);
        app.stopServer();
        shadowOf(post).clickMenuItem(R.id.menu_post);
        app.settle(5000);
        String failed = app.screenText();
        assertTrue(failed, failed.contains(RuntimeEnvironment.getApplication().getString(R.string.error_psn_image_upload_unknown)));
        assertFalse(MessageStore.getInstance().getPendingMessages().isEmpty());
    }

    /** With a picture from the gallery: the user allows storage access and picks one. */
    private void pickPicture(Activity post) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post.findViewById(R.id.fab_add_photo).performClick();
        app.settle(500);
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        source.getListView().performItemClick(source.getListView().getChildAt(1), 1, 1);
        app.settle(500);
        Intent picked = new Intent().setData(Uri.fromFile(picture()));
        shadowOf(post).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK, picked);
        app.settle(2000);
    }
}
