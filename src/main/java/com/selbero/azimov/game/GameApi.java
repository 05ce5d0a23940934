package com.selbero.azimov.game;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.GameActionStore;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle requests & tracking for the GameApi.
 * 
 */
public class GameApi {

	/**
	 * One GameApi per database name, so switching events gets separate cached sections, stats and
	 * leaderboard; the map is not synchronized.
	 */
	protected static Map<String, GameApi> instances = new HashMap<String, GameApi>();

	private ArrayList<GameTab> sections;

	private Map<String, GameAction> sectionsByName;

	private GameStats globalStats;

	private ArrayList<LeaderboardEntry> leaderboard;

	protected GameApi() {

	}

	/**
	 * Creates the instance for the current database name on first request and returns the same one
	 * afterwards.
	 */
	public static GameApi getInstance() {
		String key = StorageManager.getDbName();
		if (!instances.containsKey(key)) {
			instances.put(key, new GameApi());
		}

		return instances.get(key);
	}

	/**
	 * Rebuilds sectionsByName from scratch on every call, so keys from sections no longer in the
	 * JSON are dropped. On a JSON error the sections parsed so far are still returned.
	 */
	private ArrayList<GameTab> parseSections(JSONArray json, boolean sendEvent) {
		ArrayList<GameTab> list = new ArrayList<GameTab>(json.length());
		sectionsByName = new HashMap<String, GameAction>();

		try {
			for (int i = 0; i < json.length(); i++) {
				GameTab section = GameTabFactory.parseTab(json
						.getJSONObject(i));

				if (section != null) {
					if (section instanceof ActionsTab) {
						// Later sections overwrite earlier ones when two share an action key.
						sectionsByName
								.putAll(((ActionsTab) section)
										.getActionsByKey());
					}

					list.add(section);
					if (sendEvent) {
						BusProvider.getBus().post(new GameTabHolder(section));
					}
				}
			}

			// The loaded event fires only after every per-section event, so listeners see the full
			// list last.
			if (sendEvent) {
				// Send complete event
				BusProvider.getBus().post(new GameTabsEvent(list));
			}
		} catch (JSONException e) {
			Logger.error("com.selbero.azimov.game.GameApi",
					"error parsing action_get_sections JSON", e);
		}

		return list;
	}

	private void closeQuietly(Cursor cursor) {
		try {
			cursor.close();
		} catch (Exception e) {
			Logger.error("com.selbero.azimov.game.GameApi", "syncGameUserActions close", e);
		}
	}

	/**
	 * Sends every unsynced stored action in one request and marks those rows synced only when the
	 * server answers with success and a body; on failure they stay unsynced and go out again on
	 * the next sync.
	 */
	private void syncUserActions(final ActionCallback<String> callback) {
		Cursor cursor = GameActionStore.getUnsynced();

		int count = cursor.getCount();
		if (count == 0) {
			// nothing to sync, bail
			closeQuietly(cursor);
			return;
		}

		try {
			// Row ids are collected in cursor order so exactly the rows that were sent are marked,
			// even if new actions are logged meanwhile.
			final List<Integer> ids = new ArrayList<Integer>(cursor.getCount());
			JSONArray array = new JSONArray();

			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String key = cursor.getString(1);
				final String dataJson = cursor.getString(2);
				String ts = cursor.getString(3);

				// convert key to lowercase for server
				JSONObject object = new JSONObject();
				// Locale.US keeps the lowercasing stable on devices with locale-specific case
				// rules.
				object.put("key", key.toLowerCase(Locale.US));
				if (!TextUtils.isEmpty(dataJson)) {
					final JSONObject data = new JSONObject(dataJson);
					object.put("data", data);
				}

				// Stored timestamps are in the database format and are re-sent as ISO 8601.
				object.put("timestamp",
						DateUtil.formatIso8601(DateUtil.parseDatabaseDate(ts)));
				array.put(object);

				ids.add(id);
			}

			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actions", array.toString());
			EbApiRequest
					.create(ApiEndpoint.action_add_actions)
					.ensureParams()
					.setParams(params)
					.setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
						@Override
						public void onJsonObjectReady(boolean success,
								JSONObject json) {
							if (!success || json == null) {
								return;
							}

							GameActionStore.markSynced(ids);

							// save the ranks!
							if (json.has("rank")) {
								updateGlobalStats(json.optJSONObject("rank"));
							}

							// pass completion info to callback
							if (callback != null) {
								JSONArray info = json.optJSONArray("request");
								// Completion info is reported only for a single-entry request
								// array; otherwise the callback gets nulls for both values.
								if (info != null && info.length() == 1) {
									final JSONObject request = info.optJSONObject(0);
									callback.onResult(!request.has("error"),
											request.optString("info"));
								} else {
									callback.onResult(null, null);
								}
							}
						}
					}).send();

		} catch (JSONException e) {
			Logger.error("com.selbero.azimov.game.GameApi",
					"Error when building the game actions JSON payload", e);
		} finally {
			// Runs on every path, including the JSON error path, so the cursor is never left open.
			closeQuietly(cursor);
		}

	}

	private void saveTabsJson(JSONArray json) {
		UserPrefs prefs = UserPrefs.getDefault();
		prefs.putString("PREF_GAME_TABS_JSON_ARRAY", json.toString());
	}

	private void updateGlobalStats(JSONObject statsJson) {
		globalStats = new GameStats(statsJson);
		saveGlobalStatsJson(statsJson);

		// send event
		BusProvider.getBus().post(new GameTabWrapper(globalStats));
	}

	/**
	 * Runs on a pool thread. With save-before-login on, actions are stored even when logged out or
	 * untracked, and the max-uses check is skipped.
	 */
	private void dispatchAction(String action, Map<String, Object> data,
			ActionCallback<String> callback) {
		if (!AppConfig.isActionsEnabled()) {
			// always bail if actions are disabled
			return;
		}

		if (!AttendeeApi.getInstance().isLoggedIn()
				&& !AppConfig.isGameSaveActionsBeforeLogin()) {
			// bail if not logged in
			return;
		}

		// special case, format triggered action with dynamic beacon value
		if (GameActionType.BEACON_TRIGGERED.toString().equals(action)) {
			// A beacon action becomes "<type>_<beacon name>", for example beacon name "hall" gives
			// the key with "_hall" appended, and that key replaces action_id as the "type" value.
			String beaconName = (String) data.get("action_id");
			if (beaconName != null) {
				// concat name to action type
				action += "_" + beaconName;
				data.put("type", action);
				data.remove("action_id");
			}
		}

		if (isTrackedAction(action)
				|| AppConfig.isGameSaveActionsBeforeLogin()) {
			// only sync actions that are configured and active
			if (isActionThresholdMet(action)
					&& !AppConfig.isGameSaveActionsBeforeLogin()) {
				// max reached, bail
				return;
			}

			// Nav item actions are deduplicated per "index" value through a pref flag, so each
			// menu index is logged once per install of the prefs.
			if (GameActionType.NAV_ITEM.toString().equals(action)) {
				// menu item nav actions should be synced only once
				UserPrefs prefs = UserPrefs.getDefault();
				String key;
				key = "PREF_MENU_ITEM_CLICKED"
						+ data.get("index");
				if (prefs.contains(key)) {
					// bail, already sent
					return;
				}

				// otherwise save key
				prefs.putBoolean(key, true);
			}

			GameActionStore.logAction(action, data);

			// App open actions are only stored here and go to the server with the next other
			// action or explicit sync.
			if (!GameActionType.APP_OPEN.toString().equals(action)
					&& ApiAuth.isOnline()) {
				// sync all unsynced actions
				syncUserActions(callback);
			}
		}
	}

	private void saveLeaderboardJson(JSONArray json) {
		UserPrefs prefs = UserPrefs.getDefault();
		prefs.putString("PREF_LEADERBOARD_JSON_ARRAY", json.toString());
	}

	private void saveGlobalStatsJson(JSONObject json) {
		UserPrefs prefs = UserPrefs.getDefault();
		prefs.putString("PREF_GAME_USER_GLOBAL_STATS", json.toString());
	}

	/**
	 * True only when the action has a positive max uses and the user count has reached it; a max
	 * of 0 or null means unlimited.
	 */
	private boolean isActionThresholdMet(String action) {
		boolean met = false;
		if (action != null && sectionsByName != null) {
			GameAction gameAction = sectionsByName.get(action.toLowerCase());
			if (gameAction != null && gameAction.getMaxUses() != null && gameAction.getUser() != null
					&& gameAction.getUser().getCount() >= gameAction.getMaxUses()
					&& gameAction.getMaxUses() > 0) {
				met = true;
			}
		}

		return met;
	}

	private ArrayList<LeaderboardEntry> parseLeaderboard(JSONArray json) {
		ArrayList<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>(
				json.length());

		for (int i = 0; i < json.length(); i++) {
			JSONObject o = json.optJSONObject(i);
			entries.add(new LeaderboardEntry(o));
		}

		return entries;
	}

	private void dispatchAsync(final String action,
			final Map<String, Object> data, final ActionCallback<String> callback) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				dispatchAction(action, data, callback);
			}
		};

		ThreadPools.getDefault().execute(r);
	}

	/**
	 * May start a sections request and reads cached tabs JSON when nothing is loaded yet; never
	 * returns null map lookups on a null map.
	 */
	public GameAction getSection(String key) {
		if (sectionsByName == null) {
			// api has not been called, attempt to load
			getSections();
		}

		if (sectionsByName == null) {
			// still null, create blank map
			sectionsByName = new HashMap<String, GameAction>();
		}

		return sectionsByName.get(key);
	}

	/**
	 * The code action is always tracked; other actions must be a lowercase key of a loaded
	 * section.
	 */
	private boolean isTrackedAction(String action) {
		return GameActionType.CODE.toString().equals(action)
				|| ((sectionsByName != null) && (action != null) && sectionsByName
						.keySet().contains(action.toLowerCase()));
	}

	private JSONArray loadTabsJson() {
		UserPrefs prefs = UserPrefs.getDefault();
		if (prefs.contains("PREF_GAME_TABS_JSON_ARRAY")) {
			try {
				return new JSONArray(prefs.getString(
						"PREF_GAME_TABS_JSON_ARRAY", null));
			} catch (JSONException e) {
				Logger.error("com.selbero.azimov.game.GameApi",
						"Error while parsing tabs JSON array from prefs", e);
			}
		}

		return null;
	}

	/**
	 * Corrupt stored stats are ignored and yield null, so the caller falls back to empty stats.
	 */
	private GameStats loadGlobalStats() {
		UserPrefs prefs = UserPrefs.getDefault();
		if (prefs.contains("PREF_GAME_USER_GLOBAL_STATS")) {
			try {
				return new GameStats(new JSONObject(
						prefs.getString("PREF_GAME_USER_GLOBAL_STATS",
								"{}")));
			} catch (JSONException e) {
			}
		}

		return null;
	}

	private JSONArray loadLeaderboardJson() {
		UserPrefs prefs = UserPrefs.getDefault();
		if (prefs.contains("PREF_LEADERBOARD_JSON_ARRAY")) {
			try {
				return new JSONArray(prefs.getString(
						"PREF_LEADERBOARD_JSON_ARRAY", null));
			} catch (JSONException e) {
				Logger.error("com.selbero.azimov.game.GameApi",
						"Error while parsing leaderboard JSON array from prefs",
						e);
			}
		}

		return null;
	}

	private boolean canSyncActions() {
		return AppConfig.isActionsEnabled()
				&& AttendeeApi.getInstance().isLoggedIn()
				&& FeatureFlags.getInstance().isEnabled(
						FeatureFlags.Feature.action_connections);
	}

	/**
	 * Track a value in a {@link GameActionType}
	 * 
	 * @param action
	 *            to track
	 */
	public void track(GameActionType action) {
		trackRawWithCallback(action.toString(), null, null);
	}

	/**
	 * Track a value in a {@link GameActionType} with serial info
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 */
	public void trackSerial(final GameActionType action, DataObject data) {
		trackSerialRaw(action.toString(), data, null, null);
	}

	/**
	 * Track a value in a {@link GameActionType} with serial info and callback
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 */
	public void trackSerialWithCallback(final GameActionType action, DataObject data,
			ActionCallback<String> callback) {
		trackSerialRaw(action.toString(), data, null, callback);
	}

	/**
	 * Track a value in a {@link GameActionType} with serial info and hash.
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 * @param valueToHash
	 *            to hash
	 */
	public void trackHashed(final GameActionType action, DataObject data,
			String valueToHash) {
		trackHashedRaw(action.toString(), data, valueToHash);
	}

	/**
	 * Track a value in a {@link GameActionType} with serial info
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 * @param values
	 *            to track as well with the serial
	 */
	public void trackSerialWithData(final GameActionType action, DataObject data,
			Map<String, Object> values) {
		trackSerialRaw(action.toString(), data, values, null);
	}

	/**
	 * Track a value in a {@link GameActionType}
	 * 
	 * @param action
	 *            to track
	 * @param key
	 *            of the value
	 * @param value
	 *            to pass
	 */
	public void trackValue(GameActionType action, String key, Object value) {
		if (action == null) {
			return;
		}

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(key, value);
		trackRaw(action.toString(), data);
	}

	/**
	 * Track a value in a {@link GameActionType}
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 */
	public void trackWithData(GameActionType action, Map<String, Object> data) {
		if (action == null) {
			return;
		}

		trackRawWithCallback(action.toString(), data, null);
	}
	
	/**
	 * Track a value in a {@link GameActionType} with callback
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 * @param callback
	 *            to handle feedback
	 */
	public void trackWithCallback(GameActionType action, Map<String, Object> data, ActionCallback<String> callback) {
		if (action == null) {
			return;
		}

		trackRawWithCallback(action.toString(), data, callback);
	}

	public void trackHashedRaw(final String action, DataObject data,
			String valueToHash) {
		if (!TextUtils.isEmpty(valueToHash)) {
			Map<String, Object> values = new HashMap<String, Object>();
			// Only the first 7 hex characters of the MD5 are sent; an empty value sends nothing.
			String hash = HashUtils.md5(valueToHash).substring(0, 7);
			values.put("hash", hash);
			trackSerialRaw(action, data, values, null);
		}
	}

	public void trackSerialRaw(final String action, DataObject data,
			Map<String, Object> values, ActionCallback<String> callback) {
		final Map<String, Object> nvps = new HashMap<String, Object>();

		// Passed values are added after serial and type, so a "type" or "serial" in values
		// overrides them.
		nvps.put("serial", data.getSerial());
		nvps.put("type", data.getDetailsDisplayType());

		if (values != null) {
			// include any values that may have been passed
			nvps.putAll(values);
		}
		
		trackRawWithCallback(action, nvps, callback);
	}

	/**
	 * Track a value in the {@link GameActionType}
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 */
	public void trackRaw(String action, Map<String, Object> data) {
		if (action == null) {
			return;
		}

		trackRawWithCallback(action, data, null);
	}

	/**
	 * Track an action
	 * 
	 * @param action
	 *            to track
	 * @param data
	 *            to pass
	 * @param callback
	 *            to handle result
	 */
	public void trackRawWithCallback(final String action,
			final Map<String, Object> data, final ActionCallback<String> callback) {
		dispatchAsync(action, data, callback);
	}
	
	/**
	 * Explicitly sync actions to the API.
	 */
	public void syncActions() {
		// Requires actions enabled, a logged-in attendee and the action_connections feature.
		if (!canSyncActions()) {
			return;
		}
		
		// load sections
		getSections();
		// sync them
		syncUserActions(null);
	}

	/**
	 * Load each GameTab used by the Game API and any actions found present in
	 * that section.
	 */
	public ArrayList<GameTab> getSections() {
		EbApiRequest.create(ApiEndpoint.action_get_sections).get()
				.setJsonArrayListener(new ApiRequest.JsonArrayCallback() {
					@Override
					public void onJsonArrayReady(boolean isNew,
							JSONArray jsonOrNull) {
						if (isNew && jsonOrNull != null
								&& jsonOrNull.length() != 0) {
							saveTabsJson(jsonOrNull);
							sections = parseSections(jsonOrNull, true);
						}
					}
				}).send();

		// Prefs are read only when nothing is in memory yet, and an empty list is returned rather
		// than null.
		if (sections == null) {
			JSONArray json = loadTabsJson();
			if (json != null) {
				sections = parseSections(json, false);
			}
		}

		if (sections == null) {
			sections = new ArrayList<GameTab>();
		}

		return sections;
	}

	/**
	 * Get the attendee global stats.
	 */
	public GameStats getGlobalStats() {
		EbApiRequest.create(ApiEndpoint.action_get_rank).ensureParams().get()
				.setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
					@Override
					public void onJsonObjectReady(boolean isNew,
							JSONObject jsonOrNull) {
						if (isNew && jsonOrNull != null) {
							updateGlobalStats(jsonOrNull);
						}
					}
				}).send();

		if (globalStats == null) {
			// try to load from prefs
			globalStats = loadGlobalStats();
		}

		if (globalStats == null) {
			// init if need be
			globalStats = new GameStats();
		}

		return globalStats;
	}

	/**
	 * Get the leaderboard.
	 */
	public ArrayList<LeaderboardEntry> getLeaderboard() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("show_names", "1");
		EbApiRequest.create(ApiEndpoint.action_leaderboard).ensureParams()
				.get().setParams(params)
				.setJsonArrayListener(new ApiRequest.JsonArrayCallback() {
					@Override
					public void onJsonArrayReady(boolean isNew,
							JSONArray jsonOrNull) {
						if (isNew && jsonOrNull != null) {
							saveLeaderboardJson(jsonOrNull);

							leaderboard = parseLeaderboard(jsonOrNull);
							
							// send event 
							BusProvider.getBus().post(new GameActionList(leaderboard));
						}
					}
				}).send();

		if (leaderboard == null) {
			// try to load
			JSONArray json = loadLeaderboardJson();
			if (json != null) {
				leaderboard = parseLeaderboard(json);
			}
		}

		if (leaderboard == null) {
			leaderboard = new ArrayList<LeaderboardEntry>();
		}

		return leaderboard;
	}
	
}
