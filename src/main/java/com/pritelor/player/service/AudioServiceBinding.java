package com.pritelor.player.service;

import android.os.IBinder;

/**
 * Contract between the audio service and bound clients for control and playback callbacks.
 */
public interface AudioServiceBinding {

    interface AudioServiceBinder extends IBinder {

        /**
         * Listener for playback changes
         */
        void setListener(PlaybackListener listener);

        /**
         * seek to the given position
         */
        void seekTo(long position);

        /**
         * Play or pause the media
         */
        void setPlaying(boolean playing);

        /**
         * Called to close the player
         */
        void requestStop();

        /**
         * Return the title
         */
        String getTitle();

        /**
         * Return the subtitle
         */
        String getSubtitle();

        /**
         * Returns true if player is ready
         */
        boolean isReady();

        /**
         * Retrieves the player state
         */
        int getPlayerState();

        /**
         * Returns true if we are playing
         */
        boolean isPlaying();

        /**
         * Buffered amount from 0 to 100, and 0 when there is no player.
         */
        int getBufferPercentage();

        long getCurrentPosition();

        /**
         * Duration in milliseconds, or -1 when unknown or there is no player.
         */
        long getDuration();
    }

    interface PlaybackListener {
        void onPlaybackStateChanged(int playbackState, boolean isPlaying);

        void onPlaybackError(Exception e);
    }
}
