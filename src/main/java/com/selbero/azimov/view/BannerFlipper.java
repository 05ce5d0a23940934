package com.selbero.azimov.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.util.Logger;
import com.pritelor.core.app.ProductBase;
import com.pritelor.bus.EventBus;
import com.pritelor.events.sink.EventSink;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.R;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.data.Advertisable;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.menu.BannerClickEvent;
import com.selbero.azimov.menu.BannerImpressionEvent;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.loader.ResourceLoadedListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class can be used to cycle through banners.
 */
public class BannerFlipper extends ViewFlipper {
    /**
     * previousIndex and currentIndex start at -1 so the first load advances to 0 and
     * showTransition skips the animation and impression for the very first banner.
     */
    protected int previousIndex = -1;
    protected int currentIndex = -1;
    protected List<Advertisable> banners;
    protected long intervalMillis;

    private androidx.fragment.app.FragmentActivity context;
    private androidx.fragment.app.Fragment fragment;
    private long animationDuration = 500;
    /**
     * Starts out disposed, so the first call to scheduleNextRotation always creates a timer.
     */
    private io.reactivex.disposables.Disposable autoRotateSubscription = io.reactivex.disposables.Disposables.disposed();
    private EventSink eventBus;

    private OnBannerLoadedListener loadedListener;

    private boolean allowImages;
    private boolean allowVideos;

    /**
     * Default constructor with banners and interval.
     *
     * @param fragment       the fragment
     * @param banners        the banners
     * @param intervalMillis interval in milliseconds
     */
    public BannerFlipper(final androidx.fragment.app.Fragment fragment, List<Advertisable> banners, long intervalMillis) {
        super(fragment.getActivity());

        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.banners = banners;
        this.intervalMillis = intervalMillis;

        // get app config
        ScreenMode config = ScreenMode.INDEPENDENT;
        if (fragment instanceof BackHandler) {
            config = ((BackHandler) fragment).getScreenMode();
        }
        allowImages = Util.shouldAllowImages(context, config);
        allowVideos = Util.shouldAllowVideos(context, config);

        eventBus = ProductBase.getInstance().getComponent(EventBus.class).getSink();

        // start loading the first banner
        if (banners.size() > 0) {
            // Only the first banner is requested here; later banners load one per rotation tick
            // until every banner has its own child view.
            loadCurrentBanner();
        }
    }

    /**
     * Default constructor with banners, interval and animation duration.
     *
     * @param fragment          the fragment
     * @param banners           the banners
     * @param intervalMillis    interval in milliseconds
     * @param animationDuration the duration of the animations
     */
    public BannerFlipper(androidx.fragment.app.Fragment fragment, List<Advertisable> banners, long intervalMillis,
            long animationDuration) {
        this(fragment, banners, intervalMillis);
        // Assigned after the delegated constructor has already started the first load; the
        // animations read this value only when the transition runs.
        this.animationDuration = animationDuration;
    }

    /**
     * Default constructor with banners, interval and loaded listener.
     *
     * @param fragment       the fragment
     * @param banners        the banners
     * @param intervalMillis interval in milliseconds
     * @param loadedListener the loaded listener
     */
    public BannerFlipper(androidx.fragment.app.Fragment fragment, List<Advertisable> banners, long intervalMillis,
            OnBannerLoadedListener loadedListener) {
        this(fragment, banners, intervalMillis);
        this.loadedListener = loadedListener;
    }

    public interface OnBannerLoadedListener {
        void onBannerLoaded(View view);
    }

    /**
     * Clicking on the banner will show the target (if any) and dispatch an analytics event.
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each image view is tagged with the banner index it was created for, so a click
            // reports the banner that was tapped, not necessarily the one being shown.
            int currentIndex = (int) view.getTag();

            // send event
            Advertisable banner = banners.get(currentIndex);
            final String target = banner.getClickUrl();
            final BannerClickEvent event = new BannerClickEvent(banner);
            eventBus.dispatch(event, t -> t);

            // check if there is a target
            if (TextUtils.isEmpty(target)) {
                return;
            }

            // send click event
            Advertisable currBanner = banners.get(BannerFlipper.this.currentIndex);
            trackEvent(new AnalyticsEvent("Advertising/Banners", "Click Through", currBanner
                    .getName()));

            // track
            HashMap<String, Object> actionOptions = new HashMap<>();
            actionOptions.put("serial", banner.getSerial());

            GameApi.getInstance().trackWithData(GameActionType.BANNER_CLICK, actionOptions);

            Util.LinkOpener opener = Util.LinkOpener.create(context, target);
            opener.open();
        }
    };

    private void trackEvent(final AnalyticsEvent e) {
        ProductBase.getInstance().getAnalytics().track(e);
    }

    /**
     * Tick handler, will be called every tick interval.
     *
     * @param tick tick count
     */
    private void onRotationTick(@SuppressWarnings("WeakerAccess") Long tick) throws Exception {
        // Each tick advances to the next banner, so the interval sets how long each banner stays
        // on screen.
        loadCurrentBanner();
    }

    /**
     * Error handler for the rotation timer.
     *
     * @param e the error
     */
    private static void logError(Throwable e) throws Exception {
        Logger.logDebug("AdGallery", e.getMessage());
    }

    /**
     * Get slide in animation.
     *
     * @return animation
     */
    private Animation slideInAnimation() {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(animationDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    /**
     * Get slide out animation.
     *
     * @return animation
     */
    private Animation slideOutAnimation() {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(animationDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    /**
     * Start auto rotation.
     */
    protected void startAutoRotate() {
        scheduleNextRotation();
    }

    /**
     * Stop auto rotation.
     */
    public void stopAutoRotate() {
        autoRotateSubscription.dispose();
    }

    /**
     * Start the rotation timer if it isn't running.
     */
    public void scheduleNextRotation() {
        // Guard keeps repeated calls from stacking timers; startAutoRotate is called after every
        // transition, and this makes those calls no-ops while a timer is running.
        if (autoRotateSubscription.isDisposed()) {
            // The first tick fires after intervalMillis, then every intervalMillis.
            autoRotateSubscription = io.reactivex.Observable.interval(intervalMillis, intervalMillis, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((io.reactivex.functions.Consumer<Long>) this::onRotationTick, (io.reactivex.functions.Consumer<Throwable>) BannerFlipper::logError);
        }
    }

    /**
     * Start the download of the banner after {@link #currentIndex}.
     */
    protected void loadCurrentBanner() {
        previousIndex = currentIndex;
        currentIndex++;
        // Wraps around; with 3 banners the index runs 0, 1, 2, 0, 1, ...
        if (currentIndex >= banners.size()) {
            currentIndex = 0;
        }

        // if we've already loaded all banners, we can just show them
        if (getChildCount() == banners.size()) {
            startAutoRotate();
            showTransition();
        } else {
            banners.get(currentIndex).loadImage(context, allowImages, allowVideos, new ResourceLoadedListener() {
                @Override
                public void resourceLoaded(String resourceId, final Bitmap image, boolean isDrawable) {
                    // A null image leaves the banner without a view and starts no rotation, so the
                    // flipper stays on the previous banner.
                    if (image != null) {
                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // getCurrentBannerImageView appends a new child when the index is
                                // past the end, so children stay in banner order only if images
                                // arrive in index order.
                                getCurrentBannerImageView().setImageBitmap(image);
                                showTransition();
                                startAutoRotate();

                                // Fires only for the first banner, giving the caller one signal
                                // that the flipper has content to show.
                                if (loadedListener != null && currentIndex == 0) {
                                    loadedListener.onBannerLoaded(BannerFlipper.this);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Show the transition from {@link #previousIndex} to {@link #currentIndex}.
     */
    protected void showTransition() {
        // Nothing is animated or counted as an impression on the first display, or when a single
        // banner wraps onto itself.
        if (previousIndex != -1) {
            if (previousIndex != currentIndex) {
                // only apply animations if we're doing sliding
                if (FeatureFlags.isWhatsonBannerSliding()) {
                    setInAnimation(slideInAnimation());
                    setOutAnimation(slideOutAnimation());
                }

                // Moving forward shows the next child; a wrap back to index 0 jumps straight to
                // the first child.
                if (previousIndex < currentIndex) {
                    showNext();
                } else {
                    setDisplayedChild(0);
                }

                // track impression
                trackImpression();
            }
        }
    }

    /**
     * Track the impression of the ad.
     */
    public void trackImpression() {
        Advertisable advertable = banners.get(currentIndex);
        BannerImpressionEvent event = new BannerImpressionEvent(advertable);
        eventBus.dispatch(event, t -> t);
        String name = advertable.getName();
        trackEvent(new AnalyticsEvent("Advertising/Banners", "Impression", name));
    }

    /**
     * Get the banner image view. If the current view index is after the last view in the flipper,
     * we add a new ImageView to the flipper.
     *
     * @return the image view
     */
    protected ImageView getCurrentBannerImageView() {
        // Child views are created lazily, one per banner, as the rotation reaches each index.
        if (currentIndex >= getChildCount()) {
            // add to view
            ResizableImageView imageView = new ResizableImageView(getContext(), null);
            imageView.setBackgroundColor(ThemeLookup.getColorResource(getContext(),
                    R.color.whatson_banner_bg));
            imageView.setOnClickListener(bannerClickListener);
            imageView.setTag(currentIndex);
            addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        } else {
            return (ImageView) getChildAt(currentIndex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A single banner, or none, never rotates.
        if (banners.size() < 2) {
            return;
        }
        startAutoRotate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is stopped before detaching so ticks do not reach a view that is off screen.
        autoRotateSubscription.dispose();
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            // stop flipping if detaching fails
            stopFlipping();
        }
    }

}
