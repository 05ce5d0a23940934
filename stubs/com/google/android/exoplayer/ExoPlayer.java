/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer:exoplayer 1.x), which is not served here.
 * Audio device stand-in: it decodes and plays nothing, it only tracks the player state so the app
 * code runs. Only the members the app calls are present.
 */
package com.google.android.exoplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player. The stand-in keeps the play-when-ready flag, the position and the state: once
 * prepared it is ready (it has nothing to load), and it never advances.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Told of player state changes and errors. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Makes players. */
    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new StandInPlayer();
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    int getPlaybackState();

    void release();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}

/**
 * The stand-in player.
 */
final class StandInPlayer implements ExoPlayer {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long position;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Goes straight to ready, where the real player passes through preparing first.
        setState(STATE_READY);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // Runs the message at once on the caller's thread, unlike the real player's playback
            // thread.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        sendMessage(target, messageType, message);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        position = positionMs;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void release() {
        setState(STATE_IDLE);
        listeners.clear();
    }

    @Override
    public long getDuration() {
        // Always 0, unlike the real duration.
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public int getBufferedPercentage() {
        return state == STATE_READY ? 100 : 0;
    }

    private void setState(int state) {
        this.state = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
