/*
 * Builds a Playback for a media Uri by picking its source: a UriPlaybackSource that streams the
 * Uri when type is 0 and mediaType is 3, and a SilentPlaybackSource otherwise. The chosen source
 * is then wrapped in PlaybackImpl. createPlayback always passes mediaType 3, so through that entry
 * point only type decides the source.
 */
package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

import com.pritelor.player.source.PlaybackSource;
import com.pritelor.player.source.SilentPlaybackSource;
import com.pritelor.player.source.UriPlaybackSource;
import com.google.android.exoplayer.util.Util;
import com.selbero.azimov.R;

public class DefaultPlaybackFactory implements PlaybackFactory {

	@Override
	public Playback createPlayback(Context ctx, Uri media, int type) {
		return createPlaybackForType(ctx, media, type, 3);
	}

	public Playback createPlaybackForType(Context ctx, Uri media, int type, int mediaType) {
		PlaybackSource source = null;
		
		// create the source
		if(type == 0) {
			if(mediaType == 3) {
				// The user agent sent with the stream requests is built from the app name string
				// resource.
				source = new UriPlaybackSource(ctx, 
						Util.getUserAgent(ctx, ctx.getString(R.string.app_name)), media);
			}
			else {
				source = new SilentPlaybackSource();
			}
		}
		else {
			source = new SilentPlaybackSource();
		}
		
		return new PlaybackImpl(source);
	}
}
