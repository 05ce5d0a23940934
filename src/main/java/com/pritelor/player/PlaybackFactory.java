/*
 * Contract for creating a Playback for a media Uri and a caller-chosen int type.
 */
package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

public interface PlaybackFactory {

	public Playback createPlayback(Context ctx, Uri media, int type);
}
