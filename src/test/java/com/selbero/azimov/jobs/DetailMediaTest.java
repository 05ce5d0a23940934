/*
 * Checks a speaker's media on detail page /index/1 in three ways. The music row must offer the
 * audio through a chooser, and the header's quick play must start it in the app's own MediaPlayer.
 * The video row must show the video in the page. Robolectric's ShadowMediaPlayer plays the audio,
 * and a create listener records every player the app makes.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Details: a speaker's music and video rows, and the header's quick play through the app's own player. */
@RunWith(RobolectricTestRunner.class)
public class DetailMediaTest {

    /**
     * The one URL used to register the audio and to compare with what the app sends and plays.
     */
    private static final String MUSIC = "http://example.org/demo2026/interview.mp3";

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
        // the device's audio: the interview lasts a minute and is ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theMusicRowOffersTheAudioAndTheHeaderPlaysItInTheAppsPlayer() {
        app.launch(DualPanelActivity.class);
        app.open("/index/1");

        Intent chooser = app.tapForIntent("Interview");
        assertNotNull(app.screenText(), chooser);
        Intent audio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MUSIC, audio.getDataString());
        assertEquals("audio/*", audio.getType());

        // the header's quick play lists the speaker's media; the interview plays in the app's player
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Set before the header click, so the player the quick play creates is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app.top().findViewById(R.id.header_play).performClick();
        app.settle(1000);
        app.tapInDialog("Interview");
        // Exactly one player must be created, with this source and in the STARTED state, which
        // shows that playback began.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(MUSIC), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void theVideoRowPlaysTheVideo() {
        app.launch(DualPanelActivity.class);
        app.open("/index/1");

        app.tap("Keynote video");
        // The screen text renders the video view as [video] followed by its URL.
        assertTrue(app.screenText(), app.screenText().contains("[video] http://example.org/demo2026/keynote.mp4"));
    }
}
