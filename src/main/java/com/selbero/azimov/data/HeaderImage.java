/*
 * Supplies a header image as an Advertisable: an image URL paired with a caption. loadImage hands
 * the result to the caller's ResourceLoadedListener, either the bundled header drawable or an
 * ImageLoader fetch of the URL.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.loader.ResourceLoadedListener;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

public class HeaderImage implements Advertisable {

    private String imageUrl;
    private String caption;

    public HeaderImage(String imageUrl, String caption) {
        this.imageUrl = imageUrl;
        this.caption = caption;
    }

    @Override
    public String getLinkUrl() {
        // The caption string is what this type reports as its link URL.
        return caption;
    }

    @Override
    public void loadImage(Context context, boolean showPlaceHolder, boolean allowNetwork, ResourceLoadedListener l) {
        // An empty URL delivers the bundled placeholder, and the loader below is not run.
        if (TextUtils.isEmpty(imageUrl)) {
            l.resourceLoaded(
                    null,
                    BitmapFactory.decodeResource(
                            context.getResources(),
                            R.drawable.multievent_header),
                    false
            );
            return;
        }

        // A non-empty URL is handed to ImageLoader together with the caller's listener. The
        // showPlaceHolder and allowNetwork arguments are not passed on.
        ImageLoader.create(imageUrl, l).load();
    }

    @Override
    public long getSerial() {
        // hashCode is not overridden here, so the serial is the object's identity hash and differs
        // between two instances with the same URL and caption.
        return hashCode();
    }

    @Override
    public String getName() {
        return "";
    }
}
