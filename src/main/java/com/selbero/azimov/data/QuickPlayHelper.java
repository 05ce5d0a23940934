package com.selbero.azimov.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.filter.Caption;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.YoutubeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Helper class for quickplay specific behaviors
 */
public abstract class QuickPlayHelper extends DataObject {

    /**
     * Any URL ending in one of these suffixes is posted to the bus as a Caption rather than opened
     * as a link.
     */
    private static String[] audioExtensions = {".mp3", ".m4a"};

    /**
     * The table name is accepted but not used; only the serial reaches the superclass.
     */
    public QuickPlayHelper(long serial, String tableName) {
        super(serial);
    }

    /**
     * Does nothing at all when ApiAuth.requireInternet() returns false. YouTube links that are not
     * channel or user pages try the YouTube launcher first. Vimeo links are rewritten to an
     * embedded player URL, and anything else opens as given.
     */
    public static void playUrl(Activity activity, String redirectUrl) {
        if (ApiAuth.requireInternet()) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // attempt to set a minimum volume level
            if (AppConfig.isIgnoreMuteButton()) {
                // Only a fully muted music stream is raised, to 15% of its maximum. For example, a
                // maximum of 15 gives (int)(2.25) = 2. A nonzero volume is left alone.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.15), 0);
                }
            }
            // attempt to stream a youtube video normally
            if (redirectUrl.contains("youtu")
                    && !redirectUrl.contains("channel")
                    && !redirectUrl.contains("user")) {
                // A true result means the video was handled, so the link opener must not also run.
                if (YoutubeUtils.launchYoutubeVideo(activity, redirectUrl)) {
                    return;
                }

                //fall back to the default redirect behavior
                Util.LinkOpener.forActivity((FragmentActivity) activity, redirectUrl).withClearHistory().open();
                // Returning here keeps YouTube links from falling through to the generic opener
                // below, which would also set the title.
                return;

            } else if (redirectUrl.contains("vimeo")) {
                // extract the vimeo video id and build an embedded player url
                Pattern p = Pattern.compile("https?:\\/\\/vimeo\\.com\\/(\\d+)(\\/)*");
                Matcher m = p.matcher(redirectUrl);
                // A Vimeo URL with no numeric id after vimeo.com opens nothing at all.
                if (m.find()) {
                    String videoId = m.group(1);

                    // Get the height + width of the display
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager windowmanager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowmanager.getDefaultDisplay();
                    display.getMetrics(metrics);
                    // The embed URL limits the player to the full display size in pixels, so the
                    // player never asks for more than the screen holds.
                    redirectUrl = "http://player.vimeo.com/video/" + videoId + "?player_id=player_xomo&autoplay=1&portrait=0"
                            + "&maxheight=" + metrics.heightPixels + "&maxwidth=" + metrics.widthPixels;
                } else {
                    return;
                }
            }
            Util.LinkOpener.forActivity((FragmentActivity) activity, redirectUrl).withClearHistory().setShowTitle(true).open();
        }
    }

    /**
     * Plays an entry of showQuickPlayChooser's list (MediaListItem(url, title, type, serial)) by
     * its type.
     */
    private void playEntry(FragmentActivity activity, MediaListItem item) {
        GameApi api = null;
        GameActionType actionType = null;
        String type = item.getType();
        String serial = item.getUrl();
        if (type.equals("videos")) {
            playUrl(activity, serial);

            trackAnalyticsEvent(new AnalyticsEvent("", "Quickplay Video", serial));

            api = GameApi.getInstance();
            actionType = GameActionType.DETAIL_VIDEO;
        } else if (type.equals("music")) {
            playMediaFile(activity, serial, this.getName(), null);

            trackAnalyticsEvent(new AnalyticsEvent("", "Quickplay Audio", serial));

            api = GameApi.getInstance();
            actionType = GameActionType.DETAIL_AUDIO;

        } else
            return;


        // This is reached only for "videos" or "music", so api and actionType are never null here.
        api.trackHashed(actionType, this, serial);
    }


    public static void playMedia(FragmentActivity activity, String url) {
        // Only ".mp3" goes to the audio chooser here. Other audio suffixes such as ".m4a" open as
        // plain links.
        if (url.endsWith(".mp3"))
            Util.playAudio(activity, url, "Play music in:");
        else
            Util.LinkOpener.forActivity(activity, url).open();
    }

    /*
     * post audio urls to the bus, open any other url as a link
     */
    @Deprecated
    public static void playMediaFile(FragmentActivity activity, String url, String title, View.OnClickListener registerButtons) {
        boolean open = true;

        // The loop does not break, so a URL matching more than one suffix would post more than one
        // Caption.
        for (String ext : audioExtensions) {
            if (url.endsWith(ext)) {
                Caption message = new Caption(url);
                BusProvider.post(message);
                open = false;
            }
        }
        if (open)
            Util.LinkOpener.forActivity(activity, url).open();
    }

    protected static boolean hasSpeakers(long eventSerial, long count) {
        boolean speakers = count != 0;

        // A count of zero gives false and a negative count leaves the result true. Only a positive
        // count triggers the visibility check, and a missing query setting then yields false.
        if (count > 0) {
            String speakerQuery = Settings.getString("get_speakers_count_query");

            // speakers exist, but are they actually shown?
            speakers = speakerQuery != null && Event.hasSpeakers(speakerQuery, eventSerial);
        }
        return speakers;
    }

    public static void openInMusicApp(Context context, String url) {
        //limit to google music for now
        String packageName = "com.google.android.music";
        // This returns null when the package is not installed, which sends the user to the market
        // below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setData(android.net.Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                //do nothing and fall through
            }
        }
        //if this is reached, the app could not be launched - open the market to install it
        Util.openMarketApp(context, packageName);
    }

    public static void requestSpeakers(long eventSerial) {
        ActionDispatcher.refreshEntity(new Event(eventSerial));
    }

    /**
     * The result is true when at least one of the two labels is non-empty. Both null or both empty
     * gives false.
     */
    public static boolean buildDiscoverSelect(String videos, String music) {
        return !TextUtils.isEmpty(videos)
                || !TextUtils.isEmpty(music);
    }

    public boolean hasQuickPlayOptions(Context ctx) {
        return buildDiscoverSelect(getVideosLabel(ctx),
                getMusicLabel(ctx));
    }

    public String getShowMoreDescription() {
        String key = DetailsDisplayQueries.getDataExtensionKey(getDetailsDisplayType(), "description_show_more");

        return getDataExtensionByKey(key);
    }

    public String getVideosLabel(Context ctx) {
        return getDataExtensionByKey("videos");
    }

    public String getMusicLabel(Context ctx) {
        return getDataExtensionByKey("music");
    }

    /**
     * Show the quick play entries available for the given context
     *
     * @param activity the host activity
     */
    @Deprecated
    public void showQuickPlayChooser(FragmentActivity activity) {
        final List<MediaListItem> items = new ArrayList<>();
        String[] types = {"videos", "music"};
        for (String type : types) {
            // Columns are read by position: 4 is the URL, 1 is the fallback, 2 is the label and 8
            // is the serial. Changing the extension query's column order breaks this loop.
            Cursor cur = DatabaseManager.getOpenDatabase().runQuery(buildExtensionQuery(type));
            while (cur.moveToNext()) {
                String url = cur.getString(4);
                // fall back to column 1 when no url is set
                if (TextUtils.isEmpty(url)) {
                    url = cur.getString(1);
                }
                // start out with the url
                String title = url;

                // if there is a label specified, override
                String label = cur.getString(2);
                if (!TextUtils.isEmpty(label)) {
                    title = label;
                } else {
                    // if there is no label, use a localized version
                    // of the media type
                    if (type.equals("videos")) {
                        title = activity.getString(R.string.Play_Video);
                    } else if (type.equals("music")) {
                        title = activity.getString(R.string.Listen);
                    }
                }
                long serial = cur.getLong(8);
                items.add(new MediaListItem(url, title, type, serial));
            }
            cur.close();
        }
        // A single entry plays at once with no dialog. Zero entries still shows a dialog, which
        // has only the cancel button.
        if (items.size() == 1) {
            playEntry(activity, items.get(0));
        } else {
            // build the alert dialog
            new AlertDialog.Builder(activity)
                    .setAdapter(new MediaListItem.MediaListItemAdapter(activity, items), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is final and is never changed after the dialog is built, so
                            // which maps straight to the item at that position.
                            MediaListItem item = items.get(which);
                            playEntry(activity, item);
                        }
                    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
}
