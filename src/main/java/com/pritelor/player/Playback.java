/*
 * Contract for a controllable audio player: state, position, duration and buffer queries, volume,
 * seeking and play/pause, with prepare and release around its use and a listener that receives
 * state changes and errors.
 */
package com.pritelor.player;

public interface Playback {

	int getState();
	
	void setVolume(float volume);
	
	void seekTo(long pos);
	
	void setListener(PlaybackListener listener);
	
	void setPlayWhenReady(boolean playWhenReady);
	
	void prepare();
	
	boolean isPlaying();
	
	void release();
	
	long getDuration();
	
	long getCurrentPosition();
	
	int getBufferedPercentage();
	
	public interface PlaybackListener {
		public void onStateChanged(boolean playWhenReady, int playbackState);
		public void onError(Exception ex);
	}
}
