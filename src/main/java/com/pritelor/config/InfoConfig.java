/*
 * Static accessors for the info screen's settings: interstitial pictures and timings, analytics
 * codes, venue coordinates, share and feedback texts, and website links. Each method reads one
 * Settings key. The keys use both INFO_ and info_ prefixes, so a new accessor must match the exact
 * key spelling. Most string getters default to an empty string, and the numeric ones carry fixed
 * defaults.
 */
package com.pritelor.config;

import android.graphics.Bitmap;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

/**
 * Manages data related to the Info View
 */
public class InfoConfig {

    public static Bitmap interstitialPictureIpad(int width, int height) {
        return Settings.getBitmap("INFO_interstitial_picture_ipad", width, height);
    }

    public static String googleAnalyticsCode() {
        // The default here is a string resource id, R.string.UA_number, not a literal string.
        return Settings
            .getString("INFO_google_analytics_application_code", R.string.UA_number);
    }

    public static Bitmap interstitialPictureTall(int width, int height) {
        return Settings.getBitmap("INFO_interstitial_picture_tall", width, height);
    }

    public static String eventName() {
        return Settings.getString("INFO_event_name", "");
    }

    public static boolean hasTallInterstitial() {
        // Reads the same key that interstitialPictureTall loads as a bitmap, but here as a boolean
        // that defaults to false.
        return Settings.getBoolean("INFO_interstitial_picture_tall", Boolean.FALSE);
    }

    public static int interstitialIntervalHours() {
        // Defaults are 4 hours between interstitials here, 2 seconds on screen in
        // interstitialDurationSecs and 5 seconds for banner ads in bannerAdDurationSecs.
        return Settings.getInteger("INFO_interstitial_interval_hours", 4);
    }

    public static double gpsLat() {
        // Latitude and longitude both default to 0.0.
        return Settings.getDouble("INFO_gps_lat", 0.0);
    }

    public static double gpsLong() {
        return Settings.getDouble("INFO_gps_long", 0.0);
    }

    public static String webvcWebsiteUrl() {
        return Settings.getString("INFO_webvc_website_url", "");
    }

    public static String feedbackBody() {
        return Settings.getString("info_info_feedback_body", "");
    }

    public static String feedbackSubject() {
        return Settings.getString("info_info_feedback_subject", "");
    }

    public static int bannerAdDurationSecs() {
        return Settings.getInteger("info_banner_ad_duration_secs", 5);
    }

    public static String tellAFriendFacebookBody() {
        return Settings.getString("info_info_tellafriend_facebook_body", "");
    }

    public static String tellAFriendFacebookSubject() {
        return Settings.getString("info_info_tellafriend_facebook_subject", "");
    }

    public static int interstitialDurationSecs() {
        return Settings.getInteger("info_interstitial_duration_secs", 2);
    }

    public static String tellAFriendBody() {
        return Settings.getString("info_info_tellafriend_body", "");
    }

    public static String tellAFriendSubject() {
        return Settings.getString("info_info_tellafriend_subject", "");
    }

    public static String websiteUrl() {
        return Settings.getString("info_info_website_url", "");
    }

    public static String googleAnalyticsMobileCode() {
        // Unlike googleAnalyticsCode, this lookup is given no default.
        return Settings.getString("INFO_google_analytics_mobile_application_code");
    }

    public static String shareScheduleInviteUrl() {
        // The default URL holds a {:INFO_pid:} token, which this method returns as is without
        // substitution.
        return Settings.getString("INFO_share_my_schedule_invite_url",
            "http://live.example/app/{:INFO_pid:}");
    }

    public static String interstitialPictureLocal() {
        return Settings.getString("INFO_interstitial_picture_local");
    }

    public static String interstitialPictureLink() {
        return Settings.getString("INFO_interstitial_picture_link");
    }

    public static String tellAFriendTwitter() {
        return Settings.getString("INFO_info_tellafriend_twitter");
    }

    public static String infoText() {
        return Settings.getString("info_info_text");
    }

    public static String feedbackEmail(){
        return Settings.getString("info_info_feedback_email");
    }
}
