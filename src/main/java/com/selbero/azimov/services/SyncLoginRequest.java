/*
 * Posts login credentials as JSON, plus the push token when there is one. It uses the authenticate
 * endpoint, or the add-identity endpoint when a sync token is already stored, and turns the reply
 * into account state. onResponse parses the body: an error_code or unreadable text ends in
 * failure. Otherwise processResponse updates UserSyncManager, push tags, analytics and SyncPrefs,
 * then publishes events on the event bus. Each outcome reaches the LoginCallback through
 * showResult or notifyCallbackSuccess, which dismiss any progress dialog on the main thread.
 * Subclasses change the body, the account items and the reporting through the protected hooks.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pritelor.bus.EventBus;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.account.AuthToken;
import com.pritelor.core.account.Role;
import com.pritelor.core.account.ServerToken;
import com.pritelor.core.account.SyncState;
import com.pritelor.core.account.UserProfile;
import com.pritelor.core.account.UserProfileImpl;
import com.pritelor.core.account.UserSyncManager;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.push.PushComponents;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.filter.LabelledTarget;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.navigation.AccessRestrictionUpdater;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the sync service with a username and password and reports the result to a {@link LoginCallback}.
 */
public class SyncLoginRequest extends JsonRequest {
	/**
	 * Every constructor takes this from Controller, so the context argument given to the
	 * five-argument constructor and to login is never stored.
	 */
	final protected Context context;

	protected LoginCallback callback;
	protected String username;
	protected String password;
	protected SharedPreferences preferences;
	/**
	 * When true, no progress dialog is created and showResult shows no toast or alert, but the
	 * callback is still called.
	 */
	protected boolean silent;

	/**
	 * Null for silent requests and for the single-argument constructor. showResult and
	 * notifyCallbackSuccess dismiss it on the main thread.
	 */
	private androidx.fragment.app.DialogFragment progressDialog;

    /**
     * Subclasses set this when they send merge_ids. It makes notifyAccountIfIdentity publish
     * identityAdded even when the request path is not add-identity.
     */
    protected boolean usesMergeIds = false;

	public SyncLoginRequest(final Context context, final LoginCallback callback, final String username, final String password, final boolean isSilent) {
		this(callback);

		this.username = username;
		this.password = password;
		this.silent = isSilent;
		// The loading dialog appears during construction, before the request is dispatched.
		if (!isSilent) this.progressDialog = DialogController.showLoadingDialog();
	}

	/**
	 * Leaves username, password and progressDialog null and silent false. Subclasses that build
	 * their own body use this constructor.
	 */
	public SyncLoginRequest(final LoginCallback callback) {
		super();
		this.context = Controller.getContext();
		this.callback = callback;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	static public void login(final Context context, final LoginCallback callback, final String username, final String password, final Boolean isSilent) {
		// An offline request is dropped without calling the callback. Only a non-silent one shows
		// the connection-error toast.
		if (ApiAuth.isOnline()) {
			RequestDispatcher.dispatch(new SyncLoginRequest(context, callback, username, password, isSilent));
		} else {
			if (!isSilent) MessageFactory.createToast().setTextRes(R.string.internet_connection_error).show();
		}
	}

    /**
     * Only URL paths are compared, so host and query string do not matter. A null state publishes
     * nothing.
     */
    private void notifyAccountIfIdentity(SyncState newState, HttpURLConnection conn, EventBus eventBus) {
        String endpoint = Uri.parse(ApiEndpoint.add_identity.getUrl()).getPath();
        String requestPath = conn.getURL().getPath();

        if (newState != null && (endpoint.equals(requestPath) || usesMergeIds)) {
            eventBus.identityAdded().publish(newState);
        }
    }

    /**
     * Returns the query unchanged; it is the function argument passed to loginQueries().run.
     */
    static private EbLoginQuery passThrough(EbLoginQuery query) {
        return query;
    }


    /**
     * Events go out in a fixed order: identityAdded when it applies, then stateChanged even for a
     * null state, then itemsChanged only for a non-null state. Last, a login query runs only when
     * the user was logged out before this response.
     */
    private void notifyLoginListeners(SyncState newState, HttpURLConnection conn, boolean hasChanged) {
        EventBus eventBus = ProductBase.getInstance().getComponent(EventBus.class);

        notifyAccountIfIdentity(newState, conn, eventBus);

        eventBus.stateChanged().publish(newState);

        if (newState!=null) {
            eventBus.itemsChanged().publish(newState.getItems());
        }

        if (hasChanged) {
            eventBus.loginQueries().run(new EbLoginQuery(), SyncLoginRequest::passThrough);
        }
    }

    /**
     * Returns null instead of throwing on malformed profile JSON, and processResponse passes that
     * null on to UserSyncManager.
     */
    static UserProfile makeUser(JSONObject response) {
        try {
            return new UserProfileImpl(response);
        } catch (JSONException e) {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.makeUser(): " + e.getMessage());
            return null;
        }
	}

	/**
	 * Reads user.profile.data. If any of those three objects is missing, the JSONException skips
	 * every SyncPrefs write below. Permissions and game_role fall back to empty strings through
	 * optString.
	 */
	private static void saveInternalPrefs(JSONObject json, String userAgent) {
        try {
            final JSONObject userJson = json.getJSONObject("user");
            final JSONObject profileJson = userJson.getJSONObject("profile");
            final JSONObject dataJson = profileJson.getJSONObject("data");
            String perms = json.optString("permissions");
            String gameRole = json.optString("game_role");
            boolean profileExists = profileJson.optBoolean("populated", false);
            // Only the exact text "1" counts as shared. A missing key defaults to "0", which means
            // not shared.
            boolean scheduleShared = dataJson.optString("share_my_schedule", "0").equals("1");
            // Hidden only when profile_visible is exactly "0"; a missing key means visible.
            boolean isHidden = dataJson.optString("profile_visible", "1").equals("0");
            int topLevelFilter = dataJson.optInt("top_filter", -1);
            String qr = dataJson.optString("qr_code");
            String originalSerial = dataJson.optString("original_serial");
            String userDataJson = dataJson.toString();

            SyncPrefs.setUserPermissions(userAgent, perms);
            SyncPrefs.setUserGameRole(userAgent, gameRole);
            SyncPrefs.setProfileExists(userAgent, profileExists);
            SyncPrefs.setShareScheduleEnabled(scheduleShared);
            SyncPrefs.setTopFilter(userAgent, topLevelFilter);
            SyncPrefs.setQrCode(userAgent, qr);
            SyncPrefs.setOriginalSerial(userAgent, originalSerial);
            SyncPrefs.setUserDataJson(userAgent, userDataJson);

            // Without a session handler the opt-out flag is only stored. With one, the server flag
            // is compared with AttendeeApi.isGuest(). makeProfileVisible or hideProfile is called
            // only when the two differ.
            if (ProductBase.getInstance().createSessionHandler() == null) {
                SyncPrefs.setAttendeeListOptOut(isHidden);
            } else {
                boolean isInvisible = AttendeeApi.getInstance().isGuest();
                if (isHidden != isInvisible) {
                    if (isInvisible) {
                        AttendeeApi.getInstance().makeProfileVisible(null);
                    } else {
                        AttendeeApi.getInstance().hideProfile(Controller.getContext(), null);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.saveInternalPrefs(): " + e.getMessage());
        }
	}
	
	/**
	 * Each key/value pair in roles_map becomes Role(id, name), e.g. {"3":"Speaker"} gives
	 * Role("3","Speaker"). A missing roles_map returns an empty list.
	 */
	private static List<Role> makeRoles(JSONObject json) {
		try {
			final List<Role> roles = new ArrayList<>();
			final JSONObject rolesMap = json.getJSONObject("roles_map");

			for (final Iterator<String> it = rolesMap.keys(); it.hasNext(); ) {
				final String roleId = it.next();
				final String roleName = rolesMap.getString(roleId);
				roles.add(new Role(roleId, roleName));
			}
			return roles;
		} catch (JSONException e) {
			Logger.debug("SyncLoginRequest", "SyncLoginRequest.makeRoles(): " + e.getMessage());
			return new ArrayList<>();
		}
	}

    /**
     * roles is a JSON array stored as a string, e.g. "[\"staff\",\"vip\"]" adds two roles. Each
     * ua_tags entry is added with a "ua_tag/" prefix. A missing roles key throws before any user
     * tags are added.
     */
    private static void addPushServiceTags(JSONObject json) {
        try {
            final TagSyncService tagSync = ProductBase.getInstance().getComponent(TagSyncService.class);

            String roles = json.getString("roles");

            if (Util.isNotBlank(roles)) {
                final JSONArray roleArr = new JSONArray(roles);

                for (int i = 0; i < roleArr.length(); i++) {
                    tagSync.addRole(roleArr.getString(i));
                }
            }

            final JSONObject user = json.getJSONObject("user");
            if (user != null) {
                final JSONArray tags = user.optJSONArray("ua_tags");
                if (tags != null) {
                    for (int i = 0; i < tags.length(); i++) {
                        tagSync.addTag("ua_tag/" + tags.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.addPushServiceTags(): " + e.getMessage());
        }
    }

	/**
	 * A null body skips all account updates, but the X-Session-Info header is still stored.
	 */
	void processResponse(JSONObject jsonObject, String userAgent, HttpURLConnection connection) throws JSONException {
		if (null != jsonObject) {
            // Captured before any state is written, so it records whether the user was logged out
            // before this response. It later decides whether a login query runs.
            boolean hasChanged = AttendeeApi.getInstance().isLoggedIn() == false;

            AppInfoProvider appInfoProvider = ProductBase.getInstance().getComponent(AppInfoProvider.class);
            appInfoProvider.setAttendeeGroupCode(jsonObject.optString("attendee_group_code", ""));

            final UserSyncManager authUtil = ProductBase.getInstance().getComponent(UserSyncManager.class);
            UserProfile user = makeUser(jsonObject);
            // The subclass hook supplies its items first. Then a ServerToken built from the whole
            // response, stamped with the current time, is appended.
            List<AuthToken> accountItems = createAccountItems();
            accountItems.add(new ServerToken(jsonObject, System.currentTimeMillis()));
            List<Role> roles = makeRoles(jsonObject);

            // user.id is required. If it is missing, the JSONException leaves processResponse
            // after the group code has already been saved.
            long userId = jsonObject.getJSONObject("user").getLong("id");

            // A known user is updated in place: profile, merged tokens and replaced roles. An
            // unknown user gets a fresh state through reset.
            if (authUtil.stateForUser(userId) != null) {
                authUtil.updateProfile(userId, user);
                authUtil.mergeAccounts(userId, userAgent, accountItems);
                authUtil.replaceItems(userId, userAgent, roles);
            } else {
                authUtil.reset(userId, userAgent, user, roles, accountItems);
            }

            addPushServiceTags(jsonObject);
            ProductBase.getInstance().getAnalytics().refresh();

            // Read before saveInternalPrefs writes permissions, so the list from before can be
            // compared with the one read after.
            List<String> perms = SyncPrefs.getUserPermissions();
            saveInternalPrefs(jsonObject, userAgent);

            // Compares list references, not their contents
            if (SyncPrefs.getUserPermissions() != perms) {
                (new AccessRestrictionUpdater()).update(true);
            }

            // Runs after all stores are written, so listeners see the new state.
            notifyLoginListeners(authUtil.currentState(), connection, hasChanged);
		}

        // Read even when the body was null. A blank header leaves the stored HMAC key unchanged.
        String hmacKey = connection.getHeaderField("X-Session-Info");
        if (Util.isNotBlank(hmacKey)) {
            ApiAuth.storeHmacKey(hmacKey);
        }
	}

	/**
	 * Handles failures only. A 401 reports failure through showResult. Any other failure dismisses
	 * the dialog and calls onError through notifyCallbackSuccess.
	 */
	@Override
	protected void onFinished(boolean isSuccessful) {
		if (!isSuccessful) {
			if (getResultCode() == 401) finish(false);
			else notifyCallbackSuccess();
		}
	}

	/**
	 * Hook for extra tokens. It must return a mutable list, because processResponse appends a
	 * ServerToken to it.
	 */
	protected List<AuthToken> createAccountItems() {
		return new ArrayList<>();
	}

	/**
	 * Runs on the main thread. A null message picks the default success or failure text. Failures
	 * are shown as an alert posted to BusProvider under the label "alert". The callback fires
	 * after the UI step, with errorCode 0 unless the server sent error_code.
	 */
	protected void showResult(final boolean success, final String message, final int errorCode) {
		Util.runOnMainThread(new Runnable() {
            public void run() {
                if (progressDialog != null) progressDialog.dismiss();

                if (!silent) {
                    String msg = message;
                    if (msg == null) {
                        msg = success ?
                                context.getString(R.string.Login_successful) :
                                LocalizedStrings.getLoginFailureMessage();
                    }

                    if (success) {
                        MessageFactory.createToast().setText(msg).show();
                    } else {
                        final Bundle args =
                                new AlertDialogFragment.Builder().setMessage(msg).setPositiveButton(R.string.ok).build();
                        final AlertDialogFragment d = new AlertDialogFragment();
                        d.setArguments(args);
                        BusProvider.post(new LabelledTarget(d, "alert"));
                    }
                }

                callback.onComplete(success, errorCode);

            }
        });
	}

	/**
	 * Hook called after an error-free, fully processed response; the default reports success.
	 */
	protected void onResponse(boolean success, final JSONObject jsonObject) {
		finish(success);
	}

	@Override
	protected Object getBody() throws IOException {
		final Map<String, Object> values = buildPostValues();

		PushComponents pushComponents =
				ProductBase.getInstance().getComponent(com.pritelor.push.PushComponents.class);
		if (pushComponents != null) {
			// Pass in the push token
			String pushToken = pushComponents.getStore().getAppKey();
			if (pushToken != null) {
				values.put(pushComponents.getStore().getChannelId(), pushToken);
			}
		}

		final JSONObject jsonObject = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}
		} catch (final JSONException e) {
			Logger.error("SyncLoginRequest", "onWrite", e);
		}

		return jsonObject.toString();
	}

	@Override
	public String getUrl() {
		// An empty stored token for this userAgent selects live_authenticate. Otherwise the
		// request goes to add_identity, which notifyAccountIfIdentity later recognises by path.
		final String syncToken = SyncPrefs.getSyncToken(userAgent);
		return (TextUtils.isEmpty(syncToken) ? ApiEndpoint.live_authenticate : ApiEndpoint.add_identity).getUrl();
	}

	@Override
	protected void onResponse(final HttpURLConnection connection) throws IOException {
		String error = getErrorText();
		// A non-empty error text skips the body. The message field is parsed from it only for
		// logging, and the request then finishes as a failure.
		if (TextUtils.isEmpty(error)) {
            String content = readResponse(connection);

            try {
                final JSONObject jsonObject = new JSONObject(content);
                // A body containing error_code fails with that code and stores nothing.
                if (jsonObject.has("error_code")) {
                    int errorCode = jsonObject.getInt("error_code");
                    showResult(false, null, errorCode);
                } else {
                    // The username is saved before processResponse runs, so it is kept even if
                    // processing later throws.
                    if (Util.isNotBlank(username)) {
                            GlobalSettings.getInstance().putString("Sync_username", username);
                    }

                    processResponse(jsonObject, userAgent, connection);
                    onResponse(true, jsonObject);
                }
            } catch (JSONException e) {
                Logger.debug("SyncLoginRequest", "onRead: " + e.getMessage());
                finish(false);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(error);
                error = jsonObject.getString("message");
                Log.i("SyncLoginRequest", "failed=" + error);
            } catch (JSONException e1) {
                Logger.debug("SyncLoginRequest", "Sync.LoginRequest(): " + e1.getMessage());
                Log.i("SyncLoginRequest", "failed=" + error);
            }
            finish(false);
        }
	}

	protected void finish(boolean success) {
		// Reports with no custom message and an errorCode of 0.
		showResult(success, null, 0);
	}

	// **************************************************************************************************************
	// CALLBACK
	// **************************************************************************************************************

	protected void notifyCallbackSuccess() {
		// Dismisses the progress dialog and calls onError on the main thread, without the toast or
		// alert that showResult would show.
		Util.runOnMainThread(new Runnable() {
			public void run() {
				if (progressDialog != null) progressDialog.dismiss();
				callback.onError();
			}
		});
	}

	protected Map<String, Object> buildPostValues() {
        // pid carries the database name. The capacity fits these three entries, and getBody may
        // add a fourth for the push token.
        Map<String, Object> values = new HashMap<>(3);
        values.put("user", username);
        values.put("pass", password);
        values.put("pid", StorageManager.getDbName());
        return values;
    }

    /**
     * onComplete receives the result after any UI feedback. onError is called for failures other
     * than 401 reported by onFinished.
     */
    public interface LoginCallback {
        void onComplete(boolean result, final int errorCode);

        void onError();
    }
}
