package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.FacebookDialogActivity;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callback.FriendsCallback;
import com.selbero.azimov.callback.ProfileCallback;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.QuickPlayHelper;
import com.selbero.azimov.data.StorageManager;
import com.facebook.FacebookException;
import com.selbero.azimov.util.ShareHelper;
import com.selbero.azimov.util.Util;
import com.pritelor.config.InfoConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.module.Friend;
import com.pritelor.core.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface for interacting with FB SDK
 */
public class FacebookApi {

    /**
     * The instance of the FB interface
     */
    private static FacebookApi instance = null;

    /**
     * The global callback manager
     */
    private final CallbackManager callbackManager;

    /**
     * @return The instance of the FB interface
     */
    public static FacebookApi getInstance() {
        // The instance is created lazily without synchronization, so the first call is expected to
        // come from a single thread.
        if (instance == null) {
            instance = new FacebookApi();
        }

        return instance;
    }

    /**
     * The facebook access token tracker
     */
    private final AccessTokenTracker accessTokenTracker;

    /**
     * The facebook profile tracker
     */
    private final ProfileTracker profileTracker;

    /**
     * The thumbnail size for profile pictures
     */
    private final int thumbSize;

    /**
     * The full profile image size
     */
    private final int bigPictureSize;

    /**
     * Use getInstance() to obtain the singleton
     */
    protected FacebookApi() {
        // The constructor initializes the SDK before creating the callback manager and trackers,
        // because those use the SDK.
        final Context context = Controller.getContext();

        // Ensure the SDK has been initialized
        FacebookSdk.setIsDebugEnabled(Util.isDataReady());
        FacebookSdk.sdkInitialize(context);

        // Create the callback manager that will receive results
        callbackManager = CallbackManager.Factory.create();

        // Track access token changes
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken old_token, AccessToken current_token) {
                // Update the token
                AccessToken.setCurrentAccessToken(current_token);

                // Update the permission pref map
                if (current_token != null) {
                    updatePermissionPrefs(current_token);
                }
            }
        };

        // Track profile changes
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile old_profile, Profile new_profile) {

                // Extract the current signed in user
                SharedPreferences pref = GlobalSettings.getInstance().getPreferences();
                // The synced id has the form "fb:::" plus the profile id, so an empty value or one
                // matching this profile lets the server update go ahead; a profile synced from
                // another network is left untouched.
                String socialNwId = pref != null ? pref.getString("Sync_social_network_id", null) : null;

                // if we do support login
                // and the profile changed
                // and no social network id is synced yet, or it is this facebook profile
                // Update the FB profile on the server
                if (
                        AttendeeApi.getInstance().needsLoginPrompt()
                                && new_profile != null
                                && !new_profile.equals(old_profile)
                                && (
                                TextUtils.isEmpty(socialNwId)
                                        || socialNwId.equals("fb:::" + new_profile.getId())
                        )
                ) {
                    // Extract the facebook profile based on latest info we have
                    Map<String, String> map = profileToMap(new_profile);

                    // Update the profile on the server
                    AttendeeApi.getInstance().updateProfile(map, null, new FinishCallback() {
                        @Override
                        public void onFinish(Boolean success) {
                            Logger.logInfo("FacebookApi", "Updated user profile");
                        }
                    });
                }
            }
        };

        // Start the trackers
        accessTokenTracker.startTracking();
        // Trackers stay active until stopTracking is called, since the singleton keeps them alive.
        profileTracker.startTracking();

        // Common picture size
        thumbSize = Util.toDimensionPx(
                (int) context.getResources().getDimension(R.dimen.detail_thumb_bg)
        );
        // Both sizes are converted from resource dimensions; a zero big size leaves friend entries
        // with an empty big picture url.
        bigPictureSize = Util.toDimensionPx(
                (int) context.getResources().getDimension(R.dimen.detail_wide_picture_bg_width)
        );
    }

    /**
     * @param url The url, may be null or empty
     * @return The url with the right prefix
     */
    private String ensureHttpPrefix(String url) {
        // if the path is just http://
        if (!TextUtils.isEmpty(url) && url.equals("http://")) {
            url = "";
        }

        // Ensure we have an http prefix
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        // Null or empty input is returned as it came in.
        return url;
    }

    /**
     * @param profile A non-null facebook profile
     * @return The converted map
     */
    private Map<String, String> profileToMap(Profile profile) {
        // Picture urls use the square thumb and big sizes computed in the constructor.
        Map<String, String> map = new HashMap<>();
        map.put("first_name", profile.getFirstName());
        map.put("last_name", profile.getLastName());

        // Add pictures
        map.put(
                "picture_url",
                profile.getProfilePictureUri(thumbSize, thumbSize).toString()
        );
        map.put(
                "picture_big_url",
                profile.getProfilePictureUri(bigPictureSize, bigPictureSize).toString()
        );

        // Set url
        if (profile.getLinkUri() != null) {
            map.put("link", profile.getLinkUri().toString());
        }

        return map;
    }

    /**
     * Update the cache we have for permissions
     *
     * @param token The user access token
     */
    private void updatePermissionPrefs(AccessToken token) {
        // Update the cache
        SharedPreferences.Editor down = SyncPrefs.getSharedPrefs().getPreferences().edit();
        // Only user_friends and public_profile are cached, each under an "fb:::" key; other
        // permissions are ignored.
        for (String granted : token.getPermissions()) {
            if ("user_friends".equals(granted)) {
                down.putBoolean("fb:::user_friends", true);
            } else if ("public_profile".equals(granted)) {
                down.putBoolean("fb:::public_profile", true);
            }
        }
        // Declined permissions are written after granted ones, so if a name appears in both lists,
        // the stored value ends up false.
        for (String declined : token.getDeclinedPermissions()) {
            if ("user_friends".equals(declined)) {
                down.putBoolean("fb:::user_friends", false);
            } else if ("public_profile".equals(declined)) {
                down.putBoolean("fb:::public_profile", false);
            }
        }
        // The write is asynchronous; reads made right after may still see the previous values in
        // memory only once apply has updated them.
        down.apply();
    }

    /**
     * Requires a valid facebook token
     *
     * @throws FacebookException if we're not logged in
     */
    private void requireLogin() throws FacebookException {
        // Expired tokens count as logged out, so every public action behind this check fails fast
        // with an app exception.
        if (!isLoggedIn()) {
            throw new FacebookException("Facebook login required");
        }
    }

    /**
     * Callback for any result triggered from Fb SDK
     *
     * @param requestCode The caller module code name
     * @param responseCode The success/failure code
     * @param data Extra data
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Results only reach the login callback if the hosting activity forwards its
        // onActivityResult here.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * Prompt user for fb connection
     *
     * @param context The activity to launch the dialog from, or null
     * @param callback A generic callback to invoke with the result
     */
    public void login(Activity context, final FinishCallback callback) {
        // Register callback methods first
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();

                // Save the token manually
                AccessToken.setCurrentAccessToken(token);

                // Store the permission we've got
                updatePermissionPrefs(token);

                // Call with the result
                if (callback != null) {
                    // true means logged in, null means the user cancelled and false means an
                    // error; callers can tell these three outcomes apart.
                    callback.onFinish(true);
                }
            }

            @Override
            public void onCancel() {
                // Call with the result
                if (callback != null) {
                    callback.onFinish(null);
                }
            }

            @Override
            public void onError(com.facebook.FacebookException exception) {
                Logger.logError("FacebookApi", exception.toString());

                // Call with the result
                if (callback != null) {
                    callback.onFinish(false);
                }
            }
        });

        // Launch the login dialog
        if (context != null) {
            // The dialog activity picks its behaviour from the intent action, here "login".
            Intent launch = new Intent(Controller.getContext(), FacebookDialogActivity.class);
            launch.setAction("login");
            context.startActivity(launch);
        } else {
            Intent launch = new Intent(Controller.getContext(), FacebookDialogActivity.class);
            launch.setAction("login");
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Controller.getContext().startActivity(launch);
        }
    }

    /**
     * Use the dialogs to send invite to a friend
     *
     * @param friend The facebook recipient or null for anybody
     * @throws FacebookException An app exception on fb API error
     */
    public void sendInvite(Friend friend) throws FacebookException {
        // Make sure we're logged in
        requireLogin();

        // Extract text information from the app config
        Context context = Controller.getContext();
        String body = LocalizedStrings.getInviteMessage();
        // The event name placeholder is replaced with the app name string resource.
        if (body.contains("{:INFO_event_name:}")) {
            body = body.replace("{:INFO_event_name:}", context.getString(R.string.app_name));
        }
        String url = InfoConfig.shareScheduleInviteUrl();
        if (url.contains("{:INFO_pid:}")) {
            // The pid placeholder is replaced with the database name, which ties the link to the
            // loaded event data.
            url = url.replace("{:INFO_pid:}", StorageManager.getDbName());
        }

        // Show the invite dialog
        Intent share = new Intent(Controller.getContext(), FacebookDialogActivity.class);
        // The intent is started from the application context, so a new task flag is required.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setAction("invite");
        share.putExtra("url", url);
        share.putExtra("message", body);
        // Without a friend the invite goes to no preset recipient.
        if (friend != null) {
            share.putExtra("to", friend.getId());
        }
        context.startActivity(share);
    }

    /**
     * Sync the social network and email from facebook
     *
     * @param callback A generic callback to invoke with the result
     */
    public void syncProfile(final FinishCallback callback) throws FacebookException {
        // Make sure we're logged in
        requireLogin();

        // Are we already synced
        if (
                GlobalSettings.getInstance().contains("Sync_social_network_id") &&
                        GlobalSettings.getInstance().contains("Sync_social_network_email")
                ) {
            // Call with the result
            callback.onFinish(true);
            // Both id and email must already be stored to skip the request; one alone triggers a
            // fresh sync.
            return;
        }

        // Make sure the user granted public_profile
        if (SyncPrefs.getSharedPrefs().getPreferences().getBoolean("fb:::public_profile", false)) {

            // Query the profile of the current user
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            boolean result = false;

                            // Copy over the key profile properties
                            if (
                                    object != null
                                            && GlobalSettings.getInstance() != null
                                            && GlobalSettings.getInstance().getPreferences() != null
                                    ) {
                                // Extract the APP prefs
                                SharedPreferences.Editor editor = GlobalSettings.getInstance().getPreferences().edit();

                                // Write up the keys to shared prefs
                                if (editor != null) {
                                    // The id is stored with the "fb:::" prefix, matching the form
                                    // checked in the profile tracker.
                                    editor
                                            .putString("Sync_social_network_id", "fb:::" + object.optString("id"))
                                            .putString("Sync_social_network_email", object.optString("email"))
                                            .putString("Sync_social_network_first_name", object.optString("first_name"))
                                            .putString("Sync_social_network_last_name", object.optString("last_name"))
                                            .apply();
                                }

                                // Update the network profile prefs
                                SharedPreferences.Editor importPrefs = SyncPrefs.getSharedPrefs().getPreferences().edit();
                                importPrefs
                                        .putString("external_user_profile_name", object.optString("name"))
                                        .putString("external_user_picture_url", pictureUrl(object))
                                        .putString("external_user_picture_big_url", pictureUrl(object))
                                        .apply();

                                result = true;
                            }

                            // The result is false when the response object or preferences are
                            // missing, and the callback still runs.
                            callback.onFinish(result);
                        }
                    }
            );
            Bundle parameters = new Bundle();
            // Only these fields are requested; email comes back empty if the user did not share
            // it.
            parameters.putString("fields", "id,name,first_name,last_name,email,picture");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // Without a cached public_profile grant no request is made and the result is false.
            callback.onFinish(false);
        }
    }

    /**
     * @param object The profile response object
     * @return The url inside the nested picture object, or an empty string
     */
    private String pictureUrl(JSONObject object) {
        JSONObject picture = object.optJSONObject("picture");
        JSONObject data = picture != null ? picture.optJSONObject("data") : null;
        return data != null ? data.optString("url") : "";
    }

    /**
     * @param callback A callback to populate with the small and big picture urls
     */
    public void fetchProfilePictures(
            ActionCallback<Pair<String, String>> callback
    ) throws FacebookException {
        requireLogin();

        // Request a refresh of the public profile
        Profile.fetchProfileForCurrentAccessToken();

        // Get the profile info
        Profile profile = Profile.getCurrentProfile();

        // Check with given profile
        if (profile != null) {
            String outputUrl = profile.getProfilePictureUri(thumbSize, thumbSize).toString();
            String outputBigUrl = profile.getProfilePictureUri(bigPictureSize, bigPictureSize).toString();

            callback.onResult(true, new Pair<>(outputUrl, outputBigUrl));
        } else {
            // A missing profile reports failure with a null pair.
            callback.onResult(false, null);
        }
    }

    /**
     * @param callback A callback to populate with the list of friends
     */
    public void fetchFriends(final FriendsCallback callback) throws FacebookException {
        requireLogin();

        // Make sure the user granted access to the friend list
        if (SyncPrefs.getSharedPrefs().getPreferences().getBoolean("fb:::user_friends", false)) {

            // Extract a list of friends
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray array, GraphResponse response) {
                            // Extract a list of friends from response
                            if (array != null && response != null) {
                                // Populate list of friends
                                ArrayList<Friend> friends = new ArrayList<>(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject friend = array.getJSONObject(i);
                                        // Entries lacking id or name throw JSONException, are
                                        // logged and skipped, so the list may be shorter than the
                                        // response.
                                        String id = friend.getString("id");

                                        // Generate and keep id for later
                                        String meetingAppId = ("fb:::" + id);

                                        // Create the object
                                        String name = friend.getString("name");
                                        Uri smallPicture = ImageRequest.getProfilePictureUri(id, thumbSize, thumbSize);
                                        String smallUrl = smallPicture != null ? smallPicture.toString() : "";
                                        // The big picture is only requested when the big size is
                                        // positive; otherwise the url is empty.
                                        Uri bigPicture = bigPictureSize > 0 ? ImageRequest.getProfilePictureUri(id, bigPictureSize, bigPictureSize) : null;
                                        String bigUrl = bigPicture != null ? bigPicture.toString() : "";

                                        // Add new object
                                        friends.add(
                                                new Friend(
                                                        meetingAppId,
                                                        name,
                                                        smallUrl,
                                                        bigUrl
                                                )
                                        );
                                    } catch (JSONException e) {
                                        Logger.logError(this, "FacebookApi.getFriends", e);
                                    }
                                }

                                // Pass the result
                                callback.onSuccess(friends);
                            } else {
                                // A null array or response reports an error with no message.
                                callback.onError(null);
                            }
                        }
                    }
            );
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,link,picture");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // The permission error is reported without making any request when user_friends is not
            // cached as granted.
            callback.onError(LocalizedStrings.getFriendsPermissionError());
        }
    }

    /**
     * @param callback A callback to populate with the profile map
     */
    public void fetchProfile(ProfileCallback callback) throws FacebookException {
        requireLogin();

        // error stays null when permission is granted but no profile is cached yet, so onError
        // receives null in that case.
        String error = null;

        // Make sure the user granted public_profile
        if (SyncPrefs.getSharedPrefs().getPreferences().getBoolean("fb:::public_profile", false)) {

            // Request a refresh of the public profile
            Profile.fetchProfileForCurrentAccessToken();

            // Get the profile info
            Profile profile = Profile.getCurrentProfile();

            // Check with given profile
            if (profile != null) {
                // The data to populate
                Map<String, String> map = profileToMap(profile);

                // Pass information to callback
                callback.onSuccess(map);

                // Success
                return;
            }
        } else {
            // Only a missing public_profile grant produces a message.
            error = LocalizedStrings.getProfilePermissionError();
        }

        // Universal callback
        callback.onError(error);
    }

    /**
     * Share a data object in facebook
     *
     * @param data A non-null data object
     * @throws FacebookException Raise an app exception on error
     */
    public void shareContent(DataObject data) throws FacebookException {
        Context context = Controller.getContext();

        // Extract various payload
        String name = data.getShareName(context);
        String link = data.getShareLink(context);
        String description = data.getShareDescription(context);
        String image = data.getShareImage(context);

        // Go for it
        shareLink(
                name,
                TextUtils.isEmpty(link) ? InfoConfig.websiteUrl() : link,
                description,
                image
        );
    }

    /**
     * Share something
     *
     * @param name   the name of the share
     * @param link   The web link to share
     * @param message A longer message
     * @param picture The picture associated to share (may be null)
     * @throws FacebookException An app exception on facebook error
     */
    public void shareLink(
            String name,
            String link,
            String message,
            String picture
    ) throws FacebookException {
        // Login is checked before formatting, so no dialog opens while logged out.
        requireLogin();

        // Make sure url is in the right format
        link = ensureHttpPrefix(link);
        // The picture may be null and is passed through unchanged in that case.
        picture = ensureHttpPrefix(picture);

        // Show the share dialog
        Intent share = new Intent(Controller.getContext(), FacebookDialogActivity.class);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setAction("share");
        share.putExtra("name", name);
        share.putExtra("description", message);
        share.putExtra("link", link);
        share.putExtra("picture", picture);
        Controller.getContext().startActivity(share);
    }

    /**
     * @return True if integration is operational
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null token or an expired one both mean not logged in.
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Stop tracking token and profile changes
     */
    public void stopTracking() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();

        LoginManager.getInstance().logOut();
    }

    /**
     * Share the app with a generic message and app link
     */
    public void shareApp() throws FacebookException {
        String appUrl = InfoConfig.websiteUrl();
        if (TextUtils.isEmpty(appUrl)) {
            // Without a configured app url the store page for this package is used.
            appUrl = "https://play.google.com/store/apps/details?id=" + Controller.getContext().getPackageName();
        }

        String message = ShareHelper.replaceTokens(InfoConfig.tellAFriendFacebookBody());
        shareLink(ShareHelper.replaceTokens(InfoConfig.tellAFriendFacebookSubject()), appUrl, message, DataObject.getDefaultShareImage(Controller.getContext()));
    }

    /**
     * Share the event from this app
     *
     * @throws FacebookException An app exception on facebook error
     */
    public void shareEvent() throws FacebookException {
        // Extract text information from the app config
        String url = InfoConfig.shareScheduleInviteUrl();
        if (url.contains("{:INFO_pid:}")) {
            url = url.replace("{:INFO_pid:}", StorageManager.getDbName());
        }

        Context context = Controller.getContext();
        String name = LocalizedStrings.getShareEventName();
        if (name.contains("{:INFO_event_name:}")) {
            name = name.replace("{:INFO_event_name:}", context.getString(R.string.app_name));
        }
        String message = LocalizedStrings.getInviteMessage();
        if (message.contains("{:INFO_event_name:}")) {
            message = message.replace("{:INFO_event_name:}", context.getString(R.string.app_name));
        }

        // The event share reuses the invite message as its description.
        shareLink(name, url, message, DataObject.getDefaultShareImage(context));
    }

    /**
     * @return The global callback manager
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
