/*
 * Streams audio from a URL and lets a ControllerView drive it through the MediaPlayerControl
 * interface. The MediaPlayer is created lazily on the first play and discarded by release, so the
 * next play builds a new one. play resets the player and prepares asynchronously; the prepared
 * listener starts playback and shows the controller, and completion hides it. pause schedules a
 * hide three seconds later, and start neutralises that hide by clearing controllerAutoHide.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;

import com.selbero.azimov.R;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.ControllerView;

public class QuickMusicPlayer implements MediaController.MediaPlayerControl {
    private ControllerView controller;
    private MediaPlayer mediaPlayer;
    private Handler handler;
    /**
     * Together with controllerAutoHide, decides whether a delayed hideControllerTask still hides
     * the controls when it runs.
     */
    private boolean paused = false;
    private boolean controllerAutoHide = true;


    /**
     * Create a new music player.
     *
     * @param activity The activity for which this will be attached.
     * @param anchor   A view to use as an anchor for the controller.
     */
    public QuickMusicPlayer(Activity activity, View anchor) {
        controller = new ControllerView(activity);
        controller.setMediaPlayer(this);
        controller.setAnchorView(anchor);
        // new Handler() binds to the constructing thread's Looper, so the player must be built on
        // a thread that has one.
        handler = new Handler();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Calls this class's start, which clears controllerAutoHide as well as starting
                // playback.
                start();
                controller.show(0);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hideController();
            }
        });
    }

    public void hideController() {
        controller.hideControls();
    }

    public void play(String url) {
        if (mediaPlayer == null) {
            initPlayer();
        }

        try {
            paused = false;
            // reset returns the player to the idle state, so setDataSource is allowed even when a
            // track was loaded before.
            mediaPlayer.reset();
            if (TextUtils.isEmpty(url)) {
                MessageFactory.createToast()
                        .setTextRes(R.string.cant_play_music)
                        .show();
            } else {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                controller.setEnabled(true);
                controller.show(0);
            }
        } catch (Exception e) {
            // setDataSource and prepareAsync can throw; every exception is only logged, and play
            // returns normally.
            Logger.error("QuickMusicPlayer", "Error", e);
        }
    }

    /**
     * stop throws IllegalStateException in states such as idle, so that exception is ignored
     * before release. Nulling the field makes the next play create a fresh player.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // ignored
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        controller.hideControls();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // These MediaPlayerControl methods delegate directly to mediaPlayer, so they only work
        // between play and release.
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        paused = true;
        controllerAutoHide = true;
        // Each pause posts its own task, and earlier tasks are not removed, so each task checks
        // the flags as they stand 3000 ms after its pause.
        handler.postDelayed(hideControllerTask, 3000L);
    }

    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            if (controllerAutoHide && paused) {
                controller.hideControls();
            }
        }
    };

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public void start() {
        // Clearing controllerAutoHide makes any pending hideControllerTask do nothing when it
        // runs.
        controllerAutoHide = false;
        mediaPlayer.start();
    }

}
