/*
 * Shows a full-screen interstitial picture with an optional skip button, and records impressions
 * and clicks. Each onResume loads the picture off the main thread, sizes it to the image view or
 * the screen, and shows it. onPause cancels a load that has not finished. When there is no
 * drawable or the load fails, the host's Callback is told the ad was dismissed, just as when skip
 * is pressed. Impressions and clicks are sent both to the tracking publisher and as analytics
 * events.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.pritelor.bus.EventBus;
import com.pritelor.tracking.events.EventPublisher;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;

import java.lang.ref.WeakReference;

public class InterstitialAdFragment extends BaseFragment {

    private RelativeLayout layout;
    private TextView skipButton;
    private ImageView imageView;
    /**
     * Starts as an empty reference, so dismissal calls do nothing when the host does not implement
     * Callback.
     */
    private WeakReference<Callback> callbackRef = new WeakReference<>(null);
    private Bitmap bitmap;
    /**
     * Holds the running image load. It is cleared in onPause so a late result does not reach the
     * views.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Tracking publisher fetched in onCreate. Impressions and clicks are published through it.
     */
    private EventPublisher adSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interstitial, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Callback) {
            callbackRef = new WeakReference<>((Callback) context);
        }
    }

    @Override
    protected boolean shouldRegisterBus() {
        // This fragment does not join the event bus.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layout = (RelativeLayout) view.findViewById(R.id.interstitial_layout);
        imageView = (ImageView) layout.findViewById(R.id.interstitial_image);
        skipButton = (TextView) layout.findViewById(R.id.interstitial_skip);
        // The layout stays hidden until showImage receives a drawable.
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adSubscription = ProductBase.getInstance().getComponent(EventBus.class).getPublisher();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The image view is cleared before the bitmap is recycled, so the view does not keep a
        // recycled bitmap.
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    /**
     * Runs on the io scheduler inside loadAd. In landscape the picture from
     * interstitialPictureIpad is tried first. The tall picture is the next fallback, and the local
     * drawable is the last one.
     */
    private Drawable loadImage(ImageUtils.ImageSize size) {
        // Get the resources
        final Context context = Controller.getContext();
        final Resources resources = context.getResources();

        // Load the bitmap
        Bitmap bitmap = null;
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitmap = InfoConfig.interstitialPictureIpad(size.getWidth(), size.getHeight());
        }

        if (bitmap == null) {
            bitmap = InfoConfig.interstitialPictureTall(size.getWidth(), size.getHeight());
        }

        // fall back to the local picture when there's no interstitial bitmap
        Drawable drawable;
        // Neither config picture returned a bitmap, so the local resource named by
        // interstitialPictureLocal is used.
        if (bitmap == null) {
            String url = InfoConfig.interstitialPictureLocal();
            drawable = ResourceHelper.getDrawableResource(context, url);
        } else {
            drawable = new BitmapDrawable(resources, bitmap);
        }

        return drawable;
    }

    /**
     * Runs on the main thread. A missing view (for example, when the view was never created) or a
     * missing drawable counts as no ad and dismisses through the callback.
     */
    private void showImage(Drawable drawable) {

        // check if window could be displayed
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
            layout.setVisibility(View.VISIBLE);

            // The event is published together with an identity mapper.
            adSubscription.publish(new AdInterstitialImpressionEvent(), InterstitialAdFragment::toImpressionEvent);

            // Log interstitial impression for analytics
            postEvent(new AnalyticsEvent("Advertising/Interstitials", "Impression", ""));
        } else {
            // notify
            Callback callback = callbackRef.get();
            if (callback != null) {
                callback.onAdDismissed();
            }
        }
    }

    /**
     * Identity mappers passed as method references to publish.
     */
    private static AdInterstitialClickEvent toClickEvent(AdInterstitialClickEvent event) {
        return event;
    }

    private static AdInterstitialImpressionEvent toImpressionEvent(AdInterstitialImpressionEvent event) {
        return event;
    }

    /**
     * With a blank link no analytics event is sent, no URL is opened and nothing is tracked in the
     * game API, but the click event is still published with that link.
     */
    private void onAdClicked(String link, View v) {

        // if value available, log click analytics and open link
        if (Util.isNotBlank(link)) {
            // Log interstitial click for analytics
            postEvent(new AnalyticsEvent("Advertising/Interstitials", "Click Through", link));

            // open the link
            Util.openUrl(getActivity(), link);

            GameApi.getInstance().track(GameActionType.INTERSTITIAL_CLICK);
        }

        // Publish the click event
        adSubscription.publish(new AdInterstitialClickEvent(link), InterstitialAdFragment::toClickEvent);
    }

    /**
     * Declared to throw Exception so it fits an RxJava Consumer.
     */
    private static void logError(Throwable err) throws Exception {
        Logger.logDebug("Interstitial_F", err.getMessage());
    }

    /**
     * Styles the skip button from theme keys, with resource values as defaults, and adds the click
     * handler. When the skip button is disabled, its visibility is left as the layout sets it.
     */
    private void setupSkipButton() {
        // Check if the skip button is enabled
        if (AppConfig.isInterstitialSkipButtonEnabled()) {

            Context context = getAppContext();

            // background
            skipButton.setBackgroundColor(ThemeLookup.getColorResource(context, R.color.interstitial_skip_bgColor));

            // text
            skipButton.setText(ThemeLookup.getString("interstitial_skip_text"));

            // size and style
            skipButton.setTextSize(ThemeLookup.getDimension("interstitial_skip_textSize", R.dimen.interstitial_skip_textSize));
            skipButton.setTypeface(null, ThemeLookup.getIntResourceWithKey("interstitial_skip_textStyle", R.integer.interstitial_skip_textStyle));

            // color
            skipButton.setTextColor(ThemeLookup.getColorResource(context, R.color.interstitial_skip_textColor));

            // apply the alignment
            ViewGroup.LayoutParams layoutParams = skipButton.getLayoutParams();
            // The alignment rule is applied only when the button sits in a RelativeLayout.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams skipButtonLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                skipButtonLayoutParams.addRule(ThemeLookup.getIntResourceWithKey("interstitial_skip_textAlign", R.integer.interstitial_skip_textAlign));
            }

            // set click handler
            skipButton.setOnClickListener(InterstitialAdFragment.this::onSkipClicked);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the image view's size. Before layout that size is 0, so the screen size is used
     * instead; for example, a 0×0 view on a 1080×1920 screen asks for 1080×1920.
     */
    private void loadAd() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        if (width == 0 || height == 0) {
            width = ImageUtils.getScreenWidth(Controller.getContext());
            height = ImageUtils.getScreenHeight(Controller.getContext());
        }

        ImageUtils.ImageSize size = new ImageUtils.ImageSize(width, height);
        // Loads the image on a background scheduler and delivers it on the main thread. Errors are
        // logged and then reported to the host as a dismissal.
        disposables.add(io.reactivex.Observable.just(size)
                .map(InterstitialAdFragment.this::loadImage)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Drawable>) InterstitialAdFragment.this::showImage,
                        (io.reactivex.functions.Consumer<Throwable>) err -> {
                            // A load error is logged and then treated like a missing picture,
                            // which dismisses the ad.
                            logError(err);
                            showImage(null);
                        }));
    }

    /**
     * Runs on every resume, so the picture is loaded again and the link is read again each time.
     */
    private void setupAd() {
        // Load the image
        loadAd();
        // Check the skip button
        setupSkipButton();

        // Setup button
        final String link = InfoConfig.interstitialPictureLink();
        imageView.setOnClickListener(v -> {
            onAdClicked(link, v);
        });
    }

    private void onSkipClicked(View view) {
        // Press skip
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.onAdDismissed();
        }
    }

    /**
     * Implemented by the hosting context and picked up in onAttach.
     */
    public interface Callback {
        void onAdDismissed();
    }

}
