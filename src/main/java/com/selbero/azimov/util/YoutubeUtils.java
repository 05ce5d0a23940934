/*
 * Pulls a video id out of a YouTube link with one regular expression and opens it through the
 * vnd.youtube scheme. launchYoutubeVideo goes through getVideoId, so a link the pattern misses is
 * never launched.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens YouTube video links in the YouTube app.
 */
public class YoutubeUtils {

    /**
     * Takes watch?…v=, embed/, v/ and youtu.be/ links; the id is six or more letters, digits,
     * underscores or hyphens, so "youtube.com/watch?t=5&v=Ab_12-x&list=L" gives "Ab_12-x",
     * stopping at the '&'.
     */
    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");

    private YoutubeUtils() {
    }

    /** The video id of a YouTube link, or null when the URL is not one. */
    public static String getVideoId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Opens the URL's video in the YouTube app; false when the URL is not a YouTube video or no
     * app can play it (the caller then opens the link otherwise).
     */
    public static boolean launchYoutubeVideo(Activity activity, String url) {
        String id = getVideoId(url);
        if (activity == null || id == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
