package com.pritelor.player.source;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Defines interface for a playback source.
 */
public interface PlaybackSource {

	
	/**
	 * Defines callback listener.
	 */
	public interface SourceListener {
		/**
		 * Called once the tracks are built.
		 */
		public void onTracksReady(TrackRenderer[] tracks);
		
		public void onSourceStateChanged(int state);
	}
	
	/**
	 * Source states run NEW, PREPARING and READY in that order.
	 */
	public static final int STATE_NEW = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_READY = 2;
	
	/**
	 * Sets the listener.
	 */
	public void setListener(SourceListener listener);
	
	/**
	 * Returns the current state.
	 */
	public int getState();
	
	/**
	 * Gets the track at the specified index.
	 */
	public TrackRenderer getTrack(int index);
	
	/**
	 * Returns available track count.
	 */
	public int getTrackCount();
	
	/**
	 * Prepares the source for playing.
	 */
	public void prepare();
	
	/**
	 * Releases the source.
	 */
	public void release();
}
