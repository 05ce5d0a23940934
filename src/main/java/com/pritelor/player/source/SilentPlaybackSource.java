/*
 * A PlaybackSource whose single track is a DummyTrackRenderer, used when no real media source is
 * chosen. prepare() runs synchronously: it reports PREPARING, builds the track, hands it to the
 * listener, then reports READY. getTrack ignores its index, returning the one track once prepared
 * and null before.
 */
package com.pritelor.player.source;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

public class SilentPlaybackSource implements PlaybackSource {

	private int state = STATE_NEW;
	
	private SourceListener listener;
	
	private TrackRenderer[] tracks;
	
	private void setState(int state) {
		this.state = state;
		if(this.listener != null) {
			this.listener.onSourceStateChanged(state);
		}
	}
	
	@Override
	public void setListener(SourceListener listener) {
		this.listener = listener;
	}

	@Override
	public int getState() {
		return this.state;
	}

	@Override
	public TrackRenderer getTrack(int index) {
		// Any index, including 1 as used by setVolume in PlaybackImpl, gets track 0 after
		// prepare().
		return this.tracks == null ? null : this.tracks[0];
	}

	@Override
	public int getTrackCount() {
		return 1;
	}

	@Override
	public void prepare() {
		// PREPARING reaches the listener before the tracks exist, so PlaybackImpl reports STATE_PREPARING
		// meanwhile.
		setState(STATE_PREPARING);
		tracks = new TrackRenderer[getTrackCount()];
		tracks[0] = new DummyTrackRenderer();
		
		// Called with no null check, so setListener must come before prepare(). PlaybackImpl's
		// constructor does this.
		listener.onTracksReady(tracks);
		setState(STATE_READY);
	}

	@Override
	public void release() {
		listener = null;
	}
}
