/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served here.
 * Only the members the app calls; the map renderer does no real work, it just lets the code run.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
