/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer:exoplayer 1.x), which is not served here.
 * Audio device stand-in: it decodes and plays nothing, it only tracks the player state so the app
 * code runs. Only the members the app calls are present.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.DrmSessionManager;

/**
 * Renders an audio track with the platform decoders. The stand-in plays nothing.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /** Told about audio renderer events. */
    public interface EventListener {
    }

    /** Message type of the volume (a Float). */
    public static final int MSG_SET_VOLUME = 1;

    private final SampleSource source;

    /**
     * Keeps only the source and ignores the other arguments, and the inherited handler drops
     * MSG_SET_VOLUME, so volume has no effect.
     */
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, EventListener eventListener, AudioCapabilities audioCapabilities,
            int streamType) {
        this.source = source;
    }
}
