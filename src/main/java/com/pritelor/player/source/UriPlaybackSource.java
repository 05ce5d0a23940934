package com.pritelor.player.source;

import android.content.Context;
import android.net.Uri;

import com.pritelor.config.AppConfig;
import com.google.android.a.c.h;
import com.google.android.a.e.g;
import com.google.android.a.e.i;
import com.google.android.a.k;
import com.google.android.a.l;
import com.google.android.a.v;

public class UriPlaybackSource implements PlaybackSource {

	protected int state;
	
	protected String userAgent;
	
	protected Uri uri;
	
	protected Context context;
	
	protected SourceListener listener;
	
	protected v[] tracks;
	
	public UriPlaybackSource(Context ctx, String userAgent, Uri uri) {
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
	public v getTrack(int index) {
		// Only index 1 returns the single stored track; any other index returns null.
		return tracks == null || tracks.length < 1 ? null : (index == 1 ? tracks[0] : null);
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
		
		// Segment size comes in kilobytes; for example 64 KB times 256 segments makes 65536 bytes
		// per segment and 16777216 in all.
		int bufferSegmentSize = AppConfig.getAndroidMediaPlayerAudioBufferSegmentSizeKb() * 1024;
		int bufferSize = 
				bufferSegmentSize * AppConfig.getAndroidMediaPlayerAudioBufferSegmentCount();
		g allocator = new g(bufferSegmentSize);
		i dataSource = new i(context, userAgent);
		h src = 
				new h(this.uri, 
						dataSource,
						allocator, bufferSize);
		
		k renderer = new k(src, 
				l.a, 
				null, true, null, null, com.google.android.a.a.a_2.a(this.context), 
				3);

		tracks = new v[this.getTrackCount()];
		tracks[0] = renderer;
		
		// set state of prepared
		setState(PlaybackSource.STATE_READY);
		
		if(this.listener != null) {
			this.listener.onTracksReady(tracks);
		}
	}

	@Override
	public void release() {
		// The state stays READY after release.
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
