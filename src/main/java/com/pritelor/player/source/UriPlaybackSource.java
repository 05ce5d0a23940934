/*
 * Builds a single audio track that reads the given Uri. prepare() creates an extractor-based
 * sample source that fetches data through DefaultUriDataSource with the given user agent and
 * decodes it with a MediaCodecAudioTrackRenderer, using buffer sizes from AppConfig. Unlike
 * SilentPlaybackSource, it reports READY before delivering the tracks through onTracksReady.
 * release() clears the listener, tracks and inputs.
 */
package com.pritelor.player.source;

import android.content.Context;
import android.net.Uri;

import com.pritelor.config.AppConfig;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;

public class UriPlaybackSource implements PlaybackSource {

	protected int state;
	
	protected String userAgent;
	
	protected Uri uri;
	
	protected Context context;
	
	protected SourceListener listener;
	
	protected TrackRenderer[] tracks;
	
	public UriPlaybackSource(Context ctx, String userAgent, Uri uri) {
		// Nothing is created until prepare(); until then getTrack returns null.
		this.state = PlaybackSource.STATE_NEW;
		this.context = ctx;
		this.userAgent = userAgent;
		this.uri = uri;
	}
	
	private void setState(int state) {
		this.state = state;
		if(this.listener != null) {
			this.listener.onSourceStateChanged(this.state);
		}
	}
	
	@Override
	public int getState() {
		return state;
	}

	@Override
	public TrackRenderer getTrack(int index) {
		// Only index 0 returns the single stored track; any other index returns null.
		return tracks == null || tracks.length < 1 ? null : (index == 0 ? tracks[0] : null);
	}

	@Override
	public int getTrackCount() {
		return 1;
	}

	@Override
	public void setListener(SourceListener listener) {
		this.listener = listener;
	}

	@Override
	public void prepare() {
		setState(PlaybackSource.STATE_PREPARING);
		
		// The segment size is configured in KB and converted to bytes. For example, 64 KB gives
		// 65536 bytes, and with a segment count of 256 the total buffer is 65536 × 256 =
		// 16,777,216 bytes.
		int bufferSegmentSize = AppConfig.getAndroidMediaPlayerAudioBufferSegmentSizeKb() * 1024;
		int bufferSize = 
				bufferSegmentSize * AppConfig.getAndroidMediaPlayerAudioBufferSegmentCount();
		// The allocator hands out memory in segment-sized pieces, and bufferSize caps how much the
		// sample source may hold in total.
		DefaultAllocator allocator = new DefaultAllocator(bufferSegmentSize);
		DefaultUriDataSource dataSource = new DefaultUriDataSource(context, userAgent);
		ExtractorSampleSource src = 
				new ExtractorSampleSource(this.uri, 
						dataSource,
						allocator, bufferSize);
		
		MediaCodecAudioTrackRenderer renderer = new MediaCodecAudioTrackRenderer(src, 
				MediaCodecSelector.DEFAULT, 
				null, true, null, null, com.google.android.exoplayer.audio.AudioCapabilities.getCapabilities(this.context), 
				3);

		// The array length follows getTrackCount(), which is 1, matching the renderer count
		// PlaybackImpl gave the player.
		tracks = new TrackRenderer[this.getTrackCount()];
		tracks[0] = renderer;
		
		// set state of prepared
		setState(PlaybackSource.STATE_READY);
		
		// Without a listener the tracks are built but never handed over, so the player is never
		// prepared.
		if(this.listener != null) {
			this.listener.onTracksReady(tracks);
		}
	}

	@Override
	public void release() {
		// releaseSource runs before the fields are cleared; in this class it does nothing.
		this.releaseSource();
		this.listener = null;
		this.tracks = null;
		this.context = null;
		this.uri = null;
		this.userAgent = null;
	}
	
	public void releaseSource() {
		
	}

}
