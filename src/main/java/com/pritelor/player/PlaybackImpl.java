/*
 * Adapts an ExoPlayer to the Playback interface, with the player's tracks supplied by a
 * PlaybackSource. The constructor makes this object the listener of both the source and the
 * player. prepare() only asks the source to prepare; the player itself is prepared later, when the
 * source hands over its tracks through onTracksReady. State from both sides is merged for the
 * single PlaybackListener: the source's preparing state is reported as ExoPlayer's preparing
 * state, and the player's own preparing state is dropped.
 */
package com.pritelor.player;

import android.view.Surface;

import com.pritelor.config.AppConfig;
import com.pritelor.player.source.PlaybackSource;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

public class PlaybackImpl implements Playback, PlaybackSource.SourceListener, ExoPlayer.Listener {

	protected ExoPlayer player;
	
	protected Surface surface;
	
	protected PlaybackSource source;
		
	protected PlaybackListener listener;
	
	public PlaybackImpl(PlaybackSource source) {
		this.source = source;
		// The renderer count the player is created with comes from the source's getTrackCount(),
		// so the source must report its final track count before prepare().
		this.source.setListener(this);

		// create the player
		player = ExoPlayer.Factory.newInstance(this.source.getTrackCount(), AppConfig.getAndroidMediaPlayerMinBufferMs(), AppConfig.getAndroidMediaPlayerMinRebufferMs());
		player.addListener(this);
	}
	
	/**
	 * Sends the surface field's value to track 0 with message type 1, either waiting until the
	 * player has handled it or only queuing it. Nothing is sent while the source has no track 0,
	 * for example before prepare().
	 */
	private void updateSurface(boolean blocking) {
		TrackRenderer track = source.getTrack(0);
		if(track != null) {
			if(blocking) {
				player.blockingSendMessage(track, 1, surface);
			}
			else {
				player.sendMessage(track, 1, surface);
			}
		}
	}
	
	@Override
	public int getState() {
		// report the player as preparing while the source prepares
		if(source.getState() == PlaybackSource.STATE_PREPARING) {
			return ExoPlayer.STATE_PREPARING;
		}
		// Outside source preparation, the ExoPlayer playback state is returned unchanged.
		return player.getPlaybackState();
	}

	@Override
	public void setVolume(float volume) {
		// Volume goes only to the track at index 1 and is clamped to 0..1: 1.4 becomes 1 and -0.2
		// becomes 0. If the source returns null for index 1, the call does nothing.
		TrackRenderer track = source.getTrack(1);
		if(track != null) {
			float newVol = Math.min(Math.max(volume, 0f), 1f);
			player.sendMessage(track, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, newVol);
		}
	}

	@Override
	public void onSourceStateChanged(int state) {
		// Only the source's preparing state is forwarded, as the player's preparing state; source readiness
		// arrives through onTracksReady.
		if(this.listener != null && state==PlaybackSource.STATE_PREPARING) {
			this.listener.onStateChanged(this.player.getPlayWhenReady(), ExoPlayer.STATE_PREPARING);
		}
	}

	@Override
	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPlayWhenReadyCommitted() {
		/* no op */
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		if(this.listener != null) {
			this.listener.onError(error);
		}
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		player.setPlayWhenReady(playWhenReady);
	}
	
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if(this.listener != null) {
			// the preparing state is not forwarded from the player
			if(playbackState == ExoPlayer.STATE_PREPARING) {
				/* no op */
			}
			else {
				this.listener.onStateChanged(playWhenReady, playbackState);
			}
		}
	}

	@Override
	public void seekTo(long pos) {
		player.seekTo(pos);
	}

	@Override
	public void prepare() {
		source.prepare();
	}

	@Override
	public boolean isPlaying() {
		// This reports the requested play flag, not actual output, so it is true while buffering
		// or even before prepare() once play was requested.
		return player.getPlayWhenReady();
	}

	@Override
	public void release() {
		// The player is released first, then the source. The listener is cleared so that any later
		// player or source callback is not forwarded, because every forwarding path checks it for
		// null.
		player.release();
		source.release();
		listener = null;
	}

	@Override
	public long getDuration() {
		return player.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public int getBufferedPercentage() {
		return player.getBufferedPercentage();
	}

	@Override
	public void onTracksReady(TrackRenderer[] tracks) {
		// The surface message is queued without waiting, and then the player is prepared with
		// exactly the renderers the source built.
		updateSurface(false);
		player.prepare(tracks);
	}
}
