/*
 * Describes a rotatable banner. Implementors supply the serial, name, link and image loading, and
 * the default methods return the same link and serial under the other names that the banner
 * controller, flipper and analytics ask for.
 */
package com.selbero.azimov.data;

import android.content.Context;

import com.selbero.azimov.util.loader.ResourceLoadedListener;

/**
 * A banner or header image shown by the ad rotators (BannerController, BannerFlipper): its
 * identity, its name, where a tap leads and how its image is loaded.
 */
public interface Advertisable {

    /**
     * @return the serial identifying the banner
     */
    long getSerial();

    /**
     * @return the banner's name, used in the analytics events
     */
    String getName();

    /**
     * @return where a tap on the banner leads
     */
    String getLinkUrl();

    /**
     * Loads the banner's image and hands it to the listener.
     *
     * @param landscape   true for the landscape image
     * @param wideScreen  true for the tablet (wide screen) image
     */
    void loadImage(Context context, boolean landscape, boolean wideScreen, ResourceLoadedListener listener);

    /**
     * @return where a tap on the banner leads (the name the banner controller uses)
     */
    default String getLink() {
        // All three aliases delegate, so overriding getLinkUrl alone changes what getLink and
        // getClickUrl return; overriding an alias instead makes it differ from getLinkUrl.
        return getLinkUrl();
    }

    /**
     * @return where a tap on the banner leads (the name the banner flipper uses)
     */
    default String getClickUrl() {
        return getLinkUrl();
    }

    /**
     * @return the banner's serial (the name the analytics events use)
     */
    default long getIdentifier() {
        return getSerial();
    }
}
