/*
 * Serves typed configuration values from one static instance that initialize() must create before
 * any getter runs. Each getter first looks in the process-wide CacheSettings under a key built
 * from the setting name, and usually from the default too. On a miss it calls fetchValue on the
 * matching typed store and caches what comes back. configure() and loadConfig() swap in a
 * key-value table and rebuild every typed store so they all read from it. Bitmaps skip both the
 * cache and fetchValue, and isLiveApi keeps its own static cache of a resource flag.
 */
package com.selbero.azimov;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pritelor.core.app.DebugSettings;
import com.pritelor.core.settings.BitmapLoader;
import com.pritelor.core.settings.BooleanSettings;
import com.pritelor.core.settings.DoubleSettings;
import com.pritelor.core.settings.FloatSettings;
import com.pritelor.core.settings.IntegerSettings;
import com.pritelor.core.settings.LongSettings;
import com.pritelor.core.settings.TypedSettings.Result;
import com.pritelor.core.settings.StringSettings;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings config store.
 * <p/>
 * The settings will be loaded:
 * 1. From database as ANDROID_{key}
 * 2. From resources as ANDROID_{key}
 * 3. From resources as {key}
 * 4. From database as {key}
 * 5. Use the default
 *
 * @see com.pritelor.core.settings.TypedSettings
 */
public class Settings {

    /**
     * The global instance
     */
    private static Settings instance;

    /**
     * The sections
     */
    public final static String[] SECTIONS = {
            "info_auth",
            "config",
            "info"
    };

    /**
     * The config to be loaded
     */
    private KeyValueTable config;

    /**
     * The database
     */
    private KeyValueTable database;

    /**
     * The context
     */
    private final Context context;

    /**
     * The float store
     **/
    private FloatSettings floatStore;

    /**
     * The integer store
     **/
    private IntegerSettings integerStore;

    /**
     * The double setting store
     **/
    private DoubleSettings doubleStore;
    /**
     * The boolean setting store
     **/
    private BooleanSettings booleanStore;

    /**
     * The string store
     **/
    private StringSettings stringStore;

    /**
     * The long store
     */
    private LongSettings longStore;

    /**
     * The bitmap store
     */
    private BitmapLoader bitmapStore;

    /**
     * Constructor
     *
     * @param context the context
     */
    private Settings(Context context) {
        this.context = context;
        // The config field is still unset here, so the stores are first built without a table;
        // setConfig() rebuilds them once configure() supplies one.
        this.rebuildStores(config);
    }

    /**
     * The cached live api state, -1 until it has been read
     */
    private static int liveApiState = -1;

    /**
     * Get a setting as a long
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static long getLong(String key, long defaultValue) {
        // Throws a NullPointerException until initialize() has run, as every typed getter does.
        checkInitialized();
        // The default is part of the cache key, e.g. key "x" with default 5 gives
        // "SettingsKV_x__5", so calls with different defaults are cached separately.
        String keySetting = cacheKey(key, defaultValue + "");
        long result;

        // Check the memory first
        if (CacheSettings.getInstance().contains(keySetting)) {
            // A hit never reaches the stores, so a value changed in the table after caching stays
            // hidden while this entry remains in CacheSettings.
            result = CacheSettings.getInstance().getLong(keySetting, defaultValue);
            log(Log.VERBOSE, new Result<>(key, "cache", result, true));
        } else {
            // Only a non-null result is written to the cache; a null falls back to the default
            // without being stored.
            Long found = instance.fetchValue(instance.getLongStore(), key, defaultValue);
            if (found != null) {
                CacheSettings.getInstance().putLong(keySetting, found);
                result = found;
            } else {
                result = defaultValue;
            }
        }

        return result;
    }

    /**
     * Get a setting as a bitmap
     *
     * @param key    the key of image
     * @param width  the width of image
     * @param height the height of image
     * @return the found value of this setting
     */
    public static Bitmap getBitmap(String key, int width, int height) {
        // Bitmaps use neither CacheSettings nor the lookup order in fetchValue; they go straight
        // to the bitmap loader at the requested size.
        checkInitialized();
        return instance.getBitmapStore().loadScaledBitmap(key, width, height);
    }

    /**
     * Get a setting as a boolean
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        checkInitialized();

        // The cached value is keyed by default as well, so getBoolean("x", true) and
        // getBoolean("x", false) can hold different entries.
        String keySetting = cacheKey(key, defaultValue + "");
        boolean result;

        // Check the memory first
        if (CacheSettings.getInstance().contains(keySetting)) {
            // The default is passed again here, so it is used only if the cache has nothing usable
            // under this key.
            result = CacheSettings.getInstance().getBoolean(keySetting, defaultValue);
            log(Log.VERBOSE, new Result<>(key, "cache", result, true));
        } else {
            // The stores are searched only on a cache miss, and a value they find is then kept for
            // later calls with the same key and default.
            Boolean found = instance.fetchValue(instance.getBooleanStore(), key, defaultValue);
            if (found != null) {
                CacheSettings.getInstance().putBoolean(keySetting, found);
                result = found;
            } else {
                result = defaultValue;
            }
        }

        return result;
    }

    /**
     * Get a setting as a double
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static Double getDouble(String key, Double defaultValue) {
        checkInitialized();
        // For example, getDouble("x", 2.5) caches under "SettingsKV_x__2.5".
        String keySetting = cacheKey(key, defaultValue + "");
        // The result starts as the default so a null from the stores leaves it unchanged.
        Double result = defaultValue;

        // Check the memory first
        if (CacheSettings.getInstance().contains(keySetting)) {
            result = CacheSettings.getInstance().getDouble(keySetting, defaultValue);
            log(Log.VERBOSE, new Result<>(key, "cache", result, true));
        } else {
            Double found = instance.fetchValue(instance.getDoubleStore(), key, defaultValue);
            if (found != null) {
                CacheSettings.getInstance().putDouble(keySetting, found);
                result = found;
            }
        }

        return result;
    }

    /**
     * Get a setting as a float
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static Float getFloat(String key, Float defaultValue) {
        checkInitialized();

        String keySetting = cacheKey(key, defaultValue + "");
        // For example, getFloat("x", 1.5f) caches under "SettingsKV_x__1.5".
        Float result = defaultValue;

        // Check the memory first
        if (CacheSettings.getInstance().contains(keySetting)) {
            result = CacheSettings.getInstance().getFloat(keySetting, defaultValue);
            log(Log.VERBOSE, new Result<>(key, "cache", result, true));
        } else {
            Float found = instance.fetchValue(instance.getFloatStore(), key, defaultValue);
            if (found != null) {
                CacheSettings.getInstance().putFloat(keySetting, found);
                result = found;
            }
        }

        return result;
    }

    /**
     * Get a setting as a string array
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static String[] getStringArray(String key, String[] defaultValue) {
        checkInitialized();
        // Unlike cacheKey(), this key leaves out the default, because the stored string is looked
        // up with a null default and the caller's default is applied only after the cache.
        String keySetting = "SettingsKV_" + key;
        String result;

        // There is one cache entry per key, whatever default the caller passes.
        if (CacheSettings.getInstance().contains(keySetting)) {
            result = CacheSettings.getInstance().getString(keySetting, null);
            log(Log.VERBOSE, new Result<>(key, "cache", result, true));
        } else {
            // With a null default, an absent setting comes back as null, and that null also makes
            // the caller's default the return value.
            result = instance.fetchValue(instance.getStringStore(), key, null);
            // The result is stored even when null.
            CacheSettings.getInstance().putString(keySetting, result);
        }

        // An empty stored string is not null, so "".split(",") returns one empty element rather
        // than the default.
        if (result != null) {
            // Splits on bare commas with no trimming, so "a, b" yields "a" and " b".
            return result.split(",");
        } else {
            return defaultValue;
        }
    }

    /**
     * Generate a cache key
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the cache key
     */
    public static String cacheKey(String key, String defaultValue) {
        // A null default is written as the text "null". For example, cacheKey("a", null) gives
        // "SettingsKV_a__null".
        return "SettingsKV_" + key + "__" + defaultValue;
    }

    /**
     * Get a setting as a string
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static String getString(String key, String defaultValue) {
        checkInitialized();
        String keySetting = cacheKey(key, defaultValue);
        String result;

        if (CacheSettings.getInstance().contains(keySetting)) {
            // The default given here only matters if the cached entry cannot be read as a string.
            result = CacheSettings.getInstance().getString(keySetting, defaultValue);
            log(Log.VERBOSE, new Result<>(key, "cache", result, true));
        } else {
            // On a miss the full lookup order runs, ending with this default.
            result = instance.fetchValue(instance.getStringStore(), key, defaultValue);
            // Whatever fetchValue returns is cached, including the default itself.
            CacheSettings.getInstance().putString(keySetting, result);
        }

        return result;
    }

    /**
     * Get a setting as a string
     *
     * @param key the key
     * @return the found value
     */
    public static String getString(String key) {
        // Uses a null default, so an unset setting returns null and that null is cached under the
        // "__null" key.
        return getString(key, null);
    }

    /**
     * Get a setting as a string
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static String getString(String key, int defaultValue) {
        // Here the default is a string resource id, resolved through the application context
        // before the lookup.
        return getString(key, Controller.getContext().getString(defaultValue));
    }

    /**
     * Get a setting as an integer
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static Integer getInteger(String key, int defaultValue) {
        checkInitialized();
        // For example, getInteger("x", 0) caches under "SettingsKV_x__0".
        String keySetting = cacheKey(key, defaultValue + "");
        Integer result = defaultValue;

        if (CacheSettings.getInstance().contains(keySetting)) {
            // The result is boxed, but it is never null, because both the cache read and the
            // fallback use the int default.
            result = CacheSettings.getInstance().getInt(keySetting, defaultValue);
            log(Log.VERBOSE, new Result<>(key, "cache", result, true));
        } else {
            Integer found = instance.fetchValue(instance.getIntegerStore(), key, defaultValue);
            if (found != null) {
                CacheSettings.getInstance().putInt(keySetting, found);
                result = found;
            }
        }

        return result;
    }

    /**
     * Get an array setting as a JSON Array
     *
     * @param key the key
     * @return the found value
     */
    public static JSONArray getJSONArray(String key) {
        // Uses a null default, so only a stored value can give a non-empty array.
        return getJSONArray(key, null);
    }

    /**
     * Get an array setting as a JSON Array
     *
     * @param key          the key
     * @param defaultValue the default value as a JSON string
     * @return the found value
     */
    public static JSONArray getJSONArray(String key, String defaultValue) {
        try {
            // The default JSON text passes through the string cache like any stored value and is
            // parsed only afterwards, so each call builds a fresh JSONArray.
            String value = getString(key, defaultValue);
            // A missing or empty value gives an empty array rather than null; malformed JSON is
            // logged and also gives an empty array.
            if (!TextUtils.isEmpty(value)) {
                return new JSONArray(value);
            }
        } catch (JSONException ex) {
            Logger.error("Settings", "getJSONArray", ex);
        }

        return new JSONArray();
    }

    /**
     * Get a setting as a JSONObject
     *
     * @param key the key
     * @return the found value
     */
    public static JSONObject getJSONObject(String key) {
        try {
            // The lookup uses a null default, so an absent setting falls through to a new empty
            // object.
            String value = getString(key, null);
            if (!TextUtils.isEmpty(value)) {
                return new JSONObject(value);
            }
        } catch (JSONException ex) {
            Logger.error("Settings", "getJSONObject", ex);
        }

        // A new object is returned on every call, so callers can change it without affecting the
        // cached string.
        return new JSONObject();
    }

    /**
     * Get a setting as a JSONObject
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the found value
     */
    public static JSONObject getJSONObject(String key, JSONObject defaultValue) {
        try {
            String value = getString(key, null);
            if (!TextUtils.isEmpty(value)) {
                return new JSONObject(value);
            }
        } catch (JSONException ex) {
            Logger.error("Settings", "getJSONObject", ex);
        }

        // Unlike the one-argument form, an absent or malformed value returns the caller's default,
        // which may be null.
        return defaultValue;
    }

    /**
     * Rebuild the memory cache of the config table.
     */
    public static void clearCache() {
        // The instance is not checked here, so this throws if initialize() or configure() has not
        // run.
        instance.config.rebuildMemoryCache();
    }

    /**
     * Split a string into an array
     *
     * @param key      the key
     * @param splitter the splitter
     * @return the array of values
     */
    public static String[] splitString(String key, String splitter) {
        // The splitter is a regular expression passed to String.split, so characters such as "."
        // or "|" need escaping.
        if (TextUtils.isEmpty(splitter)) {
            // An empty or null splitter returns null before the initialization check, so this
            // early exit never throws.
            return null;
        }

        checkInitialized();
        // This reads the stores directly and neither checks nor fills the cache.
        String value = instance.fetchValue(instance.getStringStore(), key, "");
        // An absent setting reaches here as the "" default and is reported as null, not as an
        // empty array.
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            // For example, the value "a|b" with the splitter "\\|" gives ["a", "b"].
            return value.split(splitter);
        }
    }

    /**
     * Log a lookup result
     *
     * @param level  the level of the log
     * @param result the result to show
     */
    private static <T> void log(int level, Result<T> result) {
        // The message is built only while debugging is on.
        if (DebugSettings.getInstance().isDebugEnabled()) {
            // Gives lines such as "key, (cache): value", where the part in brackets is the source
            // that answered.
            String message = result.getKey() + ", (" + result.getSource() + "): " + result.getResult();
            // Line breaks and tabs become spaces so each lookup stays on one log line.
            message = message.replaceAll("[\n\r\t]", " ");
            // Levels other than VERBOSE, DEBUG and INFO are silently dropped.
            switch (level) {
                case Log.VERBOSE:
                    Log.v("Settings", message);
                    break;

                case Log.DEBUG:
                    Log.d("Settings", message);
                    break;

                case Log.INFO:
                    Log.i("Settings", message);
                    break;
            }
        }
    }

    /**
     * Initializes the settings
     */
    public static void initialize(final Context context) {
        // Stores need a context, so a null one fails here rather than later inside a lookup.
        if (context == null) {
            // Enforce the context
            throw new NullPointerException("context == null");
        }

        // Create the instance, which builds the stores
        instance = new Settings(context);
    }

    /**
     * Configure the settings
     *
     * @param keyValueTable the key value table
     */
    public static void configure(KeyValueTable keyValueTable) {
        // Needs initialize() first; each call replaces the table and rebuilds every store.
        checkInitialized();
        instance.setConfig(keyValueTable);
    }

    /**
     * Refresh the settings
     */
    public static void refresh() {
        // If no instance exists yet, loadConfig's first getString throws. If an instance exists
        // but a table is still missing, this reloads from the open database; otherwise it only
        // rebuilds the config table's memory cache.
        if (!isInitialized()) {
            // Load
            loadConfig(Controller.getContext());
        } else {
            // Just clear the cache
            clearCache();
        }
    }

    /**
     * Configure the settings from the open database
     *
     * @param context the context (not used)
     */
    public static void loadConfig(Context context) {
        // The table and column names are themselves settings, resolved before the new table is
        // configured.
        configure(new KeyValueTable(DatabaseManager.getOpenDatabase().getDatabase(),
                getString("settings_db_table"),
                getString("settings_db_field_key"),
                getString("settings_db_field_value"),
                getString("settings_db_field_default")));
    }

    /**
     * Check if the settings are initialized
     *
     * @return if initialized
     */
    public static boolean isInitialized() {
        // Being initialized requires both tables besides the instance, so this can be false after
        // initialize() alone.
        return instance != null
                && instance.config != null && instance.database != null;
    }

    /**
     * Check that the settings are initialized
     */
    private static void checkInitialized() {
        // Only the instance is checked, so getters can run before configure(), against stores
        // built with no table.
        if (instance == null) {
            throw new NullPointerException("Settings instance " +
                    "is not initialized. Please initialize with Settings.initialize(context)");
        }
    }

    /**
     * Get the float store
     *
     * @return the float store
     */
    private com.pritelor.core.settings.TypedSettings<Float> getFloatStore() {
        return floatStore;
    }

    /**
     * Get the double store
     *
     * @return the double store
     */
    private com.pritelor.core.settings.TypedSettings<Double> getDoubleStore() {
        return doubleStore;
    }

    /**
     * Get the integer store
     *
     * @return the integer store
     */
    private com.pritelor.core.settings.TypedSettings<Integer> getIntegerStore() {
        return integerStore;
    }

    /**
     * Get the string store
     *
     * @return the string store
     */
    private com.pritelor.core.settings.TypedSettings<String> getStringStore() {
        return stringStore;
    }

    /**
     * Get the boolean store
     *
     * @return the boolean store
     */
    private com.pritelor.core.settings.TypedSettings<Boolean> getBooleanStore() {
        return booleanStore;
    }

    /**
     * Get the long store
     *
     * @return the long store
     */
    private com.pritelor.core.settings.TypedSettings<Long> getLongStore() {
        return longStore;
    }

    /**
     * Get the bitmap store
     *
     * @return the bitmap store
     */
    private BitmapLoader getBitmapStore() {
        return bitmapStore;
    }

    /**
     * Rebuild the stores
     */
    private void rebuildStores(KeyValueTable keyValueTable) {
        // All stores share the same table, so a lookup of any type sees the same source.
        floatStore = new FloatSettings(context, keyValueTable);
        integerStore = new IntegerSettings(context, keyValueTable);
        longStore = new LongSettings(context, keyValueTable);
        doubleStore = new DoubleSettings(context, keyValueTable);
        booleanStore = new BooleanSettings(context, keyValueTable);
        stringStore = new StringSettings(context, keyValueTable);
        bitmapStore = new BitmapLoader(context, keyValueTable);
    }

    /**
     * Fetch the value from a store
     *
     * @param store        the store
     * @param key          the key
     * @param defaultValue the default value
     * @param <T>          the type the result
     * @return the result
     */
    private <T> T fetchValue(com.pritelor.core.settings.TypedSettings<T> store, String key, T defaultValue) {

        // In multi-event mode the resources are skipped
        final boolean multiEventMode = MultiEventMode.isEnabled();

        // Check the database first
        Result<T> result = store.loadFromDatabase("ANDROID_" + key, null);

        // Check the resources now
        if (!multiEventMode && !result.isFound()) {
            // Database lookups under the prefixed key pass a null default, so the resource steps
            // below still run when it is absent.
            result = store.loadFromResources("ANDROID_" + key, defaultValue);
        }

        // Check the resources without the ANDROID prefix
        if (!multiEventMode && !result.isFound()) {
            // In multi-event mode both resource steps are skipped and only the database and the
            // default remain.
            result = store.loadFromResources(key, defaultValue);
        }

        // Check lastly the data base
        if (!result.isFound()) {
            // This last store step gets the caller's default, so the store may answer with it; the
            // generic default below runs only when the store still reports not found.
            result = store.loadFromDatabase(key, defaultValue);
        }

        // Check if we are just using the default
        if (!result.isFound()) {
            // A default result is reported with found set to false.
            result = new Result<>(key, "default", defaultValue, false);
        }

        // Every uncached lookup is logged at INFO, while cache hits log at VERBOSE.
        log(Log.INFO, result);
        // The value is returned whatever its source, so a null default can come back as null, and
        // the getters then fall back to their own default.
        return result.getResult();
    }

    /**
     * Get if the live api is being used
     *
     * @return if the live api is being used
     */
    public static boolean isLiveApi() {
        // Get the context
        Context context = Controller.getContext();

        // Check the state of the api
        if (liveApiState > 0) {
            // Only a cached value of 1 returns early; any other value reads the resource again.
            return liveApiState == 1;
        }

        // Read the resource flag
        int resource = ResourceHelper.getResourceId("bool",
                "is_live_api");
        // The flag is found by name through ResourceHelper rather than a generated id.
        boolean liveFlag = context.getResources().getBoolean(resource);

        // The state and the result are the inverse of the flag
        liveApiState = liveFlag ? 0 : 1;

        // Done
        return !liveFlag;
    }

    /**
     * Set the config for the setting
     *
     * @param keyValueTable the key value table
     */
    public void setConfig(KeyValueTable keyValueTable) {
        // Only the config table is replaced here, and the old stores are dropped by the rebuild
        // below.
        this.config = keyValueTable;
        // The stores are rebuilt so the new table takes effect; values already in CacheSettings
        // are left as they are.
        rebuildStores(config);
    }

    // Forms of the getters above under the names the callers use.

    public static String getStringWithDefault(String key, String defaultValue) {
        // The same as getString(key, defaultValue), with the same cache entries.
        return getString(key, defaultValue);
    }

    public static String getLocalizedString(String key, int defaultValue) {
        // The int is a string resource id, resolved by getString(String, int) before the lookup.
        return getString(key, defaultValue);
    }

    public static String getRawString(String key) {
        // Uses a null default, so an absent setting gives null.
        return getString(key);
    }

    public static String getRawString(String key, String defaultValue) {
        // The same as the two-argument getString, with the same cache entry for each key and
        // default.
        return getString(key, defaultValue);
    }

    public static JSONObject getJsonObject(String key) {
        // An absent or malformed value gives a new empty JSONObject, never null.
        return getJSONObject(key);
    }
}
