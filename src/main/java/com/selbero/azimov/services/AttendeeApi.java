/*
 * Keeps one attendee session per event database and manages the encrypted attendee database that
 * is attached to the app's open SQLite database under the alias "attendees". Login, profile
 * updates and syncs are chains of FinishCallback calls, where true means success, false means
 * failure and null means cancelled or skipped. A sync asks the server for the current version and
 * then either downloads a full database file or applies a changelist of SQL statements to a copy
 * of the current file under a new versioned name. Either result is only marked as pending; hasDb
 * later detaches the old file, records the pending path and attaches it. Logout removes tokens,
 * caches, database files and tag channels, and bus events tell other parts of the app what
 * changed.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.analytics.events.TrackableEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.account.AuthToken;
import com.pritelor.core.account.SyncState;
import com.pritelor.core.account.UserSyncManager;
import com.pritelor.core.account.UserProfile;
import com.pritelor.core.account.ServerToken;
import com.pritelor.core.mvp.ActivityBinder;
import com.pritelor.screen.createaccount.KeyValuePair;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.sync.SyncApi;
import com.selbero.azimov.Controller;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.listeners.AuthTokenCallback;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.callback.ProfileCallback;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.cache.StatusCache;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.AttendeeCategory;
import com.selbero.azimov.data.AttendeeProfile;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.Intro;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.dialog.WarningDialog;
import com.facebook.FacebookException;
import com.selbero.azimov.menu.DialogController.AlertKind;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.multievent.MultiEventLauncher;
import com.selbero.azimov.filter.LabelledTarget;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.tasks.LoginLinkRequest;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement promptLogin. They can override the hooks that return fixed values here
 * (hasExtraCredentials, requiresDbCheck, hasExtraSync, isOfflineCapable, shouldRunProfileSync) and
 * the no-op callbacks onLoginPrompt and onAfterLogout to change the login flow.
 */
public abstract class AttendeeApi {

	/**
	 * Read and written only through the synchronized setSyncing, clearSyncing and isSyncing
	 * methods. While it is true, sync() answers null and starts no second request.
	 */
	private boolean syncing;
	/**
	 * A downloaded or changelist-updated file that passed validation and waits to replace the
	 * attached file. It is guarded by fileLock, and hasDb consumes it and sets it back to null.
	 */
	private File pendingDbFile;
	/**
	 * Guarded by stateLock. It mirrors whether hasDb last saw or made the "attendees" attachment,
	 * and detachAttendeesDb sets it to the inverse of its own success.
	 */
	private boolean dbAttached;
	/**
	 * Lasts for one logout only. logoutWithFlag sets it, and logout clears it again after deciding
	 * whether to show a login screen.
	 */
	private boolean skipLoginPrompt = false;
	/**
	 * Keyed by the database name that was current when getInstance ran, so each event database
	 * keeps its own session object.
	 */
	protected static HashMap<String, AttendeeApi> instances = new HashMap<String, AttendeeApi>();
	/**
	 * The database name captured at construction. It prefixes attendee file names and selects the
	 * per-user preference entries for profile, token and user id.
	 */
	protected String userKey = "";
	/**
	 * Wall-clock milliseconds of the last sync that isSyncDue allowed. Zero makes the next check
	 * due at once.
	 */
	private long lastSyncCheck = 0;
	/**
	 * Loaded lazily by getCachedProfile. It is set back to null whenever the attendee file changes
	 * or is deleted, so the next read loads it from the new data.
	 */
	private EventAttendee cachedProfile = null;
	private final Object fileLock = new Object();
	/**
	 * Counts SQLiteException failures when attaching the attendee file. A successful attach
	 * attempt sets it back to zero.
	 */
	private int attachFailures = 0;
	private final Object stateLock = new Object();
	/**
	 * Counts consecutive failed changelist downloads or applications. It goes back to zero when
	 * the third failure is reported.
	 */
	private int syncRetries = 0;

	/**
	 * Binds the instance to the current database name, so its file names and preferences do not
	 * follow later switches in StorageManager.
	 */
	protected AttendeeApi() {
		userKey = StorageManager.getDbName();
	}

	/**
	 * Synchronized, so two threads asking for the same database name cannot both create an
	 * instance. The first call for a name builds the instance through the ProductBase factory and
	 * caches it until clearInstances runs.
	 */
	public static synchronized AttendeeApi getInstance() {
		String dbName = StorageManager.getDbName();

		AttendeeApi inst = instances.get(dbName);
		if (inst != null) {
			return inst;
		}

		inst = ProductBase.getInstance().createSessionService();

        instances.put(dbName, inst);
		return inst;
	}

	/**
	 * Shows the subclass's login UI. login() passes a callback that expects true on success and
	 * treats false or null as failure or cancel through handleLoginResult.
	 */
	public abstract void promptLogin(androidx.fragment.app.FragmentActivity a, FinishCallback callback);

	/**
	 * Posted at the end of syncUserData, right after the background syncs have been started and
	 * not after they finish.
	 */
	public static class DataClearedEvent {
	}

	public static class AttendeeUpdatedEvent {
	}

	/**
	 * Posted when login() gets a successful result, before any extra prompt or the follow-up sync
	 * runs.
	 */
	public static class LoginStateEvent {
	}

	/**
	 * Posted as the last step of a logout that was not stopped by the unsynced-leads warning.
	 */
	public static class LogoutEvent {
	}

	/**
	 * Posted after a login-time sync and after a changelist from a profile update has been
	 * applied.
	 */
	public static class ProfileChangedEvent {
	}

	/**
	 * Posted after a downloaded changelist has been applied, and by hasDb when it attaches a newly
	 * swapped file.
	 */
	public static class SyncCompletedEvent {

	}

	/**
	 * handleLoginResult maps a callback result of true to onSuccess, false to onFailure and null
	 * to onCancelled. isNewLogin is true only on the path with no stored sync token.
	 */
	public interface LoginCallback {
		void onFailure();

		void onSuccess(boolean isNewLogin);

		void onCancelled();
	}

	/**
	 * Stores the sync tokens and validates them with a token refresh.
	 * The tokens are cleared again if the refresh fails.
	 */

	public void storeSyncTokens(String accessToken, String refreshToken,
				    final FinishCallback callback) {
		// The expiry is stored as 0 and not as a real time. The refresh request that follows is
		// what checks the pair and replaces it on success.
		Preferences sp = SyncPrefs.getSharedPrefs();
		sp.putString("Sync_token", accessToken);
		sp.putLong("Sync_token_expires", 0L);
		sp.putString("Sync_refresh_token", refreshToken);

		SyncRefreshTokenRequest.execute(Controller.getAppContext(), new AuthTokenCallback() {

			@Override
			public void onFinish(boolean success, int errorCode) {
				// On a failed refresh all three entries are reset, so a pair the server rejected
				// does not make hasStoredCredentials report true.
				if(!success)
				{
					Preferences sp = SyncPrefs.getSharedPrefs();
					sp.putString("Sync_token",
						     null);
					sp.putLong(
					    "Sync_token_expires",
					    0L);
					sp.putString("Sync_refresh_token",
						     null);
				}
				AttendeeApi.this.trackEvent(
				    new AnalyticsEvent(LOGIN_CATEGORY,
						       "Passwordless",
						       success ? "Success" : "Failure"));

				// Unlike finish, the base finishWithCode calls the callback without a null check,
				// so callers of storeSyncTokens must pass one.
				AttendeeApi.this.finishWithCode(success, errorCode, callback);
			}

		});
	}


	private static final String LOGIN_CATEGORY = "Login";

	/**
	 * Imports the profile pictures of a social network account into the attendee profile.
	 *
	 * @param a the Activity
	 * @param social the SocialNetwork enum
	 * @param callback the callback
	 */

	public void connectSocialAccount(final Activity a, final SocialNetwork social,
			final FinishCallback callback) {

		// The pair holds the small picture URL first and the large one second. Only a success of
		// exactly TRUE turns them into a profile update, and that update also requests a
		// changelist.
		final ActionCallback<Pair<String, String>> tokenCallback = new ActionCallback<Pair<String, String>>() {
			@Override
			public void onResult(Boolean success, Pair<String, String> urls) {
				if (success != null && success) {
					HashMap<String, String> updates = new HashMap<String, String>();
					updates.put("picture_url", urls.first);
					updates.put("picture_big_url", urls.second);

					updateProfile(updates, null, callback);
				} else {
					// Passes the original result through, so a cancelled network login still
					// reaches the caller as null and a failure as false.
					callback.onFinish(success);
				}
			}

		};

		switch (social) {
		case FACEBOOK:
			// A FacebookException from the first fetch leads to a login and one more fetch. If
			// that fetch also fails, the callback gets false. If the login itself fails or is
			// cancelled, its own result is passed on.
			try {
				FacebookApi.getInstance().fetchProfilePictures(tokenCallback);
			} catch (FacebookException e) {
				FacebookApi.getInstance().login(a, new FinishCallback() {

					@Override
					public void onFinish(Boolean success) {
						if (success != null && success) {
							try {
								FacebookApi.getInstance().fetchProfilePictures(tokenCallback);
							} catch (FacebookException e) {
								Logger.error(AttendeeApi.class.getName(), "Facebook error", e);

								tokenCallback.onResult(false, null);
							}
						} else {
							tokenCallback.onResult(success, null);
						}
					}

				});
			}
			break;

		case LINKEDIN:
			LinkedIn.getProfilePictures(a, tokenCallback);
			break;

		default:
			break;
		}
	}

	/**
	 * Log out of application
	 */
	public void logout(Activity a) {
		Context c = a.getApplicationContext();
		// These are reset before the unsynced-leads check. Even a logout that stops there makes
		// the next syncOnResume run at once and the profile load again.
		lastSyncCheck = 0;
		cachedProfile = null;
		// When the warning dialog is posted, nothing is torn down and the user stays logged in.
		// The caller has to call logout again to finish.
		if (showUnsyncedLeadsWarning()) {
			return;
		}
		EbApiRequest.create(ApiEndpoint.logout).get().send();
		ApiAuth.clearHmacKey();
		SyncPrefs.clearLoginData(c);
		onAfterLogout();
		ProductBase.getInstance().getAnalytics().clear();

		SyncApi api = ProductBase.getInstance().getComponent(SyncApi.class);
		// The logout query is queued unchanged (identity is the mapping step), and then the sync
		// layer's response cache is emptied.
		api.getRequests().enqueue(new EbLogoutQuery(), query -> identity(query));
		api.getCache().clear();

		// clear offline/user cached data stores
		ProductBase.getInstance().getComponent(UserSyncManager.class).clearState();

		ProductBase.getInstance().getComponent(AppInfoProvider.class).setAttendeeGroupCode("");

		UserDataDatabase.getInstance().deleteDatabase();

		StatusCache.getInstance().reset();

		// The file is detached from the open database before deleteDbFile removes it from disk, so
		// the shared connection never holds a deleted attachment.
		detachAttendeesDb();
		FriendsDatabase.getInstance().clearAll();

		// delete the tags for this device
		TagSyncService t = ProductBase.getInstance().getComponent(TagSyncService.class);
		t.clearChannelId();
		t.removeRoleTags();

		deleteDbFile();
		FacebookApi.getInstance().stopTracking();

		LinkedIn.clearAccessToken(c);

		// Show login for multi-event apps
		if (AppConfig.isMultiEvent()) {
			GlobalSettings prefs = GlobalSettings.getInstance();
			// The cached event list belongs to the account that just logged out, so it is removed
			// before the launcher can reopen the event chooser.
			prefs.remove("PREF_CACHE_MY_EVENTS");

			if (!skipLoginPrompt) {
				// A login screen opens only when the resource flag requires login at start or the
				// pid table marks this database as needing login, and skipLoginPrompt was not set.
				if (c.getResources().getBoolean(R.bool.needs_login_on_app_start)
						|| CachePidTable.getInstance(c).isLoginRequired(StorageManager.getDbName())) {
					MultiEventLauncher launcher = new MultiEventLauncher(a);
					launcher.openMainOrPending();
				}
			}
		} else {
			SqliteDB db = DatabaseManager.getOpenDatabase();
			boolean needsLogin = c.getResources().getBoolean(R.bool.needs_login_on_app_start);
			// With a database open, Intro can force the login screen once. markLoginShown records
			// this, so a later logout does not force it again.
			if (db != null && Intro.shouldShowLogin()) {
				needsLogin = true;
				Intro.markLoginShown();
			}

			if (!skipLoginPrompt && needsLogin) {
				Intent mainIntent = new Intent(c, Loader.getMainActivityClass());
				// NEW_TASK together with CLEAR_TASK restarts the main activity in a fresh task, so
				// the logged-in screens behind it are removed.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				a.startActivity(mainIntent);
			}
		}
		// Cleared whether or not a login screen was shown, so the next plain logout uses the
		// normal prompt rules again.
		skipLoginPrompt = false;

		ImageUtils.clear();
		CacheManager.getInstance().clear();

		BusProvider.getBus().post(new AttendeeApi.LogoutEvent());
	}

	/**
	 * Mapping step for the logout request queue. It returns the query unchanged.
	 */
	private static EbLogoutQuery identity(EbLogoutQuery query) {
		return query;
	}

	/**
	 * Runs after the HMAC key and login data are cleared but before analytics and the other stores
	 * are emptied.
	 */
	public void onAfterLogout(){}

	/**
	 * Returns true only when the warning dialog was posted, which tells logout to stop. The user
	 * preference prefs_ignore_leads_prompt turns the check off completely.
	 */
	private boolean showUnsyncedLeadsWarning() {
		if (UserPrefs.getDefault().getBoolean("prefs_ignore_leads_prompt", false)) {
			// Config ignores check
			return false;
		}

		int unsyncedLeads = LeadSyncService.getInstance().getUnsyncedCount();
		if (unsyncedLeads > 0) {
			WarningDialog dialog = new WarningDialog();
			dialog.setArgs(new WarningDialog.Builder().setTitle(R.string.title_warning_dialog)
					.setMessage(R.string.message_warning_unsynced_leads).setPositive(R.string.logout)
					.setNegative(android.R.string.cancel).setKind(AlertKind.LEADS_LOGOUT)
					.build());
			BusProvider.post(new LabelledTarget(dialog, "alert"));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null flag keeps whatever skipLoginPrompt value is already set, and logout then clears it.
	 */
	public void logoutWithFlag(Activity a, Boolean skipLoginPrompt) {
		if (skipLoginPrompt != null) {
			this.skipLoginPrompt = skipLoginPrompt;
		}
		this.logout(a);
	}

	/**
	 * Throttled by isSyncDue, so calling this from every activity resume runs the user-data sync
	 * at most once per configured delay.
	 */
	public void syncOnResume(Activity activity) {
		if (isSyncDue()) {
			syncUserData(activity);
		}
	}

	/**
	 * Starts every background sync for a logged-in user and does not wait for them. Only the
	 * attendee-list sync reports back, and its result decides the tag channel registration.
	 */
	protected void syncUserData(Activity activity) {
		if (isLoggedIn()) {

			// sync favorites
			FavoriteSyncApi.getInstance().syncWhenAllowed(null);

			ProductBase.getInstance().getServices().sync();

			// sync leads
			LeadSyncService.getInstance().syncInBackground();

			ProductBase.getInstance().getDefaultManager().sync(null);

			// de-registers the tag channel
			ActivityBinder tags = ProductBase.getInstance().createTrackingHandler();
			if (tags.isActive()) {
				tags.unregister(new SyncResultCallback() {
					@Override
					public void onResult(Boolean success, String errorMessage) {
						// NO-OP
					}
				});
			}

			new ApiSyncService().startSync();

			GameApi.getInstance().syncActions();

			// sync
			sync(activity, new FinishCallback() {
				@Override
				public void onFinish(Boolean success) {
					MessageService.getInstance().syncAll();

					if (success != null) {
						registerTagChannel(success.booleanValue());
					}
				}

			});
			new NoteSyncApi().sync();
			BusProvider.post(new AttendeeApi.DataClearedEvent());
		}
	}

	/**
	 * Both conditions are needed: a stored profile flag and an attendee file on disk that is
	 * larger than zero bytes.
	 */
	public boolean isReadyToUse() {
		return isLoggedIn() && isDbPresent();
	}

	/**
	 * Has user logged into the service?
	 *
	 * @return true if logged in, else false
	 */

	public boolean isLoggedIn() {
		// The flag is written by saveCredentials after a successful profile update and removed by
		// SyncPrefs.clearLoginData on logout.
		return SyncPrefs.hasProfile(userKey);
	}

	/**
	 * Sends profile_visible=0 without asking for a changelist. On success the local opt-out is
	 * set, and isAttendeeListEnabled then returns false, so later syncs answer null. The attendee
	 * file is detached and deleted.
	 */
	public void hideProfile(Context c, final FinishCallback callback) {

		HashMap<String, String> updates = new HashMap<String, String>(3);
		updates.put("profile_visible", "0");

		updateProfile(updates, null, false, new FinishCallback() {
			@Override
			public void onFinish(Boolean success) {
				if (success != null && success) {
					SyncPrefs.setAttendeeListOptOut(true);
					detachAttendeesDb();
					deleteDbFile();

					if (callback != null) {
						callback.onFinish(true);
					}
				} else {
					if (callback != null) {
						callback.onFinish(success);
					}
				}
			}
		});
	}

	/**
	 * hasDb may swap in a pending file or attach the stored one as a side effect. The method
	 * returns null when no attendee file is attached, and sync sends that null as the version.
	 */
	public String getServerVersion(Context c) {
		if (hasDb()) {
			return DatabaseManager.getOpenDatabase().getString(
					"SELECT value FROM attendees.info WHERE key='version'");
		}
		return null;
	}


	/**
	 * Only entries whose "active" value is the string "1" are kept. Any exception while reading,
	 * such as a missing key, reports null to the callback instead of a partial list.
	 */
	public void fetchCategories(final CategoriesCallback callback) {
		EbApiRequest.create(ApiEndpoint.profile_get_categories).setJsonArrayListener(new ApiRequest.JsonArrayCallback() {
			@Override
			public void onJsonArrayReady(boolean success, JSONArray json) {
				try {
					List<AttendeeCategory> categories = new ArrayList<AttendeeCategory>(json.length());
					for (int i = 0; i < json.length(); ++i) {
						JSONObject cat = json.getJSONObject(i);

						if (cat.getString("active").equals("1")) {
							int id = cat.getInt("id");
							String label = cat.getString("category");

							AttendeeCategory category = new AttendeeCategory(id);
							category.setTitle(label);

							categories.add(category);
						}
					}
					callback.onCategories(categories);

				} catch (Exception e) {
					Logger.error(AttendeeApi.class.getName(),
							"Error retrieving attendee categories", e);

					callback.onCategories(null);
				}
			}
		}).send();
	}


	/**
	 * A null list means the categories could not be loaded, and createLoginCallback reports that
	 * as a failed login.
	 */
	private interface CategoriesCallback {
		void onCategories(List<AttendeeCategory> categories);
	}


	/**
	 * Builds its views on the main thread because the callback may arrive on a network thread. The
	 * spinner shows each category through its toString.
	 */
	private void showCategoryPicker(final Activity a, final List<AttendeeCategory> categories,
			final CategoryCallback callback) {

		Util.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				View categoryLayout = View.inflate(a, R.layout.attendee_select_category, null);

				String categoryMessage = LocalizedStrings.getAttendeeCategorySelectionMessage();

				TextView message = (TextView) categoryLayout.findViewById(R.id.message);
				message.setText(categoryMessage);

				final Spinner spinner = (Spinner) categoryLayout.findViewById(R.id.category_selector);
				spinner.setAdapter(new ArrayAdapter(a,
						android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, categories));
				AlertDialog.Builder alert = new AlertDialog.Builder(a);
				alert.setView(categoryLayout);
				alert.setTitle(R.string.attendee_profile_select_categories_title);

				// The dialog cannot be cancelled, so the positive button is the only way out, and
				// it always hands the spinner's current selection to the callback.
				alert.setCancelable(false);
				alert.create();

				alert.setPositiveButton(R.string.attendee_profile_select_categories_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								AttendeeCategory c = (AttendeeCategory) spinner.getSelectedItem();
								callback.onCategorySelected(c);
							}
						});
				alert.show();
			}
		});
	}

	private interface CategoryCallback {
		void onCategorySelected(AttendeeCategory category);
	}

	/**
	 * Synchronized on this, like isSyncing, so the set and the check in sync() see the same value
	 * across threads.
	 */
	private synchronized void setSyncing() {
		syncing = true;
	}

	private synchronized void clearSyncing() {
		syncing = false;
	}

	public synchronized boolean isSyncing() {
		return syncing;
	}

	/**
	 * Has three paths. A logged-out FragmentActivity goes through login(). A stored sync token
	 * leads to an attendee sync. Otherwise performLoginWith creates the profile on the server.
	 */
	public void startLoginFlow(final Activity a, final LoginCallback callback) {

		// logged out: the login dialog first; login() comes back here once logged in
		if (!isLoggedIn() && a instanceof androidx.fragment.app.FragmentActivity) {
			login((androidx.fragment.app.FragmentActivity) a, callback);
			return;
		}

		// check if we have stored credentials
		if (hasStoredCredentials(a)) {

			// try to sync with it
			sync(a, new FinishCallback() {

				@Override
				public void onFinish(Boolean success) {

					handleLoginResult(a, success, callback, false);

					notifyProfileChanged();
				}

			});
		} else {

			// no credentials
			retryLogin(a, new FinishCallback() {

				@Override
				public void onFinish(Boolean success) {

					handleLoginResult(a, success, callback, true);
				}

			});
		}
	}

	/**
	 * On success syncUserData starts before the caller hears about it, so the caller's onSuccess
	 * runs while those syncs are still in progress.
	 */
	private void handleLoginResult(Activity a, Boolean success, LoginCallback callback, boolean isNewLogin) {

		if (success != null) {
			if (success) {

				syncUserData(a);

				if (callback != null) {
					callback.onSuccess(isNewLogin);
				}
			} else {
				if (callback != null)
					callback.onFailure();
			}
		} else {
			if (callback != null) {
				callback.onCancelled();
			}
		}
	}

	/**
	 * Routes through the overridable performLoginWith, which subclasses can replace with a
	 * different way of signing in.
	 */
	private void retryLogin(Activity a, FinishCallback callback) {

		performLoginWith(a, callback);
	}

	/**
	 * Sends an empty profile update through createLoginCallback. If categories are enabled the
	 * user still has to choose one, and on success the credentials are saved.
	 */
	protected void performLoginWith(Activity a, FinishCallback callback) {
		// logs in without extra profile data
		Map<String, String> profile = Collections.emptyMap();
		createLoginCallback(a, callback).onSuccess(profile);
	}

	public void login(androidx.fragment.app.FragmentActivity activity, LoginCallback callback) {
		login(activity, callback, true);
	}

	/**
	 * If the user is already logged in and either the subclass skips the file check or the
	 * attendee file exists, the success branch runs at once and no login UI is shown.
	 */
	public void login(final androidx.fragment.app.FragmentActivity activity, final LoginCallback callback, final boolean withPrompt) {
		FinishCallback loginCallback = new FinishCallback() {
			@Override
			public void onFinish(Boolean success) {
				if (success != null && success) {
					BusProvider.getBus().post(new LoginStateEvent());
					if (withPrompt && hasExtraCredentials()) {
						onLoginPrompt(activity, new FinishCallback() {
							@Override
							public void onFinish(Boolean promptSuccess) {
								if (callback != null) {
									// Only an explicit false from the extra prompt counts as
									// failure. A null result is reported as success with
									// isNewLogin false.
									if (promptSuccess != null && !promptSuccess) {
										callback.onFailure();
									} else {
										callback.onSuccess(false);
									}
								}
							}
						});
					}
					// Called again now that the user is logged in, startLoginFlow takes the
					// token-sync or profile-creation path instead of prompting a second time.
					if (AttendeeApi.getInstance().isAttendeeListEnabled()) {
						startLoginFlow(activity, callback);
					} else {
						handleLoginResult(activity, Boolean.valueOf(true), callback, false);
					}
				} else {
					handleLoginResult(activity, success, callback, false);
				}
			}
		};
		if (isLoggedIn() && (!requiresDbCheck() || isDbPresent())) {
			loginCallback.onFinish(true);
		} else {
			promptLogin(activity, loginCallback);
		}
	}

	/**
	 * Make the current attendee profile publically listed.
	 *
	 * @param callback
	 */

	public void makeProfileVisible(FinishCallback callback) {

		HashMap<String, String> updates = new HashMap<String, String>(3);
		updates.put("profile_visible", "1");

		updateProfile(updates, null, true, callback, new Runnable() {
			@Override
			public void run() {
				SyncPrefs.setAttendeeListOptOut(false);
			}
		});
	}

	public void requestLoginLink(String email, FinishCallback callback) {
		LoginLinkRequest request = new LoginLinkRequest();
		request.setEmail(email);
		request.send(callback);
	}

	/**
	 * Answers null at once when a sync is already running or the attendee list is disabled or
	 * opted out. Otherwise the syncing flag stays set until one of the response paths or a
	 * download callback clears it.
	 */
	public void sync(final Context c, final FinishCallback callback) {
		if (isSyncing() || !isAttendeeListEnabled()) {
			if (callback != null) {
				callback.onFinish(null);
			}
			return;
		}

		Logger.info(AttendeeApi.class.getName(), "Attempting Sync");

		setSyncing();

		final String version = getServerVersion(c);
		EbApiRequest.create(ApiEndpoint.attendee_list_get_updates).get().setVersion(version)
				.setJsonObjectListener(new ApiRequest.JsonObjectCallback() {

					@Override
					public void onJsonObjectReady(boolean success, JSONObject json) {

						// result stays false only when the request fails. Any server answer with a
						// version reports true, whether or not anything changed.
						boolean result = false;

						if (!success) {
							clearSyncing();
							if(callback == null) {
								return;
							}
						} else {
							String newVersion = null;
							String url;
							try {
								// Both keys must be readable before newVersion is set. A response
								// with a version but no "content" value leaves newVersion null and
								// is treated as "no change".
								String version1 = json.getString("version");
								url = json.getString("content");
								newVersion = version1;
							} catch (Exception e) {
								Logger.error(AttendeeApi.class.getName(), "Error during DB sync", e);
								url = null;
							}

							// NO VERSION = NO CHANGE!
							if (TextUtils.isEmpty(newVersion)) {
								clearSyncing();
								if(callback == null) {
									return;
								}
							} else {
								result = true;
								// With no attached file the local version is null, so any
								// non-empty server version starts a download. For example, local
								// "12" and server "12" only records the time, while server "13"
								// downloads.
								if (!newVersion.equals(version)) {
									final FinishCallback applyCallback = new FinishCallback() {
										@Override
										public void onFinish(Boolean success) {
											if (success != null && success) {
												StorageManager.resetAll(c, true);
												UserPrefs.forUser(c, userKey).putLong(
														"lastDownloadSuccess",
														System.currentTimeMillis());
											}

											if (callback != null) {
												callback.onFinish(success);
											}
										}

									};

									if (AttendeeApi.getInstance().isDbAttached()) {
										UserPrefs.getDefault().putBoolean(
												"pref_read_profile_from_db", true);
									}

									// url cannot be null here because newVersion is set only after
									// "content" was read. A path containing "/sqlite/" means a
									// whole file, and anything else is a changelist of SQL
									// statements.
									if (url.contains("/sqlite/")) {
										downloadFullDb(c, applyCallback, url
												+ "?token=" + SyncPrefs.getSyncToken(userKey));
										return;
									}
									downloadChangelist(c, applyCallback, url);
									return;
								}
								Logger.info(AttendeeApi.class.getName(), "No change");
								UserPrefs.forUser(c, userKey).putLong(
										"lastDownloadSuccess",
										System.currentTimeMillis());
								clearSyncing();
								if(callback == null) {
									return;
								}
							}
						}
						callback.onFinish(result);
					}
				}).send();
	}

	/**
	 * Downloads the changelist text and applies it to a versioned copy of the attendee file. Up to
	 * three attempts are made, and each retry starts with a fresh version check.
	 */
	private void downloadChangelist(final Context c, final FinishCallback finish, String info) {
		Logger.info(AttendeeApi.class.getName(), "Changelist");

		new TokenStringDownloader(c, info , new EventCallback() {

			@Override
			public void onStringReady(boolean success, String content, boolean isCertificateValid) {

				// The flag is cleared first because the retry below calls sync(), which would
				// answer null at once while syncing is still set.
				clearSyncing();

				if (success && applyChangelist(content)) {
					// we've processed the change list
					if (finish != null) {
						finish.onFinish(true);
					}
					BusProvider.getBus().post(new SyncCompletedEvent());
				} else {
					syncRetries++;
					// With failures 1 and 2 a new sync starts. The third failure sets the counter
					// back to zero and reports false.
					if (syncRetries < 3) {
						sync(c, finish);
					} else {
						syncRetries = 0;
						if (finish != null) {
							finish.onFinish(false);
						}
					}
				}
			}

		}) {

			// Returns no request body, so the downloader sends only the URL.
			@Override
			protected Object getBody() throws IOException {
				return null;
			}
		}.execute();
	}

	/**
	 * Takes the request's own "token" parameter, looks for a current sync state holding a
	 * ServerToken with that token, merges the sent profile into that state's profile, reads the
	 * state back and hands it to the sync layer's state listener.
	 */
	private void applyProfileUpdates(ApiRequest request, JSONObject updates) {

		final Object token = request.buildParams().get("token");

		if (updates != null && token != null) {
			final UserProfile profile = SyncLoginRequest.makeUser(updates);
			final UserSyncManager syncManager = ProductBase.getInstance().getComponent(UserSyncManager.class);

			com.annimon.stream.Optional.ofNullable(syncManager.currentState()).filter(state -> {
				return hasMatchingValue(token, state);
			}).executeIfPresent(state -> chainProfileUpdate(profile, syncManager, state)).map(state -> {
				return refreshState(syncManager, state);
			}).ifPresent(state -> {
				dispatchUpdate(state);
			});
		}
	}

	/**
	 * Stores the merged profile under the user id of the state that matched the token.
	 */
	private static void applyFuture(final UserSyncManager syncManager,
			final SyncState update,
			final UserProfile future) {
		syncManager.updateProfile(update.getUserId(), future);
	}

	private static void dispatchUpdate(final SyncState data) {
		ProductBase.getInstance().getComponent(SyncApi.class).getStateListener().onStateChanged(data);
	}

	/**
	 * Drops a missing side and merges what is left. If only one profile exists it is stored as it
	 * is, and if neither exists nothing is written.
	 */
	private static void chainProfileUpdate(final UserProfile profile, final UserSyncManager syncManager, final SyncState update) {
		com.annimon.stream.Stream.of(new UserProfile[]{profile, update.getProfile().orElse(null)}).filter(account -> {
			return isPresent(account);
		}).reduce((leftAccount, rightAccount) -> mergeProfiles(syncManager, leftAccount, rightAccount)).ifPresent(future -> {
			applyFuture(syncManager, update, future);
		});
	}

	/**
	 * The arguments are passed in reverse, so the profile already in the state comes first and the
	 * profile just sent comes second.
	 */
	private static UserProfile mergeProfiles(UserSyncManager syncManager, UserProfile left, UserProfile right) {
		return syncManager.mergeProfile(right, left);
	}

	private static boolean isPresent(UserProfile profile) {
		return profile != null;
	}

	private static SyncState refreshState(UserSyncManager syncManager,
			final SyncState input) {
		return syncManager.stateForUser(input.getUserId());
	}

	/**
	 * True when any account of the state is a ServerToken whose token equals value.toString().
	 * Accounts of other types are ignored.
	 */
	private static boolean hasMatchingValue(final Object value, final SyncState state) {
		return com.annimon.stream.Stream.of(state.getAccounts()).filter(account -> {
			return isSyncAccount(account);
		}).filter(account -> {
			return matchesToken(value, account);
		}).findFirst().isPresent();
	}

	private static boolean matchesToken(Object value, AuthToken account) {
		return com.annimon.stream.Objects.equals(account.getToken(), value.toString());
	}

	private static boolean isSyncAccount(AuthToken account) {
		return account instanceof ServerToken;
	}


	/**
	 * Without a changelist, success ends here. With one, the profile is merged into the sync state
	 * and the Base64 changelist is decoded. Then either a full sync runs first, when there is no
	 * attendee file, or the changelist is applied to the current file.
	 */
	private void onProfileUpdateResponse(final FinishCallback callback, final boolean withChangelist,
					       final JSONObject updates, final Context c, final Runnable runnable,
					       boolean success, final ApiRequest r, JSONObject json) {
		if (success) {
			if (!withChangelist) {
				finish(true, callback);
				return;
			}

			applyProfileUpdates(r, updates);

			try {
				String changelist = null;
				if (json != null) {
					// A missing field decodes to an empty changelist. applyChangelist then runs no
					// statements but still copies the file to a new versioned name and validates
					// it.
					changelist = json.optString("changelist", "");
				}
				final String changelistJson = new String(Base64.decode(changelist, Base64.DEFAULT));

				FinishCallback applyCallback = new FinishCallback() {

					@Override
					public void onFinish(Boolean success) {
						onChangelistApplied(changelistJson, c, callback, success);
					}
				};

				// With no file yet, the changelist is applied only after sync downloads one, and
				// only if that sync reports TRUE.
				if (!isDbPresent()) {
					if (runnable != null) {
						runnable.run();
					}
					sync(c, applyCallback);
					return;
				}
				applyCallback.onFinish(true);
				return;
			} catch (Exception e) {
				Logger.error(AttendeeApi.class.getName(),
					     "Error during attendee profile update: " + e.getMessage());
			}
		}

		finish(false, callback);
	}

	/**
	 * The base ignores the error code. Subclasses can override it to act on the code from the
	 * token refresh.
	 */
	protected void finishWithCode(boolean success, int code, FinishCallback callback) {
		callback.onFinish(success);
	}

	protected void finish(boolean success, FinishCallback callback) {
		if (callback != null) {
			callback.onFinish(success);
		}
	}

	/**
	 * updates must not be null. The external auth token may be null or empty and is sent as it is.
	 * Only whether it is set is logged.
	 */
	public void sendProfileUpdate(final boolean withChangelist, final FinishCallback callback, final Runnable onProfileUpdated, final JSONObject updates) {

		final Context c = Controller.getAppContext();

		Map<String, Object> params = new HashMap<String, Object>(4);

		params.put("updates", updates.toString());

		String auth_token = ProductBase.getInstance().getExternalToken();
		Logger.debug(AttendeeApi.class.getName(), "auth_token set: " + !TextUtils.isEmpty(auth_token));

		params.put("auth_token", auth_token);
		if (withChangelist) {
			params.put("changelist", "1");
		}

		EbApiRequest.create(ApiEndpoint.profile_update).setUseAuthToken(true)
				.setParams(params)
				.setJsonObjectCallback(( ApiRequest.JsonObjectWithRequestCallback ) ( success, r, json ) -> onProfileUpdateResponse(callback, withChangelist, updates, c, onProfileUpdated, success, r, json) )
				.send();
	}

	private void notifyProfileChanged() {

		BusProvider.getBus().post(new ProfileChangedEvent());
	}

	/**
	 * Sends {"data": {key: value, ...}} and adds "categories" when a category is given. If
	 * building the JSON fails, the error is logged and whatever was built is still sent.
	 */
	public void updateProfile(Map<String, String> params, final AttendeeCategory category,
			final boolean withChangelist, final FinishCallback callback,
			final Runnable runnable) {

		final JSONObject updates = new JSONObject();

		try {
			JSONObject profile = new JSONObject();
			for (Map.Entry<String, String> e : params.entrySet()) {
				profile.put(e.getKey(), e.getValue());
			}
			updates.put("data", profile);

			if (category != null) {
				updates.put("categories", category.toJson());
			}

		} catch (JSONException e) {
			Logger.error(AttendeeApi.class.getName(), "updateAttendeeProfile", e);
		}

		sendProfileUpdate(withChangelist, callback, runnable, updates);
	}

	public void updateProfile(Map<String, String> params, AttendeeCategory category,
			boolean withChangelist, FinishCallback callback) {
		updateProfile(params, category, withChangelist, callback, null);
	}

	/**
	 * This short form always asks for a changelist, which is why login and picture updates also
	 * refresh the attendee file.
	 */
	public void updateProfile(Map<String, String> params, AttendeeCategory category,
			FinishCallback callback) {
		updateProfile(params, category, true, callback);
	}

	/**
	 * Creates an account from the filled create-account form: each field's key with its value
	 * (a password field's value is the pair of password and confirmation: the password is sent).
	 */
	public void onScreensLoaded(Collection<CreateAccountField> objects, final FinishCallback api) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (CreateAccountField field : objects) {
			Object value = field.getValue();
			params.put(field.getKey(), value instanceof KeyValuePair ? ((KeyValuePair) value).getKey() : value);
		}
		EbApiRequest.create(ApiEndpoint.create_account)
				.setParams(params)
				.setJsonContentType()
				.setJsonObjectCallback(( ApiRequest.JsonObjectWithRequestCallback ) ( success, r, json ) -> finish(success, api) )
				.send();
	}

	/**
	 * Turns a network profile result into a FinishCallback result: cancel becomes null, an error
	 * becomes false, and a profile starts an update whose TRUE result also saves the credentials.
	 */
	public ProfileCallback createLoginCallback(final Activity activity, final FinishCallback callback) {
		return new ProfileCallback() {

			@Override
			public void onCancelled() {
				callback.onFinish(null);
			}

			@Override
			public void onError(String message) {
				callback.onFinish(false);
			}

			@Override
			public void onSuccess(final Map<String, String> profile) {
				final FinishCallback loadCallback = new FinishCallback() {

					@Override
					public void onFinish(Boolean success) {
						if (success != null && success) {
							// Marks the profile as stored, which makes isLoggedIn true from now
							// on.
							saveCredentials(activity);
							callback.onFinish(true);
						} else {
							callback.onFinish(success);
						}
					}
				};

				if (AppConfig.isAttendeeCategoriesEnabled()) {
					fetchCategories(new AttendeeApi.CategoriesCallback() {
						@Override
						public void onCategories(List<AttendeeCategory> categories) {
							if (categories == null) {
								callback.onFinish(false);
							} else {
								showCategoryPicker(activity, categories, new CategoryCallback() {
									@Override
									public void onCategorySelected(AttendeeCategory c) {
										updateProfile(profile, c, loadCallback);
									}
								});
							}
						}
					});
				} else {
					updateProfile(profile, null, loadCallback);
				}
			}
		};
	}

	/**
	 * Like connectSocialAccount, but it sends the whole profile map. The optional tag registration
	 * starts without waiting for the profile update.
	 */
	public void shareAccount(final Activity activity, final SocialNetwork social,
			final FinishCallback callback) {

		final ProfileCallback profileCallback = new ProfileCallback() {

			@Override
			public void onCancelled() {
				callback.onFinish(null);
			}

			@Override
			public void onError(String message) {
				callback.onFinish(false);
			}

			@Override
			public void onSuccess(Map<String, String> profile) {
				updateProfile(profile, null, callback);

				if(AppConfig.isBindTagsOnShareEnabled()) {
					ProductBase.getInstance().createTrackingHandler().register(new SyncResultCallback() {
						@Override
						public void onResult(Boolean success, String errorMessage) {
						}
					});
				}
			}
		};

		switch (social) {
		case FACEBOOK:
			try {
				FacebookApi.getInstance().fetchProfile(profileCallback);
			} catch (FacebookException e) {
				FacebookApi.getInstance().login(activity, new FinishCallback() {

					@Override
					public void onFinish(Boolean success) {
						if (success != null && success) {
							try {
								FacebookApi.getInstance().fetchProfile(profileCallback);
								return;
							} catch (FacebookException e1) {
								Logger.error(AttendeeApi.class.getName(), "Facebook share error", e1);
							}
						}

						// Reached when the network login failed, was cancelled, or the fetch after
						// it threw. All three reach the caller as false, not null.
						profileCallback.onError(null);
					}
				});
			}
			break;

		case LINKEDIN:
			LinkedIn.getProfile(profileCallback);
			break;

		default:
			break;
		}
	}

	/**
	 * Empty strings are sent instead of removing the keys, so the server receives both picture
	 * fields as cleared.
	 */
	public void clearPictures(final FinishCallback callback) {
		HashMap<String, String> updates = new HashMap<String, String>();
		updates.put("picture_url", "");
		updates.put("picture_big_url", "");

		updateProfile(updates, null, callback);
	}

	/**
	 * Uses the stored user id as the tag channel. Nothing changes when the sync failed.
	 */
	protected void registerTagChannel(boolean success) {
		if (success) {
			long userId = SyncPrefs.getUserId(StorageManager.getDbName());

			ProductBase.getInstance().getComponent(TagSyncService.class)
					.setChannelId(Long.toString(userId));
		}
	}

	public void saveCredentials(Context c) {
		SyncPrefs.markProfileExists(userKey);
	}

	/**
	 * Checks the attendeeDbAttached flag before asking the open database whether the table has
	 * that column.
	 */
	public boolean hasAttendeeValue(Context c, String tableName, String columnName) {
		return isDbAttached() && SqliteDB.pragmaTableExists(DatabaseManager.getOpenDatabase(), tableName, columnName);
	}

	/**
	 * Subclasses that return false let login() treat an existing profile as logged in even when no
	 * attendee file exists.
	 */
	protected boolean requiresDbCheck() {
		return true;
	}

	public long getAttendeeId() {
		return SyncPrefs.getUserId(userKey);
	}

	/**
	 * A profile is cached only when an attendee file is attached and the attendee row has a
	 * serial. A null result is not cached, so every call tries hasDb again.
	 */
	public EventAttendee getCachedProfile() {
		Controller.getAppContext();
		if (cachedProfile == null && hasDb()) {
			// Cache profile
			final long userId = AttendeeApi.getInstance().getAttendeeId();
			EventAttendee profile = new EventAttendee(userId);

			cachedProfile = !profile.hasSerial() ? null : profile;
		}
		return cachedProfile;
	}

	/**
	 * Values stored in the external preferences take priority, and the cached attendee row only
	 * fills in missing entries.
	 */
	public AttendeeProfile getExternalProfile() {
		String defaultName = null;
		String defaultBigPicture = null;
		String defaultPicture = null;
		EventAttendee profile = this.getCachedProfile();
		if (profile != null) {
			defaultName = profile.getFullName();
			defaultBigPicture = profile.getBigPictureUrl();
			defaultPicture = profile.getDefaultTitle();
		}

		SharedPreferences extPrefs = SyncPrefs.getExternalPrefs().getPreferences();

		String profileName = extPrefs.getString("external_user_profile_name", defaultName);
		String profilePhotoUrl = extPrefs.getString("external_user_picture_url",
				defaultPicture);
		String profileBigPhotoUrl = extPrefs.getString(
				"external_user_picture_big_url", defaultBigPicture);

		return new AttendeeProfile(profileName, profilePhotoUrl,
				profileBigPhotoUrl);
	}

	/**
	 * The stored original serial is preferred. The attendee file is read only when none is stored.
	 */
	public String getProfileName() {
		String profileName = SyncPrefs.getOriginalSerial(userKey);
		if (profileName == null) {
			EventAttendee profile = this.getCachedProfile();
			if (profile != null) {
				profileName = profile.getOriginalSerial();
			}
		}
		return profileName;
	}

	/**
	 * The default does nothing and never calls the callback.
	 */
	public void onLoginPrompt(Activity activity, FinishCallback callback) {
	}

	/**
	 * True only for an "attendee" object whose serial is the logged-in user's id.
	 */
	public boolean isAttendee(DataObject obj) {
		return obj != null && obj.isType("attendee")
				&& obj.getSerial() == SyncPrefs.getUserId(userKey);
	}

	/**
	 * Decides whether the attendee file is usable and performs any pending swap, all while holding
	 * the native database handle that applyChangelist also locks for its copy. It can detach the
	 * old file, switch the stored path, attach with the stored key, delete a file that fails
	 * validation, post SyncCompletedEvent and remove preference entries of older versions.
	 */
	public boolean hasDb() {
		final File newVersionDb = getPendingDbFile();
		Object lock = getDatabaseHandle();
		if (lock == null) { // db handle is invalid
			return false;
		}
		SqliteDB db = DatabaseManager.getOpenDatabase();
		if (db == null) {
			return false;
		}
		File copyFile = new File(getDbPathPref());
		synchronized (lock) {
			boolean attached = SqliteDB.isDatabaseAttached(db, "attendees", copyFile.getPath());

			boolean updated = false;
			if (newVersionDb != null && newVersionDb.exists()) {
				Logger.debug(AttendeeApi.class.getName(), "Attendee DB :: New DB found. Use it.");
				UserPrefs.getDefault().putBoolean("pref_read_profile_from_db", true);

				// detachAttendeesDb always runs first. If it fails while the old file is still
				// attached, the pending file is kept and the old file stays in use until a later
				// call.
				if (detachAttendeesDb() || !attached) {
					Logger.debug(AttendeeApi.class.getName(),
							"Attendee DB ::  detached old db and preping new");

					String newDbPath = newVersionDb.getPath();
					copyFile = new File(newDbPath);
					savePrefDbPath(newDbPath);

					setDbAttached(false);
					setPendingDbFile(null);
					updated = true;
					attached = false;
				}
			}

			if (attached) {
				if (!dbAttached) {
					Logger.debug(AttendeeApi.class.getName(),
							"Attendee DB ::  db attached nothing to do");
				}
				setDbAttached(true);
				return true;
			}

			if (copyFile.exists()) {
				try {
					String dbKey = resolveDbKey(copyFile);
					// The key comes from resolveDbKey and is an empty string when none was stored
					// for this path.
					db.execSql("ATTACH DATABASE '" + copyFile.getPath() + "' AS attendees KEY '"
							+ dbKey + "'");
					// The attach counts only if the integrity check passes and the attached info
					// table has a non-empty version. Otherwise the file is detached and deleted,
					// and the next sync has no version and downloads again.
					if (isScheduleDbValid()) {
						attached = true;
					} else {
						Logger.debugFeature(AttendeeApi.class.getName(),
								"Attendee DB ::  the database is not properly attached delete it");
						detachAttendeesDb();
						copyFile.delete();
						attached = false;
					}
					attachFailures = 0;

				} catch (SQLiteException e) {
					if (attachFailures <= 2) {
						attachFailures = 0;
						Logger.debugFeature(AttendeeApi.class.getName(), "Attendee DB ::  failed to attach 3 times Deleted? " + copyFile.delete());
					}
					++attachFailures;
					Logger.error(AttendeeApi.class.getName(),
							"Attendee DB ::  error attaching attendees database attempt " + attachFailures, e);
					attached = false;
				}
				setDbAttached(attached);

				if (attached && updated) {
					BusProvider.post(new SyncCompletedEvent());
				}

				// Uses the version counter minus one. With the counter at 5, for example, entries
				// that deleteOldFiles matches as older than version 4 of this user's file name are
				// removed.
				int lastVersion = getDbVersion() - 1;
				UserPrefs prefs = UserPrefs.getDefault();
				DatabaseManager.deleteOldFiles(
					lastVersion, getDbFileName(),
					Pattern.compile(userKey + "_attendees\\.sqlite(\\d+).*"), prefs);
			}
			return attached;
		}
	}

	/**
	 * Reports false to the callback if there is one and returns false. isReadableFile is not used.
	 */
	public boolean finishFalse(FinishCallback c, boolean isReadableFile) {
		if (c != null) {
			c.onFinish(false);
		}
		return false;
	}

	/**
	 * The native database object doubles as the lock object. It is null when no database is open,
	 * and callers treat that as "no attendee data".
	 */
	public Object getDatabaseHandle() {
		SqliteDB db = DatabaseManager.getOpenDatabase();
		if (db != null) {
			SQLiteDatabase dbImpl = db.getDatabase();
			if (dbImpl != null) {
				return dbImpl;
			}
		}
		return null;
	}

	/**
	 * Counts as success even when nothing was attached. A SQLiteException leaves dbAttached true,
	 * because the file may still be attached.
	 */
	private boolean detachAttendeesDb() {
		boolean success;
		synchronized (stateLock) {
			try {
				SqliteDB db = DatabaseManager.getOpenDatabase();
				if (SqliteDB.isDatabaseAttached(db, "attendees", null)) {
					db.execSql("DETACH DATABASE attendees");
				}

				success = true;
			} catch (SQLiteException e) {
				Logger.error(AttendeeApi.class.getName(),
						"error detaching attendees database", e);
				success = false;
			}
			dbAttached = !success;
		}
		return success;
	}

	public String getDbPathWithPrefix() {
		return DatabaseManager.databaseDir(Controller.getAppContext()) + getDbFileName();
	}

	/**
	 * Every call raises the stored version counter. For example, a counter of 3 gives
	 * "<dir><userKey>_attendees.sqlite4" and stores 4, so each download or changelist writes a new
	 * file.
	 */
	private synchronized String getVersionedDbPath() {
		return getDbPathWithPrefix() + nextDbVersion();
	}

	private void setPendingDbFile(File finalFile) {
		synchronized (fileLock) {
			pendingDbFile = finalFile;
		}
	}

	/**
	 * Reads and writes under the instance lock, so two calls cannot get the same number.
	 */
	private synchronized int nextDbVersion() {
		int version = getDbVersion() + 1;
		GlobalSettings.getInstance().putInt("attendee_version_key", version);
		return version;
	}

	private synchronized int getDbVersion() {
		return GlobalSettings.getInstance().getInt("attendee_version_key", 0);
	}

	private String getDbFileName() {
		return this.userKey + "_attendees.sqlite";
	}

	/**
	 * Stored in global settings, not per user. Logout deletes the file but leaves this path.
	 */
	private void savePrefDbPath(String sqliteDbPath) {
		GlobalSettings.getInstance().putString("pref_db_version_path", sqliteDbPath);
	}

	public boolean hasExtraCredentials() {
		return false;
	}

	public static void clearInstances() {
		instances.clear();
	}

	public boolean hasStoredCredentials(Context c) {
		return SyncPrefs.hasSyncTokenFor(userKey);
	}

	/**
	 * Scans the preference keys that are full file paths (the old way of storing keys). The
	 * captured number is parsed, and a number that cannot be parsed becomes MAX_VALUE, so such an
	 * entry is kept. For example, with current value 4, the entries for files 2 and 3 are removed.
	 */
	private void deleteOldDbFiles(final String prefix, final int currentValue,
			final UserPrefs prefs) {
		Pattern pattern = Pattern.compile(DatabaseManager.databaseDir(Controller.getAppContext()) + prefix);
		for (String item : prefs.getPreferences().getAll().keySet()) {
			Matcher match = pattern.matcher(item);
			if (match.find()) {
				String versionString = match.group(1);
				int version = Integer.MAX_VALUE;
				try {
					version = Integer.parseInt(versionString);
				} catch (NumberFormatException e) {
					// pass
				}
				if (version < currentValue) {
					prefs.remove(item);
				}
			}
		}
	}

	/**
	 * Applies the changelist only after a TRUE result. A false or null result from the preceding
	 * sync reports false. A successful apply resets the storage caches and posts
	 * ProfileChangedEvent.
	 */
	private void onChangelistApplied(String changelistJson, Context c, FinishCallback callback,
					 Boolean success) {
		if (success != null) {
			boolean updated;
			if (success) {
				updated = applyChangelist(changelistJson);
				if (updated) {
					StorageManager.resetAll(c, true);
					BusProvider.getBus().post(new ProfileChangedEvent());
				}
			} else {
				updated = false;
			}
			finish(updated, callback);
		} else {
			finish(false, callback);
		}
	}

	public boolean isConnectionsEnabled() {
		return FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.action_connections);
	}

	public static boolean needsLoginOnStart(Context c) {
		return c.getResources().getBoolean(R.bool.needs_login_on_app_start);
	}

	/**
	 * The feature flag must be on and the user must not have opted out. hideProfile sets the
	 * opt-out and makeProfileVisible clears it.
	 */
	public boolean isAttendeeListEnabled() {
		return FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_list) && !SyncPrefs.isAttendeeListOptedOut();
	}

	public boolean isOfflineCapable() {
		return false;
	}

	public boolean hasExtraSync() {
		return false;
	}

	/**
	 * When offline the check fails without moving lastSyncCheck. The delay is in seconds, so 300
	 * allows one sync per 300000 ms.
	 */
	private boolean isSyncDue() {
		if (!ApiAuth.isOnline()) {
			return false;
		}

		long now = System.currentTimeMillis();
		long delta = AppConfig.getSyncDelay() * 1000L;

		if (now - lastSyncCheck > delta) {
            lastSyncCheck = now;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Guest status is the same stored flag as the attendee-list opt-out.
	 */
	public boolean isGuest() {
		return SyncPrefs.isAttendeeListOptedOut();
	}

	/**
	 * A zero-byte file counts as absent. Each such check logs an error and sends an analytics
	 * event.
	 */
	public boolean isDbPresent() {
		File f = new File(getDbPathPref());
		boolean exists = f.exists();
		boolean zeroByte = f.length() == 0;

		if (exists && zeroByte) {
			Logger.error(AttendeeApi.class.getName(), "Attendee DB is 0 bytes");
			trackEvent(new AnalyticsEvent("Error", "Attendee DB is 0 bytes", "isDBPresent"));
		}

		return exists && !zeroByte;
	}

	/**
	 * Gives 0 when the file at the stored path does not exist, because File.length returns 0 in
	 * that case.
	 */
	public long getDbSize() {
		File f = new File(getDbPathPref());
		return f.length();
	}

	/**
	 * Checks the shared connection with a quick check and then requires a non-empty version in the
	 * attached attendees.info table. Any Throwable, including a missing table, gives false.
	 */
	public boolean isScheduleDbValid() {
		boolean valid = false;
		final SqliteDB db = DatabaseManager.getOpenDatabase();
		try {
			Logger.debug(AttendeeApi.class.getName(),
					"Checking the schedule db for valid attendee db...");
			boolean checked;
			Cursor c = db.rawQuery("PRAGMA QUICK_CHECK");
			try {
				checked = c.moveToFirst() && TextUtils.equals(c.getString(0), "ok");
			} finally {
				c.close();
			}

			if (checked) {
				// Check that we have a version in the table
				Cursor versionCursor = db
						.rawQuery("SELECT value FROM attendees.info WHERE key='version'");
				try {
					checked = versionCursor.moveToFirst() && !TextUtils.isEmpty(versionCursor.getString(0));
				} finally {
					versionCursor.close();
				}
			}
			Logger.debug(AttendeeApi.class.getName(),
					"Closing schedule db attendee validity check...");
			valid = checked;
		} catch (Throwable e) {
			Logger.error(AttendeeApi.class.getName(), "attendee db in schedule db is valid", e);
		}

		return valid;
	}

	public boolean isDbAttached() {
		synchronized (stateLock) {
			return dbAttached;
		}
	}

	private void setDbAttached(boolean attached) {
		synchronized (stateLock) {
			dbAttached = attached;
		}
	}

	/**
	 * The path of the currently used attendee file. hasDb changes it when it swaps in a pending
	 * file.
	 */
	public String getDbPathPref() {
		return GlobalSettings.getInstance().getString("pref_db_version_path", "");
	}


	/**
	 * Downloads into a new versioned file. On success with content that validates under the stored
	 * key, the file becomes pending. If nothing is attached yet, hasDb runs at once so the first
	 * download can be used without waiting.
	 */
	private void downloadFullDb(Context c, final FinishCallback finish, final String url) {
		Logger.info(AttendeeApi.class.getName(), "Full DB change");

		final File dbFile = new File(getVersionedDbPath());

		RequestDispatcher.dispatch(new FileDownloader(dbFile, url,
			      null, new FinishCallback() {
			@Override
			public void onFinish(Boolean success) {
				clearSyncing();

				if (success != null && success) {
					// A zero-byte download is deleted and reported as false, even though the
					// transfer itself succeeded.
					if (dbFile.length() == 0L) {
						success = false;
						// the query part carries the access token
						Logger.error(AttendeeApi.class.getName(),
								"Downloaded an Attendee DB of 0 bytes. "
								+ url.split("\\?")[0]);
						FileDownloader.deleteFiles(dbFile.getPath());
					} else {
						String dbKey = resolveDbKey(dbFile);
						if (isDbValid(dbFile, dbKey)) { // db is valid
							setPendingDbFile(dbFile);

							if (!isDbAttached()) {
								hasDb();
							}
						} else { // db is invalid
							success = false;
							FileDownloader.deleteFiles(dbFile.getPath());
						}
					}
				}
				// finish is called without a null check. sync always passes a non-null callback
				// here.
				finish.onFinish(success);
			}
		}) {
			@Override
			protected boolean shouldProcessResponse(HttpURLConnection conn)
			    throws IOException {
				// The key is derived from the response header and saved for this file's path
				// before the body is processed, so resolveDbKey can find it during validation and
				// attach.
				String dbKey = computeDbKey(conn.getHeaderField("X-Db-Info"));
				saveDbKey(dbKey, dbFile);
				return super.shouldProcessResponse(conn);
			}
		});
	}

	/**
	 * Removes the file at the stored path but leaves the path setting, so isDbPresent reports
	 * false until a new file is downloaded.
	 */
	private void deleteDbFile() {
		FileDownloader.deleteFiles(getDbPathPref());
		cachedProfile = null;
	}

	/**
	 * The preference key is the SHA-256 hash of the file path, so each versioned file has its own
	 * stored key.
	 */
	private void saveDbKey(String key, File attendeeDbFile) {
		String dbPathKey = HashUtils.sha256(attendeeDbFile.getPath());
		UserPrefs.getDefault().putString(dbPathKey, key);
	}

	/**
	 * Opens a separate connection to the file with the given key. It needs a passing quick check
	 * and a non-empty version in "info", which is the main schema of that connection. Any
	 * Throwable gives false, and the connection is always closed.
	 */
	public boolean isDbValid(File attendeeDbFile, String dbKey) {
		boolean valid;
		SqliteDB db = new SqliteDB(dbKey);
		try {
			Logger.debug(AttendeeApi.class.getName(), "Opening attendee db for validity check...");
			db.open(attendeeDbFile);
			Cursor c = db.rawQuery("PRAGMA QUICK_CHECK");
			try {
				valid = c.moveToFirst() && TextUtils.equals(c.getString(0), "ok");
			} finally {
				c.close();
			}

			if (valid) {
				// Check that we have a version in the table
				Cursor versionCursor = db.rawQuery("SELECT value FROM info WHERE key='version'");
				try {
					valid = versionCursor.moveToFirst()
						&& !TextUtils.isEmpty(versionCursor.getString(0));
				} finally {
					versionCursor.close();
				}
			}
			Logger.debug(AttendeeApi.class.getName(), "Closing attendee db for validity check...");
		} catch (Throwable e) {
			Logger.error(AttendeeApi.class.getName(), "isDbValid( "
							     + attendeeDbFile + " )", e);
			return false;
		} finally {
			db.close();
		}
		return valid;
	}

	/**
	 * Looks up the key saved under the hashed path first. An entry under the plain path is moved
	 * to the hashed key, and old plain-path entries below the current version are removed. If
	 * there is no key at all, an empty string is returned.
	 */
	private String resolveDbKey(File dbFile) {
		UserPrefs prefs = UserPrefs.getDefault();
		String dbKey = prefs.getString(HashUtils.sha256(dbFile.getPath()), null);
		if (dbKey == null) {
			// Fallback to old preference key
			dbKey = prefs.getString(dbFile.getPath(), null);
			if (dbKey != null) {
				prefs.remove(dbFile.getPath());
				saveDbKey(dbKey, dbFile);
				deleteOldDbFiles(userKey + "_attendees\\.sqlite(\\d+).*", getDbVersion(), prefs);
			}
		}

		if (dbKey == null) {
			return "";
		}
		return dbKey;
	}

	/**
	 * An empty or missing header gives an empty key. Otherwise the part after the first ":::" is
	 * the message for an HmacSHA256 value keyed with the attendee_db_key resource. An HMAC setup
	 * error also gives an empty key.
	 */
	private String computeDbKey(String dbInfo) {
		if (TextUtils.isEmpty(dbInfo)) {
			return "";
		}
		String key;
		try {
			String signatureSeed = dbInfo.split(":::")[1];
			key = HashUtils.hmacString(Controller.getAppContext().getString(R.string.attendee_db_key),
					signatureSeed, "HmacSHA256");
		} catch (NoSuchAlgorithmException | InvalidKeyException exception) {
			Logger.debug(AttendeeApi.class.getName(), "Error generating HMAC key: " + exception.getMessage());
			key = "";
		}
		return key;
	}

	private File getPendingDbFile() {
		synchronized (fileLock) {
			return pendingDbFile;
		}
	}

	/**
	 * Never edits the attached file. It copies it to a new versioned name while holding the
	 * database handle lock, runs the statements on the copy in one transaction, and marks the copy
	 * as pending only if the commit, the validity check and the close all succeed.
	 */
	private boolean applyChangelist(String changeList) {

		File oldDb = new File(getDbPathPref());
		File tmpDb = new File(getVersionedDbPath());

		{ // lock and copy
			try {
				Object lock = getDatabaseHandle(); // db open
				if (lock == null) {
					return false;
				}
				synchronized (lock) {
					FileUtils.copy(oldDb, tmpDb); // Copy the file before messing with it
				}
			} catch (IOException e) {
				Logger.error(AttendeeApi.class.getName(),
						"Error copying current db to a temp one when applying change list", e);
				return false;
			}
		}

		boolean updated = false;
		final String key = resolveDbKey(oldDb);
		try {
			SqliteDB tmpSqliteDb = new SqliteDB(key);
			Logger.debug(AttendeeApi.class.getName(), "Opening changelist tmp db...");
			tmpSqliteDb.open(tmpDb);
			tmpSqliteDb.beginTransaction();

			boolean valid = false;
			try {
				String query = "";
				try {
					// Statements are separated by ";;;;;" with optional whitespace around it, and
					// empty pieces are skipped. For example, "A ;;;;; B;;;;;" runs A and then B.
					for (String q : changeList.split("\\s*;;;;;\\s*")) {
						if (!TextUtils.isEmpty(q)) {
							query = q;
							tmpSqliteDb.execSql(q);
						}
					}
					tmpSqliteDb.setTransactionSuccessful(); // mark as ok
					tmpSqliteDb.endTransaction(); // commit
					valid = isDbValid(tmpDb, key);
				} catch (Exception e) {
					// Ending the transaction without marking it successful rolls back every
					// statement already run, so a failing statement leaves the copy as it was
					// before the changelist.
					tmpSqliteDb.endTransaction();
					Logger.error(AttendeeApi.class.getName(), "Error while executing attendee"
							+ " incremental database update (query='" + query
							+ "', changeList='" + changeList + "')", e);
				}
			} finally {
				try {
					Logger.debug(AttendeeApi.class.getName(), "Closing changelist tmp db...");
					tmpSqliteDb.close();
					// Set only after close() succeeds. If closing throws IllegalStateException,
					// the update counts as failed even when the statements committed.
					updated = valid;
				} catch (IllegalStateException e) {
					Logger.error(AttendeeApi.class.getName(),
							"Error while executing attendee incremental database update"
									+ " (endTransaction, changeList='" + changeList + "')", e);
				}
			}
		} catch (SQLiteException e) {
			Logger.error(AttendeeApi.class.getName(),
					"Failed to open the changelist tmp db", e);
		}

		if (updated) {
			// prepare for swap
			saveDbKey(resolveDbKey(oldDb), tmpDb);
			cachedProfile = null;
			setPendingDbFile(tmpDb); // marks for swap
		}
		return updated;
	}

	public boolean shouldRunProfileSync() {
		return false;
	}

	private void trackEvent(TrackableEvent event) {
		ProductBase.getInstance().getAnalytics().track(event);
	}

	/**
	 * The prompt is needed only when no attendee profile is cached, no sync token is stored, the
	 * attendee list or connections are enabled, and the subclass reports extra sync. The base
	 * hasExtraSync returns false, so the base class never asks for a prompt.
	 */
	public boolean needsLoginPrompt() {
		boolean needsLoginTable = isAttendeeListEnabled();
		boolean hasProfile = getCachedProfile() != null;
		boolean isExternallyLoggedIn = hasStoredCredentials(Controller.getAppContext());
		boolean shouldShowConnections = isConnectionsEnabled();

		return !hasProfile && !isExternallyLoggedIn
				&& (needsLoginTable || shouldShowConnections) && hasExtraSync();
	}

}
