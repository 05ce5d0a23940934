/*
 * Builds a centred image and a spinner in one frame. setGalleryHeaderThumbsProvider resets the
 * tile to its loading look and asks the provider for a thumbnail. showThumbnail, the
 * ThumbnailListener callback, stores the reported position, hides the spinner, and either hides
 * the whole tile or loads the URL into the image. A tap hands that stored position back to the
 * provider's onItemClicked.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selbero.azimov.thumbnails.ThumbnailListener;
import com.selbero.azimov.thumbnails.ThumbnailLoader;
import com.selbero.azimov.util.ImageUtils;

/**
 * A gallery tile that shows one thumbnail from a gallery (e.g. the Instagram photos) and opens
 * the gallery at that photo when tapped. A spinner shows while the thumbnail is loading; with no
 * thumbnail to show the tile hides.
 */
public class GalleryPreviewView extends FrameLayout implements ThumbnailListener {

    private final ImageView imageView;
    private final ProgressBar progressView;
    private ThumbnailLoader thumbsProvider;
    /**
     * -1 means no thumbnail yet: taps are ignored until showThumbnail reports a position of 0 or
     * more.
     */
    private int position = -1;

    public GalleryPreviewView(Context context) {
        this(context, null);
    }

    public GalleryPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new AzimovImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbsProvider != null && position >= 0) {
                    thumbsProvider.onItemClicked(position, getContext());
                }
            }
        });
    }

    /**
     * Sets the gallery the tile previews and starts loading its thumbnail.
     */
    public void setGalleryHeaderThumbsProvider(ThumbnailLoader provider) {
        this.thumbsProvider = provider;
        // Reset so a tap while the new provider loads doesn't open the previous photo's position.
        this.position = -1;
        progressView.setVisibility(VISIBLE);
        imageView.setVisibility(INVISIBLE);
        if (provider != null) {
            // With a null provider the tile keeps its loading look and taps do nothing.
            provider.loadThumbnail(this);
        }
    }

    @Override
    public void showThumbnail(final String url, final int position) {
        // the provider may answer from a worker thread
        post(new Runnable() {
            @Override
            public void run() {
                // Stored even when negative, so a failed load also turns taps off.
                GalleryPreviewView.this.position = position;
                progressView.setVisibility(GONE);
                if (url == null || position < 0) {
                    // setGalleryHeaderThumbsProvider doesn't undo this, so a hidden tile stays
                    // hidden until a later showThumbnail succeeds.
                    setVisibility(GONE);
                    return;
                }
                setVisibility(VISIBLE);
                imageView.setVisibility(VISIBLE);
                ImageUtils.ImageLoader.load(imageView, url).show();
            }
        });
    }
}
