/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer:exoplayer 1.x), which is not served here.
 * Audio device stand-in: it decodes and plays nothing, it only tracks the player state so the app
 * code runs. Only the members the app calls are present.
 */
package com.google.android.exoplayer.upstream;

/**
 * Buffers of one segment size.
 */
public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;

    /**
     * Only stores the size and never allocates buffers.
     */
    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
