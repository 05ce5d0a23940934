/*
 * Fetches a banner list plus slide timing settings for a language, preferring a cached JSON string
 * keyed by the banners URL. loadAbout first reads the cache and checks the expiry record for that
 * same URL. A fresh copy is parsed in place. Otherwise an ApiRequest GET is sent, and its response
 * is parsed, cached and stamped with a refresh interval. AboutData.parse turns either JSON source
 * into the result, and each branch reports through one AboutCallback method.
 */
package com.selbero.azimov.multievent;

import android.content.Context;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.cache.db.CacheRecordTable;
import com.selbero.azimov.data.Advertisable;
import com.selbero.azimov.data.BannerUrls;
import com.selbero.azimov.data.HeaderImage;
import com.selbero.azimov.data.StringCache;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the banner list and its slide settings, using the cached copy while it is not expired.
 */
public class AboutLoader {
    private static final String TAG = AboutLoader.class.getCanonicalName();

    /**
     * On the cache path the callback runs before loadAbout returns; on the network path it runs
     * later, from the request listener.
     */
    interface AboutCallback {
        void onLoaded(AboutData data);

        void onFailure();
    }

    private Context context;

    public AboutLoader(final Context context) {
        this.context = context;
    }

    public void loadAbout(String language, final AboutCallback callback) {
        final String url = BannerUrls.bannersUrl(context, language);

        // The URL is both the cache key and the expiry record key, so the read here and the writes
        // below must use the same value.
        String cacheData = StringCache.readString(context, url, false);

        // Expired data is not used even as a fallback: an expired cache goes to the network, and a
        // network failure then reports onFailure.
        if (cacheData != null && !CacheRecordTable.getInstance(context).isExpired(url)) {
            try {
                final JSONObject object = new JSONObject(cacheData);
                final AboutData data = AboutData.parse(object);

                // parse returns null on any missing or mistyped field, so this is handled the same
                // way as malformed JSON.
                if (data != null) {
                    callback.onLoaded(data);
                } else {
                    callback.onFailure();
                }
            } catch (JSONException e) {
                Logger.warn(TAG, e.getMessage());
                callback.onFailure();
            }
        } else {

            ApiRequest.create(context, url)
                    .get()
                    .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                        @Override
                        public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                            if (success) {
                                final AboutData data = AboutData.parse(jsonObject);

                                // Only a response that parses is written to the cache, so a
                                // malformed reply neither replaces a stored copy nor resets its
                                // expiry.
                                if (data != null) {
                                    StringCache.writeString(context, jsonObject.toString(), url, false);
                                    // The interval is stored in seconds, so a configured 15
                                    // minutes becomes 15 * 60 = 900.
                                    CacheRecordTable.getInstance(context)
                                            .putInterval(url, AppConfig.getMultiEventBannerRefreshIntervalMinutes() * 60);

                                    callback.onLoaded(data);
                                } else {
                                    callback.onFailure();
                                }

                            } else {
                                callback.onFailure();
                            }
                        }
                    })
                    .send();
        }
    }

    /**
     * Parsed banners and their slide timings
     */
    public static class AboutData {
        private static final String TAG = AboutData.class.getCanonicalName();

        private List<Advertisable> banners = new ArrayList<>();
        private double durationSec;
        private double animationSec;
        private double slideBackSec;

        public List<Advertisable> getBanners() {
            return banners;
        }

        public double getDurationSec() {
            return durationSec;
        }

        public double getAnimationSec() {
            return animationSec;
        }

        public AboutData(List<Advertisable> banners, double durationSec, double animationSec, double slideBackSec) {
            this.banners = banners;
            this.durationSec = durationSec;
            this.animationSec = animationSec;
            this.slideBackSec = slideBackSec;
        }

        /**
         * Any absent key or wrong type throws JSONException, which is logged and turned into null,
         * so callers get either a complete object or nothing. An empty banners array still parses
         * into an empty list, but the settings object and all three timing values are required.
         */
        public static AboutData parse(JSONObject object) {

            try {
                final List<Advertisable> banners = new ArrayList<>();
                final JSONArray bannersArray = object.getJSONArray("banners");

                for (int j = 0; j < bannersArray.length(); j++) {
                    // Each entry must carry both img_url and action_link; one bad entry fails the
                    // whole parse.
                    final JSONObject bannerObj = bannersArray.getJSONObject(j);
                    final HeaderImage image = new HeaderImage(bannerObj.getString("img_url"),
                            bannerObj.getString("action_link"));
                    banners.add(image);
                }

                final JSONObject settings = object.getJSONObject("settings");

                return new AboutData(banners,
                        settings.getDouble("duration_sec"),
                        settings.getDouble("animation_sec"),
                        settings.getDouble("slide_back_sec"));
            } catch (JSONException e) {
                Logger.warn(TAG, e.getMessage());
                return null;
            }
        }
    }
}
