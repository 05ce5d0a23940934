/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer:exoplayer 1.x), which is not served here.
 * Audio device stand-in: it decodes and plays nothing, it only tracks the player state so the app
 * code runs. Only the members the app calls are present.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

/**
 * Samples read from a uri by the extractors.
 */
public final class ExtractorSampleSource implements SampleSource {
    private final Uri uri;

    /**
     * Keeps only the uri, ignores the other arguments and reads nothing.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
            int requestedBufferSize, Extractor... extractors) {
        this.uri = uri;
    }
}
