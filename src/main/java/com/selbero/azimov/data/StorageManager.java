/*
 * Holds static helpers for the app's data storage: the current database name, cache and files
 * directories, version-upgrade detection and a one-time copy of bundled cache assets. resetAll
 * clears the Locator, then on the main thread clears settings, caches and analytics, optionally
 * posting a ResetEvent. It then moves to the secondary pool to reload themes and screens,
 * reschedule reminders after a fresh boot, set up the calendar and run any pending runnable. Only
 * after all that is each registered CloseListener's onRelease called. clearDataInBackground
 * instead closes the open database on the secondary pool, copies assets and reports the result of
 * restoring the existing database to the caller's listener.
 */
package com.selbero.azimov.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.json.FavConfig;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.filter.Blank;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.navigation.ScreenHelper;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.GlobalStatsChangedEvent;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Locator;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class StorageManager {

    public static boolean initialized;

    /**
     * Listeners are held weakly, so one that is no longer referenced elsewhere drops out of the
     * set. Iterating a synchronizedSet needs an explicit lock on the set, which notifyListeners
     * takes.
     */
    private static final Set<CloseListener> closeListeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<CloseListener, Boolean>()));

    /**
     * With the multi-database picker, the stored name is used, with an empty default. Otherwise
     * the name is a fixed resource string.
     */
    public static String getDbName() {

        if (AppConfig.isMultiDbPicker()) {
            return GlobalSettings.getInstance().getString("currentDbName", "");
        }

        return Controller.getContext().getString(R.string.pid);
    }

    public static String getCompanyId(Context c) {
        return c.getString(R.string.cid);
    }

    public static void clearDataInBackground(final Context context, final DatabaseManager.DatabaseListener l) {
        ThreadPools.getSecondary().execute(new Runnable() {
            @Override
            public void run() {
                resetAndNotify(context, l);
            }
        });
    }

    public static void setPidOriginalId(String id) {
        GlobalSettings.getInstance().putString("currentPidOriginalId", id);
    }

    /**
     * The Locator is reset right away on the calling thread, and again later inside performReset.
     */
    public static void resetAll(final Context context, final boolean fullReset) {
        Locator.reset();
        resetInBackground(context, fullReset);
    }

    public static void registerCloseListener(CloseListener l) {
        if (l == null) {
            return;
        }

        synchronized (closeListeners) {
            closeListeners.add(l);
        }
    }

    /**
     * External cache is preferred when usable and present. The path always ends with a separator.
     * If the folder cannot be created, the failure is logged and the path is still returned.
     */
    public static String getCacheDir(Context context) {
        String dir;

        if (isExternalStorageUsable() && context.getExternalCacheDir() != null) {
            dir = context.getExternalCacheDir().toString() + File.separator;
        } else {
            dir = context.getCacheDir().toString() + File.separator;
        }

        File cache = new File(dir);

        if (!cache.exists() && !cache.mkdirs()) {
            Logger.error("Model", "Could not create folder: " + cache);
        }

        return dir;
    }

    public static void clearDbName() {
        GlobalSettings.getInstance().remove("currentDbName");
        notifyDbNameChanged(null);
    }

    public static interface CloseListener {
        void onRelease();
    }


    public static void setDbName(String dbName) {
        GlobalSettings.getInstance().putString("currentDbName", dbName);
        notifyDbNameChanged(dbName);
    }

    /**
     * Passing null, as clearDbName does, clears the event code. Nothing happens if ProductBase has
     * no instance.
     */
    private static void notifyDbNameChanged(String dbName) {
        ProductBase productBase = ProductBase.getInstance();
        if (productBase != null) {
            productBase.getComponent(AppInfoProvider.class).setEventCode(dbName);
        }
    }

    /**
     * The open database is closed before the locale handling and the restore, so the restore
     * starts without a live handle.
     */
    private static void resetAndNotify(Context context, DatabaseManager.DatabaseListener listener) {
        SqliteDB db = DatabaseManager.getOpenDatabase();
        if (db != null) {
            db.close();
        }

        DatabaseManager.handleLocaleChange(context);
        copyCacheAssets(context);

        listener.onDownloadStateChanged(DatabaseManager.restoreExistingDatabase(context));
    }

    private static void resetInBackground(final Context c, final boolean fullReset) {
        // ensure that this is posted to the UI thread
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                performReset(fullReset, c);
            }
        });
    }

    private static void performReset(final boolean reset, final Context c) {

        AttendeeApi.getInstance().hasDb();

        CacheSettings.getInstance().clear();
        Settings.refresh();
        Event.resetColumns();

        // reset the configuration
        FavConfig.reset();

        DateUtil.resetCache();

        ResourceHelper.RESOURCE_ID_CACHE.clear();

        ProductBase.getInstance().getAnalytics().reset();

        Locator.reset();

        // Only a full reset clears global stats, posts ResetEvent and preloads remote images. The
        // Blank post and the background initialisation below run in both cases.
        if (reset) {
            GlobalStatsChangedEvent.clear();
            EventHub.BusProvider.getBus().post(new ResetEvent());
            ThemeLookup.preloadRemoteImages(null);
        }

        EventHub.BusProvider.post(new Blank());

        // The database-dependent initialisation runs on the secondary pool, after the main-thread
        // cache clearing above.
        ThreadPools.getSecondary().execute(() -> initAfterReset(c));
    }

    private static void initAfterReset(Context c) {
        onDatabaseReady(c);
    }

    @SuppressLint("MissingPermission")
    private static void onDatabaseReady(Context c) {
        ThemeLookup.clearCaches();
        ThemeLookup.loadFromDatabase();
        ScreenHelper.reset();
        ScreenHelper.getInstance().cacheScreens();

        // if reminders are enabled, reschedule favorite reminders once after a fresh boot
        if (AppConfig.isEnableReminders() && GlobalSettings.getInstance().getBoolean("AlarmSetter.PREF_FRESH_BOOT", false)) {
            // The flag is cleared before rescheduling, so the rescheduling runs once per fresh
            // boot.
            GlobalSettings.getInstance().putBoolean("AlarmSetter.PREF_FRESH_BOOT", false);
            EventFavorites.rescheduleReminders();
        }

        MapRegion.copyOverlaysToDevice(c);

        ProductBase.getInstance().getComponent(TagSyncService.class).updateXomoPid(getDbName());

        PermissionRequest permissionRequest = new PermissionRequest("android.permission.WRITE_CALENDAR");

        // The calendar is initialised only when the write-calendar permission is already granted.
        // It is not requested here.
        if (permissionRequest.isGranted()) {
            CalendarHelper.initialize(c);
        }

        Runnable runnable = ProductBase.getInstance().createPendingRunnable();

        if (runnable != null) {
            runnable.run();
        }

        // Listeners are notified last, after themes, screens, reminders and the pending runnable
        // are set up.
        notifyListeners();
    }

    private static void notifyListeners() {
        synchronized (closeListeners) {
            for (CloseListener listener : closeListeners) {
                if (listener != null) {
                    listener.onRelease();
                }
            }
        }
    }

    /**
     * Cached after the first call. Later calls return it without looking at their context
     * argument.
     */
    private static String filesDir = null;

    public static String getFilesDir(Context context) {
        if (filesDir == null) {
            // Use external storage for files dir
            if (isExternalStorageUsable()) {
                File externalDir = context.getExternalFilesDir(null);
                if (externalDir != null) {
                    filesDir = externalDir.toString();
                }
            }

            if (TextUtils.isEmpty(filesDir)) {
                filesDir = context.getFilesDir().toString();
            }
        }

        return filesDir;
    }

    /**
     * All conditions must hold: storage is mounted, the build product is not one of the two
     * excluded names, and arm64-v8a is not among the device's 64-bit ABIs.
     */
    private static boolean isExternalStorageUsable() {
        return ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Build.PRODUCT.equals("volantis") && !Build.PRODUCT.startsWith("htc_him"))
                & !ArrayUtils.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a"));
    }

    public static class ResetEvent {

    }

    /**
     * Is this a new version?
     */
    public static boolean needsUpgrade() {
        // -1 means no version was ever stored.
        int lastVersion = GlobalSettings.getInstance().getInt("lastversioncode", -1);
        // An empty preference store is taken to mean a fresh install.
        boolean newlyInstalled = GlobalSettings.getInstance().getPreferences().getAll().isEmpty();

        if (newlyInstalled) {
            // On a fresh install the current version is stored. lastVersion was read before this,
            // so the method returns false.
            saveVersionCode();
        }

        // Preferences exist but no version was stored, which is treated as an upgrade.
        if (lastVersion == -1 && !newlyInstalled) {
            return true;
        }

        // A stored 41 with a current version code of 42 returns true. A stored 42 returns false.
        return lastVersion != -1 && lastVersion != Util.getVersionCode();
    }

    /**
     * Persist current version
     */
    public static void saveVersionCode() {
        GlobalSettings.getInstance().putInt("lastversioncode", Util.getVersionCode());
    }

    /**
     * Copy cache assets to device, do it only once
     */
    private static void copyCacheAssets(Context c) {
        AssetManager am = c.getAssets();
        // The flag lives in GlobalSettings, so the copy runs once per installation rather than
        // once per reset.
        boolean assetsCopied = GlobalSettings.getInstance().getBoolean("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", false);

        if (!assetsCopied) {
            try {
                String[] files = am.list("cache");
                CacheManager cm = CacheManager.getInstance();
                for (String filename : files) {
                    cm.store(filename, am.open("cache/" + filename));
                }
            } catch (IOException e) {
                Logger.error("Model", "copyAssetsCacheToDevice() Failed to copy assets cache", e);
            }

            // The flag is set even after an IOException, so a failed copy is not retried on later
            // calls.
            GlobalSettings.getInstance().putBoolean("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", true);
        }
    }
}
