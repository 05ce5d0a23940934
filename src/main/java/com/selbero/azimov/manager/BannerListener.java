package com.selbero.azimov.manager;

/**
 * Told by a BannerController about its banner view.
 */
public interface BannerListener {
    /** The banner view's height changed to the given height in pixels. */
    void onBannerHeightChanged(int height);
}
