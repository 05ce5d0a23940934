/*
 * Adds a share item to the options menu for one DataObject and records which app the user shares
 * to. onCreateMenu checks isShareable, inflates the share menu once, keeps its ShareActionProvider
 * and gives it a plain-text ACTION_SEND intent built from the item's share title and description.
 * When a target is chosen, the listener maps the target's package to a GameActionType for GameApi
 * tracking, starts the intent again without a subject for messaging targets, and logs an analytics
 * event labelled with the app's name. attachActivity holds the activity weakly and re-attaches the
 * listener; clearShareListener detaches it.
 */
package com.selbero.azimov.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.interfaces.OptionsMenuDelegate;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * a controller to handle the creation of the share menu item in the action bar.
 */
public class ShareMenuController implements OptionsMenuDelegate {

    /**
     * Empty until attachActivity, so get() returns null and the messaging resend is skipped before
     * an activity is attached.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Class.toString yields the qualified name prefixed with "class ".
     */
    private static final String LOG_TAG = ShareMenuController.class.toString();

    /**
     * Null until onCreateMenu finds the provider in the inflated menu; each use checks for null.
     */
    private ShareActionProvider shareActionProvider;
    private final DataObject detailItem;

    public ShareMenuController(DataObject detailItem) {
        this.detailItem = detailItem;
    }

    /**
     * Returns the installed app's display label, or null for an empty package name, a package that
     * is not installed, or an empty label.
     */
    private String getAppLabel(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            PackageManager packageManager = Controller.getApplication().getApplicationContext().getPackageManager();
            // getApplicationInfo throws NameNotFoundException for a package that is not installed;
            // that exception is caught and null is returned.
            CharSequence label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    private void applyShareIntent(Intent shareIntent) {
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    private ShareActionProvider.OnShareTargetSelectedListener shareTargetListener = new ShareActionProvider.OnShareTargetSelectedListener() {

        /**
         * shows the message returned by the game tracking
         */
        private ActionCallback<String> callback = new ActionCallback<String>() {

            @Override
            public void onResult(Boolean aBoolean, String s) {
                // A toast appears only when tracking returned a non-null flag and a non-empty
                // message; a false flag with a message still shows.
                if (aBoolean != null && !TextUtils.isEmpty(s)) {
                    MessageFactory.createToast().setMessage(s).show();
                }
            }
        };

        @Override
        public boolean onShareTargetSelected(ShareActionProvider actionProvider, Intent intent) {

            // figure out the target component
            String packageName = intent.getComponent().getPackageName();

            // track the share for the matching target app
            if ("com.twitter.android".equalsIgnoreCase(packageName)) {
                // Package names are compared case-insensitively; a package matching none of the
                // branches is not tracked but is still logged to analytics below.
                GameApi.getInstance().trackSerialWithCallback(GameActionType.SHARE_TWITTER, detailItem, callback);
            } else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().trackSerialWithCallback(GameActionType.SHARE_FACEBOOK, detailItem, callback);
            } else if ("com.linkedin.android".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().trackSerialWithCallback(GameActionType.SHARE_LINKEDIN, detailItem, callback);
            } else if ("com.google.android.gm".equalsIgnoreCase(packageName) || "com.google.android.apps.inbox".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().trackSerialWithCallback(GameActionType.SHARE_EMAIL, detailItem, callback);
            } else if ("com.android.mms".equalsIgnoreCase(packageName) || "com.google.android.talk".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().trackSerialWithCallback(GameActionType.SHARE_SMS, detailItem, callback);
                // For the messaging targets the activity starts the same intent again with
                // EXTRA_SUBJECT removed.
                Activity activity = activityRef.get();
                if (activity != null) {
                    // send the share again without the subject
                    intent.removeExtra(Intent.EXTRA_SUBJECT);
                    activity.startActivity(intent);
                }
            }
            // The label is null when the package has no readable label, and the analytics event
            // then carries a null label.
            String label = getAppLabel(packageName);

            ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent("Menu", "Share", label));
            Controller.getContext();
            return false;
        }
    };

    /**
     * a share menu item should only be displayed if:
     * <p>
     * - this detailItem is not the current attendee
     * <p>
     * AND
     * <p>
     * - sharables not configured OR
     * - all sharables type are allowed OR
     * - this detailItem type is allowed
     *
     * @return true, if this is shareable
     */
    private Boolean isShareable() {
        // A missing item is never shareable, so no share item is added.
        if (detailItem == null) {
            return false;
        }

        // not you
        if (detailItem.getSerial() == AttendeeApi.getInstance().getAttendeeId()) {
            return false;
        }
        String displayType = detailItem.getDetailsDisplayType();
        String sharables = AppConfig.getSharableDetailTypes();

        // An empty setting or the value "all" makes every display type shareable.
        if (TextUtils.isEmpty(sharables) || sharables.equals("all")) {
            return true;
        }

        JSONArray shareables;
        try {
            // The setting is read as a JSON array of display types; with ["session","speaker"] an
            // item of type "speaker" matches at index 1.
            shareables = new JSONArray(sharables);
            for (int i = 0; i < shareables.length(); i++) {
                String sharable = shareables.optString(i);
                // Empty entries are skipped, so an empty entry never matches an empty display
                // type.
                if (!sharable.equals("") && sharable.equals(displayType)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // A malformed setting is logged and falls through to false, which hides the share
            // item.
            Logger.error(LOG_TAG, "CONFIG_sharable_detail_types is malformed", e);
        }

        return false;
    }

    @Override
    public void clearShareListener() {
        if (shareActionProvider != null) {
            // After this, choosing a target is no longer tracked or logged until attachActivity
            // sets the listener again.
            shareActionProvider.setOnShareTargetSelectedListener(null);
        }
    }


    @Override
    public void attachActivity(Activity activity) {
        // The listener is set again in case clearShareListener removed it earlier.
        this.activityRef = new WeakReference<>(activity);
        if (shareActionProvider != null) {
            shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);
        }
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Returns early when a share item already exists, so repeated calls add no second item and
        // do not rebuild the intent.
        if (!isShareable() || menu.findItem(R.id.menu_item_share) != null) {
            return;
        }

        // Context used to build the share title and description.
        Context context = Controller.getContext();

        // 1) Inflate the menu xml resource into the menu.
        menuInflater.inflate(R.menu.share_menu, menu);

        // 2) Store the ShareActionProvider instance.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        // Without a provider the menu item still appears, but selections are not tracked and no
        // intent is applied.
        if (shareActionProvider != null) {
            shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);
        }

        // 3) Set default share intent to share something.
        String description = detailItem.getShareDescription(context);
        String title = detailItem.getShareTitle(context);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.setType("text/plain");
        // The intent is applied only when a provider was found.
        applyShareIntent(shareIntent);
    }
}
