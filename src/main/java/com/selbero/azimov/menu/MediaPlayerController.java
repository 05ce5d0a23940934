package com.selbero.azimov.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.filter.Caption;
import com.selbero.azimov.interfaces.PlayerLifecycle;
import com.selbero.azimov.util.QuickMusicPlayer;
import com.squareup.otto.Subscribe;

/**
 * Class for handling incoming audio events
 */
public class MediaPlayerController implements PlayerLifecycle {

    // Private reference to player
    private QuickMusicPlayer player;

    /**
     * Create a controller for the given view and its activity
     *
     * @param view     the root view for the controller
     * @param activity the activity for the controller
     */
    public MediaPlayerController(View view, Activity activity) {
        //Instantiate the player
        player = new QuickMusicPlayer(activity, view);
    }

    /**
     * No setup on create; the player is built in the constructor.
     */
    @Override
    public void onCreate(Bundle bundle) {

    }

    /**
     * Any exception from the player is reported as not playing.
     */
    @Override
    public boolean isPlaying() {
        // Check the playing status
        try {
            // Asks the player whether audio is playing.
            return player.isPlaying();
        } catch (Exception e) {
            // Nothing to do here
            return false;
        }
    }

    /**
     * Pauses the current playback.
     */
    @Override
    public void pause() {
        // Pause playback
        player.pause();

    }

    /**
     * Playback state is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    /**
     * Nothing is restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {

    }

    /**
     * No work on start.
     */
    @Override
    public void onStart() {

    }

    /**
     * Playback continues on stop.
     */
    @Override
    public void onStop() {

    }

    /**
     * Registered only while resumed, so onPlayUrl events arrive only when visible.
     */
    @Override
    public void onResume() {
        // Register us for events
        EventHub.register(this);
    }

    /**
     * Pairs with the registration in onResume.
     */
    @Override
    public void onPause() {
        // Unregister us for events
        EventHub.unregister(this);
    }

    /**
     * Nothing is freed on low memory.
     */
    @Override
    public void onLowMemory() {

    }

    /**
     * The player cannot be used after release.
     */
    @Override
    public void onDestroy() {
        //Release player resources
        player.release();

    }

    /**
     * Back presses are never handled here.
     */
    @Override
    public boolean onBackPressed() {
        // Don't attempt to handle back press
        return false;
    }

    /**
     * Method as part of the audio event
     *
     * @param caption the caption that was played
     */
    @Subscribe
    public void onPlayUrl(Caption caption) {
        // Play
        player.play(caption.text);
    }

}
