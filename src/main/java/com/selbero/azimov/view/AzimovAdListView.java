/*
 * Stacks a ListView and a centred spinner in one frame and chooses which of them, or a caller's
 * empty view, ListView shows while its adapter has no rows. startRefresh enters the loading state
 * and setAdapter with a non-null adapter leaves it. Banners become list headers: addBanner adds
 * one reusable image header, while setBannerController adds the controller's switcher and starts
 * or stops its rotation from the adsEnabled and resumed flags.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selbero.azimov.data.Advertisable;
import com.selbero.azimov.menu.BannerController;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen's list: a ListView with its empty view and a loading state, plus the banner ads
 * shown with it. Views declared inside it in a layout (such as its empty view) stay its children.
 *
 * @param <A> the adapter type
 */
public class AzimovAdListView<A extends ListAdapter> extends FrameLayout {

    /** Empty state: the empty view shows when the adapter has no rows. */
    public static final int EMPTY_STATE_EMPTY = 0;
    /** Loading state: a progress indicator shows instead of the empty view. */
    public static final int EMPTY_STATE_LOADING = 1;

    protected final ListView listView;
    private final ProgressBar loadingView;
    private View emptyView;
    /**
     * Mirrors the views this class has added as list headers, so addHeader skips a view already
     * added and removeHeader leaves other headers alone.
     */
    private final List<View> headers = new ArrayList<>();
    private BannerController bannerController;
    private boolean adsEnabled = true;
    /**
     * Set by resume and cleared by pause; setAdsEnabled(true) starts the rotation only while it is
     * set, leaving that to resume otherwise.
     */
    private boolean resumed;
    private String itemType;
    /**
     * Created on the first addBanner and reused after, so a later call swaps the image and tap
     * target instead of adding a second header.
     */
    private ResizableImageView bannerView;

    public AzimovAdListView(Context context) {
        this(context, null);
    }

    public AzimovAdListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AzimovAdListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listView = new AzimovListView(context);
        listView.setId(android.R.id.list);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        // Hidden at first; once setEmptyState makes it the list's empty view, ListView itself
        // shows it whenever the adapter has no rows.
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAdapter(A adapter) {
        listView.setAdapter(adapter);
        // A null adapter keeps whatever state is current, so a spinner shown by startRefresh
        // stays.
        if (adapter != null) {
            // the rows have arrived: the loading state (see startRefresh) ends
            setEmptyState(EMPTY_STATE_EMPTY);
        }
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    /**
     * Shows the loading state until an adapter is set.
     */
    public void startRefresh() {
        setEmptyState(EMPTY_STATE_LOADING);
    }

    /**
     * Shows the first of the given banners above the rows (when ads are enabled); a tap opens its
     * link.
     */
    public void addBanner(List<? extends Advertisable> banners) {
        if (banners == null || banners.isEmpty() || !adsEnabled) {
            return;
        }
        final Advertisable banner = banners.get(0);
        if (bannerView == null) {
            bannerView = new ResizableImageView(getContext(), null);
            bannerView.setAdjustViewBounds(true);
            addHeader(bannerView);
        }
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openUrl(getContext(), banner.getLinkUrl());
            }
        });
        final ResizableImageView target = bannerView;
        banner.loadImage(getContext(), false, false, (key, bitmap, isAsync) -> {
            if (bitmap != null) {
                // Set through post so it runs on the UI thread even when the bitmap arrives later
                // from a download; a null bitmap leaves the previous image.
                target.post(() -> target.setImageBitmap(bitmap));
            }
        });
    }

    /**
     * Sets the view shown while the list is empty; a view without a parent is added to this one.
     */
    public void setEmptyView(View view) {
        // ListView only shows and hides its current empty view, so the one being replaced is
        // hidden here or it could stay on screen.
        if (emptyView != null && emptyView != view) {
            emptyView.setVisibility(GONE);
        }
        emptyView = view;
        // A view already in a layout, such as one declared inside this view, keeps its parent;
        // only a detached view is added to fill the frame.
        if (view != null && view.getParent() == null) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listView.setEmptyView(view);
    }

    /**
     * @param state {@link #EMPTY_STATE_EMPTY} or {@link #EMPTY_STATE_LOADING}
     */
    public void setEmptyState(int state) {
        // Each branch hides the view it swaps out, for the same reason as in setEmptyView: LOADING
        // hides the caller's empty view, any other value hides the spinner.
        if (state == EMPTY_STATE_LOADING) {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
            listView.setEmptyView(loadingView);
        } else {
            loadingView.setVisibility(GONE);
            listView.setEmptyView(emptyView);
        }
    }

    public void addHeader(View header) {
        if (!headers.contains(header)) {
            headers.add(header);
            listView.addHeaderView(header);
        }
    }

    public void removeHeader(View header) {
        if (headers.remove(header)) {
            listView.removeHeaderView(header);
        }
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
        if (bannerController != null) {
            // Enabling while paused does nothing yet; disabling stops the rotation whether or not
            // the screen is shown.
            if (adsEnabled && resumed) {
                bannerController.start();
            } else if (!adsEnabled) {
                bannerController.stop();
            }
        }
    }

    public void setBannerController(BannerController bannerController) {
        this.bannerController = bannerController;
        addHeader(bannerController.getSwitcher());
    }

    /**
     * Starts the banner rotation (the screen is shown).
     */
    public void resume() {
        resumed = true;
        if (adsEnabled && bannerController != null) {
            bannerController.start();
        }
    }

    /**
     * Stops the banner rotation (the screen is hidden).
     */
    public void pause() {
        resumed = false;
        if (bannerController != null) {
            bannerController.stop();
        }
    }
}
