/*
 * Keeps a local SQLite schedule database current: it checks a server for updates, downloads a full
 * database or applies incremental SQL, validates the result and makes it the active database. A
 * check starts in checkForUpdate, which marks the manager as downloading and sends the response to
 * either the JSON handler or the legacy string handler. Those handlers pick a full download, a
 * changelist request or nothing. A full download is written to a versioned file, validated in
 * finishDownload, and parked in fileHolder until activateDatabase saves its path and reopens the
 * shared database handle. Results reach the registered listeners on the main thread, and
 * completion or error also empties the listener set.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.navigation.AccessRestrictionUpdater;
import com.selbero.azimov.navigation.Events;
import com.selbero.azimov.navigation.FileHolder;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for updating the local cache of database.
 */
public class DatabaseManager {

    /**
     * Guards activation and the asset restore. activateDatabase waits for it, while
     * restoreExistingDatabase only tries it, so a restore is skipped rather than run alongside an
     * activation.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Listeners are held by weak keys, so a listener the UI drops can be collected without calling
     * removeListener. Iteration is wrapped in synchronized blocks because the synchronized set
     * does not lock iteration on its own.
     */
    private static final Set<DatabaseListener> listeners = Collections.synchronizedSet(Collections.<DatabaseListener>newSetFromMap(new WeakHashMap<DatabaseListener, Boolean>()));
    /**
     * Holds the downloaded or restored file that is waiting to be activated. activateDatabase and
     * handleLocaleChange clear it, and while it is set checkForUpdate starts no new check.
     */
    private static final FileHolder fileHolder = new FileHolder();

    /**
     * The SQLite database opened in read write mode.
     */
    private static volatile SqliteDB database = new SqliteDB();

    /**
     * Indicates whether a database update is currently underway.
     */
    private static boolean downloading;

    /**
     * Stores the time of the last update check, in epoch milliseconds; a value of 0 makes the next
     * check due at once.
     */
    private static final String PREF_LAST_CHECK_FOR_UPDATE = "lastCheckUpdate";

    /**
     * Prefix of the settings key that stores the committed versioned-file number, suffixed with
     * the database name by versionKey.
     */
    private static final String PREF_VERSION_NUMBER = "pref_version_number";

    /**
     * Prefix of the settings key that stores the absolute path of the active database file,
     * suffixed with the database name by pathKey.
     */
    private static final String PREF_BAN_PID = "db_path_key";

    /**
     * Prefix of the settings key that stores the device language in use when the database was last
     * downloaded.
     */
    private static final String PREF_LANGUAGE_KEY = "db_language_key";

    /**
     * Holds a URL that is waiting for the user to confirm a download over a non Wi-Fi connection;
     * downloadDatabase removes it once a download starts.
     */
    private static final String PREF_PENDING_DB_URL = "pref_waiting_db_url_prompt";

    /**
     * Registered listeners for updating the UI, each UI component should implement
     * the DatabaseListener interface to be notified of database events.
     */
    public interface DatabaseListener {

        /**
         * Receives a percentage, normally 0 to 100, on the main thread. Listeners stay registered
         * after progress events.
         */
        void onProgress(int progress);

        /**
         * Listeners are removed from the set right after this call, so a component must register
         * again to hear about a later update.
         */
        void onComplete();

        /**
         * As with onComplete, the listener set is cleared after every error is delivered.
         */
        void onError(String msg);

        /**
         * Called when the update check response carries error code 4016; listeners stay registered
         * afterwards.
         */
        void onSessionExpired();

        /**
         * Called when the download state changes.
         */
        void onDownloadStateChanged(boolean value);

        /**
         * Called when the user has to confirm the download before it starts.
         *
         * @param url The database URL to download.
         */
        void onUrlRequired(String url);
    }

    /**
     * Checks whether enough time has passed since the last update check.
     */
    private static boolean isUpdateCheckDue() {
        // Converts the configured minimum delay from seconds to milliseconds. For example, 3600
        // seconds gives 3,600,000 ms.
        final long delayAllowed = AppConfig.getDatabaseCheckMinDelaySeconds() * 1000;
        // With a last check at time T the next check is due after T plus the delay. A stored 0,
        // written by clearUpdateCheck or forceNextUpdateCheck, makes any current time past the
        // delay count as due.
        final long next = CacheSettings.getInstance().getLong(PREF_LAST_CHECK_FOR_UPDATE, 0l) + delayAllowed;
        return System.currentTimeMillis() > next;
    }

    /**
     * @return True if there is no downloaded database file waiting to be activated.
     */
    private static boolean isDatabaseMissing() {
        // Looks at fileHolder, not the saved database path, so "missing" here means no downloaded
        // file is waiting for activation.
        File dbFile = fileHolder.getFile();
        return dbFile == null || !dbFile.exists();
    }

    /**
     * Posts a completed result.
     */
    private static void postCompletion() {
        // Listener callbacks are always delivered on the main thread, whatever thread finished the
        // work.
        Util.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                notifyComplete();
            }
        });
    }

    /**
     * Records the time of the last update check.
     */
    private static void markUpdateChecked() {
        // Written before the network request is made, so a failing request still pushes the next
        // check back by the configured delay.
        CacheSettings.getInstance().putLong(PREF_LAST_CHECK_FOR_UPDATE, System.currentTimeMillis());
    }

    /**
     * Clears the date we last checked for update
     */
    private static void clearUpdateCheck() {
        CacheSettings.getInstance().putLong(PREF_LAST_CHECK_FOR_UPDATE, 0l);
    }

    /**
     * Posts completed to all the listeners.
     */
    private static void notifyComplete() {
        // Holding the set's monitor blocks add and remove from other threads during iteration and
        // the clear that follows.
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            // Completion ends the current round, so every listener is dropped and has to register
            // again through checkForUpdate.
            listeners.clear();
        }
    }

    /**
     * Notifies the listeners that the session has expired.
     */
    private static void notifyExpired() {
        // Unlike completion and error, expiry keeps the listeners registered.
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onSessionExpired();
                }
            }
        }
    }

    /**
     * Selects the expected downloader.
     *
     * @param forceLegacy True if a full download is forced.
     * @return The callback to use when updating the database.
     */
    private static EventCallback selectDownloader(boolean forceLegacy) {
        // A resource flag chooses between the legacy string response handler and the JSON handler.
        // The legacy handler ignores forceLegacy.
        final Context context = Controller.getContext();
        if (context.getResources().getBoolean(R.bool.CONFIG_legacy_database_endpoint_enable)) {
            return createLegacyDownloader();
        } else {
            return createDownloader(forceLegacy);
        }
    }

    /**
     * Deletes all database files older than the <code>curVersion</code>.
     *
     * @param curVersion the current version
     * @param prefix     the prefix
     * @param pattern    the regular expression used to get a file's version
     */
    public static void deleteOldFiles(int curVersion, String prefix, Pattern pattern) {
        // Passing null prefs skips the removal of settings entries for deleted files.
        Preferences prefs = null;
        deleteOldFiles(curVersion, prefix, pattern, prefs);
    }

    /**
     * Deletes all database files older than the <code>curVersion</code>.
     *
     * @param curVersion the current version
     * @param prefix     the prefix
     * @param pattern    the regular expression used to get a file's version
     * @param prefs      the application settings that need to be updated after a file is deleted
     */
    public static void deleteOldFiles(int curVersion, String prefix, Pattern pattern, Preferences prefs) {
        // Only the top level of the databases directory is scanned; subdirectories are not
        // searched.
        File f = new File(databaseDir(Controller.getContext()));
        // The filter keeps files whose name starts with prefix and whose version number, taken
        // from the pattern, is below curVersion.
        FileFilter filter = p -> isOldDatabaseFile(prefix, pattern, curVersion, p);

        // listFiles returns null when the directory does not exist or cannot be read, and then
        // nothing is deleted.
        File[] files = f.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                String path = file.getPath();
                boolean deleted = file.delete();
                // Settings entries are removed only for files that were really deleted, under both
                // the SHA-256 of the path and the raw path.
                if (deleted && prefs != null) {
                    String key = HashUtils.sha256(path);
                    prefs.remove(key);
                    prefs.remove(path);
                }

                Logger.debug("com.selbero.azimov.model.Database", path + " is deleted? " + deleted);
            }
        }
    }

    /**
     * Updates the download progress percentage to the registered listeners.
     */
    private static void updateProgress(long current, long total) {
        // Multiplies in long before the division so large byte counts do not lose precision. For
        // example, 512 of 2048 bytes gives 51200 / 2048 = 25. total must be non-zero.
        int percent = (int) (((current * 100) / total));
        postProgress(percent);
    }

    /**
     * Clears the local database and its settings when the device language differs from the
     * language of the downloaded database.
     */
    public static void handleLocaleChange(Context context) {
        // Compares only the ISO language code, so a change of region alone, such as en-US to
        // en-GB, does not clear anything.
        String currentLanguage = Locale.getDefault().getLanguage();
        // The saved language defaults to the current one, so a database with no recorded language
        // is never cleared here.
        String dbLanguage = savedLanguage();
        if (!currentLanguage.equals(dbLanguage)) {
            // Removes every database file, then clears the settings that point into the deleted
            // folder so no stale path or version is used.
            deleteDatabaseFolder(context);

            //Clear the settings tied to the old database.
            GlobalSettings.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            CacheSettings.getInstance().clear();
            UserPrefs.clearAll();
            StorageManager.clearDbName();
        }

        // The pending downloaded file is forgotten on every call, even when the language matches,
        // so a file fetched before this call is never activated.
        fileHolder.setFile(null);
    }

    /**
     * Registers the listener and checks for a database update.
     */
    public static void checkForUpdate(final Context context, DatabaseListener listener) {
        // Runs a normal check that obeys the minimum delay and does not force a full download.
        checkForUpdate(context, listener, false);
    }

    /**
     * Registers the listener and checks for a database update, optionally forcing a download.
     */
    public static void checkForUpdate(final Context context, DatabaseListener listener, boolean forceDownload) {
        // The listener is registered even when no check starts, so a caller can join a download
        // already in progress and get its completion or error.
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        //Only start a new check when we are not downloading and no downloaded file is pending.
        if (isDownloading() || fileHolder.hasFile()) {
            // A listener added above still receives the events of the download already running.
            return;
        }

        // The flag is set before any decision, so every branch below must call clearDownloading or
        // hand off to code that does.
        setDownloading();
        final boolean databaseMissing = isDatabaseMissing();
        final boolean databaseFileExists = getSavedDatabaseFile().exists();

        // Reads as (due and nothing pending) or no saved database file or forced. For example, a
        // missing saved file triggers a check even inside the delay window.
        final boolean checkForUpdate = isUpdateCheckDue() && databaseMissing ||
                !databaseFileExists ||
                forceDownload;

        if (checkForUpdate) {
            Logger.info("com.selbero.azimov.model.Database", "Checking for update...");
            // Marked before the online test, so an offline attempt also waits out the delay before
            // the next automatic check.
            markUpdateChecked();
            //Attempt a new database check for update.
            if (!ApiAuth.isOnline()) {
                clearDownloading();
                postError(context.getString(R.string.discover_click_to_retry));
            } else {
                // The callback is created before the db name is checked; it runs only if fetchPage
                // is called.
                EventCallback callback = selectDownloader(forceDownload);
                String pid = StorageManager.getDbName();
                // The current database version is sent with the request, so the server can answer
                // with a changelist from that version rather than a full file.
                if (Util.isNotBlank(pid)) {
                    BannerUrls.fetchPage(pid, getDatabaseVersion(), callback);
                } else {
                    clearDownloading();
                    postError(context.getString(R.string.error_database_unknown));
                }
            }
        } else {
            clearDownloading();
        }
    }

    /**
     * Removes the listener
     *
     * @param listener listener to remove
     */
    public static void removeListener(DatabaseListener listener) {
        // Null is ignored. Removal is needed only for listeners that should stop early; others are
        // dropped on completion or error anyway.
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Called when a database download has finished. Validates the downloaded file and, if it is
     * valid, tracks it as the next database to activate.
     *
     * @param file          The downloaded file
     * @param result        The versioned file the download was written to
     * @param firstDownload True if this is the first database download
     * @param success       True if the download succeeded
     */
    private static void finishDownload(File file, DatabaseFile result, boolean firstDownload, Boolean success) {
        // Validity is checked even when the download reported failure, and that flag alone decides
        // whether handleUpdateResult clears the update check time.
        boolean valid = isValidDatabase(file);
        if (valid) {
            // With the legacy endpoint the bundled SQL is applied to the new file, and a failure
            // there marks the download invalid.
            if (Controller.getContext().getResources().getBoolean(R.bool.CONFIG_legacy_database_endpoint_enable)) {
                valid = applySqlInjection(file);
            }
        }

        // The file is tracked and its version committed only when both the transfer and validation
        // succeed. A failed or invalid file leaves the saved version as it was, so the next
        // versioned file reuses the same number.
        if (success && valid) {
            String language = Locale.getDefault().getLanguage();
            saveLanguage(language);

            //Track the db
            fileHolder.setFile(file);

            //Save the version number of the new file.
            result.commit();
        }

        // Cleared before the result is posted, so a listener reacting to completion can start
        // another check at once.
        clearDownloading();
        final boolean isValid = valid;
        // The result is always handled on the main thread, whichever thread the download callback
        // ran on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> handleUpdateResult(success, isValid, firstDownload));
    }

    /**
     * Handles the update result within the main thread so we can execute a post completion or error
     * back the UI.
     *
     * @param success      True if it was a success download
     * @param isValid      True if we have a valid database.
     * @param firstInstall True if this is the first database download.
     */
    private static void handleUpdateResult(Boolean success, boolean isValid, boolean firstInstall) {
        // Errors are shown only on a first install. Later updates fail quietly and keep using the
        // current database.
        if (success) {
            if (isValid) {
                postCompletion();
            } else {
                if (firstInstall) {
                    postError("Schedule not valid");
                }
            }
        } else {
            if (firstInstall) {
                String errorMsg = Controller.getContext().getString(R.string.schedule_update_database_error);
                postError(errorMsg);
            }
        }

        // Resetting the check time makes isUpdateCheckDue true, so the next checkForUpdate call
        // asks again instead of waiting out the delay.
        if (!isValid) {
            // If the database was invalid, schedule another update check next time we need it
            clearUpdateCheck();
        }
    }

    /**
     * Starts the database download or prompts for a download.
     *
     * @param url The URL of the database we are downloading.
     */
    public static void startDownloadOrPrompt(String url) {
        final Context context = Controller.getContext();
        // The user is prompted only when not on Wi-Fi and the configuration does not skip the
        // dialog.
        if (ApiAuth.isWifi(context) || AppConfig.isSkipDownloadDbDialogOnWifi()) {
            //Download straight away on Wi-Fi or when the prompt is configured to be skipped
            startDownload(url);
        } else {
            // The downloading flag is released while waiting for the user, so the prompt does not
            // block other checks. The URL is kept in preferences until a download starts.
            clearDownloading();
            promptForUrl(url);
        }
    }

    /**
     * Downloads a new database from the given location.
     *
     * @param dbPath       The path where the database exists on the server.
     * @param firstInstall True if this is the first database download.
     */
    public static void downloadDatabase(String dbPath, boolean firstInstall) {
        // An empty path returns without touching the downloading flag, so the caller is
        // responsible for clearing it.
        if (TextUtils.isEmpty(dbPath)) {
            return;
        }

        // remove any pending url prompts
        UserPrefs.getDefault().remove(PREF_PENDING_DB_URL);

        // announce that a download was requested
        EventHub.BusProvider.post(new Events.OnDownloadUpdateRequested());

        final Context context = Controller.getContext();
        Logger.info("com.selbero.azimov.model.Database", "downloadDb(): first db download? " + firstInstall);

        // Set again here because this method is also reached from a user-confirmed prompt, after
        // startDownloadOrPrompt has cleared the flag.
        setDownloading();

        //Check to make sure we are connected to internet before we do any actual downloading.
        if (!ApiAuth.isOnline()) {
            // Offline failures are shown only on a first install; otherwise the download is
            // dropped silently.
            if (firstInstall) {
                postError(context.getString(R.string.internet_connection_required_schedule));
            }

            clearDownloading();
            return;
        }

        // Record this as the latest update check
        markUpdateChecked();

        //Make sure we have enough free space to download the file to the storage.
        if (firstInstall && !hasEnoughFreeSpace()) {
            postError(context.getString(R.string.could_not_download_database_free_space));
            clearDownloading();
            return;
        }

        // Reserves the file name for the saved version plus one. For example, saved version 3
        // gives a file ending in _4, and 4 is saved only if finishDownload accepts it.
        final DatabaseFile databaseFile = newVersionedFile();
        final File dbFile = databaseFile.file;
        // Progress goes through updateProgress as a percentage, and the completion callback goes
        // to finishDownload with the same versioned file.
        BannerUrls.downloadFile(context, dbFile, dbPath, (current, total) -> updateProgress(current, total), success -> finishDownload(dbFile, databaseFile, firstInstall, success));
    }

    /**
     * Checks to see if this file is an old version and we should be deleting the file.
     *
     * @param prefix     the prefix string
     * @param pattern    the regular expression used to get a file's version
     * @param curVersion the current version
     * @param f          the file to check
     * @return true if the file is an old version
     */
    private static boolean isOldDatabaseFile(String prefix, Pattern pattern, int curVersion, File f) {
        // Files without the prefix are never treated as old, even when the pattern would match.
        String name = f.getName();
        if (!name.startsWith(prefix)) {
            return false;
        }

        String number = "";
        Matcher matcher = pattern.matcher(name);
        // find() takes the first match anywhere in the name, and group 1 must hold the digits.
        if (matcher.find()) {
            number = matcher.group(1);
        }

        // A name with no match, or with digits that do not fit an int, keeps MAX_VALUE and so is
        // never deleted.
        int version = Integer.MAX_VALUE;
        try {
            version = Integer.parseInt(number);
        } catch (NumberFormatException e) {
        }
        // For example, with prefix "abc.sqlite", pattern "abc\.sqlite_(\d+).*" and curVersion 5,
        // the name "abc.sqlite_3" gives 3 < 5 and is deleted, while "abc.sqlite_5" is kept.
        return version < curVersion;
    }

    /**
     * Creates the callback that handles the response of the update check.
     *
     * @param forceDownload True if this is a forced download.
     * @return The callback implementation.
     */
    private static EventCallback createDownloader(boolean forceDownload) {
        // The third callback flag is passed on but unused; scheduleResponse moves the work off the
        // calling thread.
        return (success, body, s) -> scheduleResponse(forceDownload, success, body, s);
    }

    /**
     * All reads and writes of the flag go through static synchronized methods, which share the
     * class monitor.
     */
    public static synchronized boolean isDownloading() {
        return downloading;
    }

    /**
     * Checks to see if the provided file is a valid database by opening it up and querying it to
     * see if it is a version we are expecting to be use.
     *
     * @param dbFile The dbfile to verify
     */
    public static boolean isValidDatabase(File dbFile) {
        // A separate handle is used, so validation never touches the shared database field.
        SqliteDB testDb = new SqliteDB();
        boolean valid = false;
        try {
            Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " running  validity check");
            testDb.open(dbFile);
            // try a random select
            testDb.rawQuery("SELECT * FROM info");
            Cursor c = testDb.rawQuery("PRAGMA QUICK_CHECK");
            c.moveToFirst();
            String result = c.getString(0);
            boolean isOk = TextUtils.equals(result, "ok");
            Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " DB is valid ?" + result);
            c.close();
            testDb.close();
            valid = isOk;
        } catch (Throwable e) {
            Logger.error("com.selbero.azimov.model.Database", "DATABASE :: " + " FAILED valid check for " + dbFile, e);
        }
        return valid;
    }

    /**
     * Handles the response of a changelist request. On success the returned SQL is applied as an
     * incremental update, otherwise an error is posted.
     */
    private static void handleCheckFailure(boolean success, String type, boolean shouldStopRequests) {
        // On success the response body is run as incremental SQL; the other two arguments play no
        // part in the result.
        if (success) {
            applyIncrementalUpdate(type);
        } else {
            // Unlike handleUpdateResult, this error is posted even when a database already exists.
            postError(Controller.getContext().getString(R.string.error_database_unknown));
            clearDownloading();
        }
    }

    /**
     * Marks the database system into downloading status.
     */
    public static synchronized void setDownloading() {
        // Callers in this file set the flag before network or file work and clear it on every exit
        // path.
        Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " set status downloading");
        downloading = true;
    }

    /**
     * Deletes the database folder.
     *
     * @param context the application context
     */
    public static void deleteDatabaseFolder(Context context) {
        // The path comes from databaseDir, so the removal covers every versioned file and any file
        // copied from the assets.
        File database = new File(databaseDir(context));
        if (database.exists()) {
            FileUtils.deleteRecursively(database);
        }
    }

    /**
     * Starts downloading a database from the passed url.
     *
     * @param url The URL we will download from.
     */
    public static void startDownload(String url) {
        // A version of 0, meaning no open database or no info row, counts as a first install,
        // which turns on the free-space check and error messages.
        int currentVersion = getDatabaseVersion();
        boolean firstInstall = currentVersion == 0;
        downloadDatabase(url, firstInstall);
    }

    /**
     * Checks to see if an existing downloaded database exists.
     *
     * @param dbFile The file to check for.
     * @return True if a database is ready to be used.
     */
    private static boolean isValidExistingFile(File dbFile) {
        // The existence test comes first, so a missing file is never opened for validation.
        return dbFile.exists() && isValidDatabase(dbFile);
    }

    /**
     * Gets the database dir inside the storage files directory.
     */
    public static String databaseDir(Context context) {
        // Ends with a separator, so callers append file names directly.
        return StorageManager.getFilesDir(context) + File.separator + "databases" + File.separator;
    }

    /**
     * Marks the database system as is currently not downloading.
     */
    public static synchronized void clearDownloading() {
        // Called on every completion, failure and early return, because checkForUpdate refuses to
        // start while the flag is set.
        Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: "  + " remove status downloading");
        //Record that we're done with the download, so another can be started later if needed.
        downloading = false;
    }

    /**
     * Saves the version number.
     *
     * @param version The version to save.
     */
    private static synchronized void saveVersion(int version) {
        // Stored per database name, so each named database keeps its own version counter.
        GlobalSettings.getInstance().putInt(versionKey(), version);
    }

    /**
     * Applies a SQL update to the existing database.
     *
     * @param sql The SQL code to run against the local sqlite database.
     */
    public static void applyIncrementalUpdate(final String sql) {
        boolean dbUpdated = false;
        final Context context = Controller.getContext();
        // Statements are separated by ";;;;;" with optional surrounding newlines
        final String[] statements = sql.split("\n*;;;;;\n*");

        // May open the saved database file when no handle is open, and gives null if that fails,
        // in which case nothing runs and the update counts as failed.
        SqliteDB db = getOpenDatabase();
        int i = 1;
        // current exists only for the log lines; it stays -1 if the failure comes before the
        // version is read.
        int current = -1;
        if (db != null) {
            db.beginTransaction();
            try {

                // Reading the version inside the transaction records the pre-update value for the
                // log lines below.
                current = getDatabaseVersion();
                for (String s : statements) {
                    // Progress rises in steps of 100 divided by the number of statements. For
                    // example, two statements post 50 and then 100, and empty pieces still post
                    // progress.
                    postProgress((i++ * 100) / statements.length);
                    if (!TextUtils.isEmpty(s)) {
                        db.execSql(s);
                    }
                }


                // Reached only when every statement succeeds. Any failure ends the transaction
                // without this mark, so the statements are not committed as a group.
                db.setTransactionSuccessful();
                dbUpdated = true;
            } catch (Exception e) {
                Logger.debug("com.selbero.azimov.model.Database", "Error while executing incremental database update (query, current=" + current + ")");
            } finally {
                try {
                    // Runs in finally so the transaction is always ended, even after a statement
                    // throws.
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    Logger.debug("com.selbero.azimov.model.Database", "Error while executing incremental database update (endTransaction, current=" + current + ")");
                }
            }
        }

        // If successful, refresh dependent data and notify listeners
        clearDownloading();
        if (dbUpdated) {
            Logger.info("com.selbero.azimov.model.Database", "Incremental schedule update successful");
            (new AccessRestrictionUpdater()).update(true);
            StorageManager.resetAll(context, true);
            postCompletion();
        } else {
            // A failed incremental update falls back to a forced check, which asks for a full
            // database download.
            postError("Incremental update skipped");
            checkForUpdate(context, null, true);
        }
    }

    /**
     * Injects any sql in the inject_pid.sql file into the database being loaded for the first time.
     *
     * @param dbFile The database File to inject into
     * @return True if was successfully injected
     * @deprecated Only used with the legacy database endpoint.
     */
    @Deprecated
    private static boolean applySqlInjection(File dbFile) {
        // Uses its own handle on the new file, which is not yet the active database.
        SqliteDB db = new SqliteDB();
        boolean success = false;
        try {
            AssetManager assets = Controller.getContext().getResources().getAssets();
            InputStream sqlInputStream = assets.open("inject_pid.sql");
            String sql = DataUtil.readString(sqlInputStream);
            Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " running sql upgrade injection");
            db.open(dbFile);
            // Statements must end with a semicolon followed by a newline; lines starting with "--"
            // are skipped as comments.
            String[] queries = sql.split(";\\n");
            // split always returns at least one element, so the division never divides by zero.
            final int increment = 100 / queries.length;
            for (String stat : queries) {
                postProgress(increment);
                // A failing statement is logged and skipped, so one bad statement does not
                // invalidate the file.
                try {
                    if (!TextUtils.isEmpty(stat) && !stat.startsWith("--")) {
                        db.execSql(stat.trim());
                    }
                } catch (SQLException e) {
                    Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + e.getMessage());
                }
            }
            db.close();
            // Only a failure to read the asset or to open the database makes the injection fail.
            success = true;
        } catch (IOException | SQLException e) {
            Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + e.getMessage());
        }
        return success;
    }

    /**
     * Returns the current database handle. If it is not open, a new handle is opened and
     * stored for later calls.
     *
     * @return The current handle after any reopen attempt, may be null.
     */
    public static SqliteDB getOpenDatabase() {
        // Reads the volatile field once, so the checks below all see the same handle even if
        // another thread swaps it.
        final SqliteDB db = database;

        boolean isDBInstantiated = false;

        // A null field, a handle with no underlying database, or a closed database all trigger a
        // reopen.
        if (db == null) {
            Logger.info("com.selbero.azimov.model.Database", "DB=null");
        } else {

            isDBInstantiated = true;

            SQLiteDatabase rawDB = db.getDatabase();
            if (rawDB == null) {
                Logger.info("com.selbero.azimov.model.Database", "DB.getSQLiteDatabase()=null");
                isDBInstantiated = false;
            } else {

                isDBInstantiated = rawDB.isOpen();
                if (!isDBInstantiated) {
                    Logger.info("com.selbero.azimov.model.Database", "DB.getSQLiteDatabase() is closed");
                }
            }
        }

        if (!isDBInstantiated) {
            Logger.info("com.selbero.azimov.model.Database", "DB not ready, opening...");
            // Opening replaces the field, so the value returned below is the new handle and not
            // the local copy.
            boolean success = openDatabase();
            Logger.info("com.selbero.azimov.model.Database", "DB open=" + success);
            if (!success) {
                Logger.info("com.selbero.azimov.model.Database", "DB failed to open");
                // On failure the field is set to null, and callers such as getDatabaseVersion must
                // handle a null result.
                database = null;
            }
        }
        // Returns the field after any reopen; callers needing a stable handle should keep this
        // reference.
        return database;
    }

    /**
     * Deletes older versions of the database.
     *
     * @param version The current version version
     */
    private static void deleteOlderVersions(int version) {
        // Files are matched by the database name plus ".sqlite" and a version suffix such as "_4";
        // see isOldDatabaseFile for how the number is compared.
        deleteOldFiles(version, StorageManager.getDbName() + ".sqlite", Pattern.compile(StorageManager.getDbName() + "\\.sqlite_(\\d+).*"));
    }

    /**
     * Records the language we last downloaded for this db.
     *
     * @param language The language to save.
     */
    private static synchronized void saveLanguage(String language) {
        // Compared with the device language by handleLocaleChange, to decide whether the stored
        // database must be discarded.
        GlobalSettings.getInstance().putString(languageKey(), language);
    }

    /**
     * Checks to see if we can restore an existing downloaded database instead of forcing
     * a user to re-download one.
     *
     * @return True if a restore was executed.
     */
    public static boolean restoreExistingDatabase(Context context) {
        boolean existingDb = false;

        // The saved path comes first; a stored file that fails validation is removed so it is not
        // kept on disk.
        final File fdb = getSavedDatabaseFile();
        existingDb = isValidExistingFile(fdb);
        if (!existingDb && fdb.exists()) {
            //If it exists but is not valid delete it, so we can re-download on more time or restore from the
            //pre-packaged database.
            fdb.delete();
        }

        //Also check the file of the current version number.
        final File rdb = getCurrentFile();
        // The file of the committed version is checked separately only when it differs from the
        // saved path, and it is activated through fileHolder rather than by changing the saved
        // path.
        if (!rdb.equals(fdb)) {
            if (isValidExistingFile(rdb)) {
                existingDb = true;
                fileHolder.setFile(rdb);
            } else {
                //We should delete the file so that we do not have a lingering version.
                if (rdb.exists()) {
                    rdb.delete();
                }
            }
        }

        // Assets are restored only when nothing valid exists and no activation holds the lock;
        // when the lock is busy the method returns false without waiting.
        if (!existingDb && lock.tryLock()) {
            try {
                //Attempt to copy a pre-packaged database into our local database structure.
                copyAssetDatabases(context);
                // The copy lands under the unversioned name and is then renamed to the next
                // versioned name, so it follows the same version order as a download.
                final File dbFile = getDatabaseFile(context);
                DatabaseFile localRestoredDb = newVersionedFile();
                // The rename fails when no asset database was copied, which leaves existingDb
                // false.
                if (dbFile.renameTo(localRestoredDb.file) && localRestoredDb.file.exists()) {
                    Logger.info("com.selbero.azimov.model.Database", "Database exists: " + localRestoredDb.file);
                    existingDb = isValidDatabase(localRestoredDb.file);
                    if (existingDb) {
                        fileHolder.setFile(localRestoredDb.file);
                        // Committing the version makes this the new current version, so a later
                        // newVersionedFile call picks the following number.
                        localRestoredDb.commit();
                    } else {
                        //It does not appear to be a valid file so we want to delete it and avoid saving it.
                        localRestoredDb.file.delete();
                    }

                    Logger.info("com.selbero.azimov.model.Database", existingDb ? "Existing database is valid." : "Existing database is invalid.");
                } else {
                    Logger.info("com.selbero.azimov.model.Database", "No database found at " + localRestoredDb.file);
                }
            } finally {
                // Released in finally so a failure during the copy cannot leave activation
                // blocked.
                lock.unlock();
            }
        }

        return existingDb;
    }

    /**
     * Posts the progress to the notifications on the main thread.
     *
     * @param progress The progress
     */
    private static void postProgress(final int progress) {
        // Progress is delivered on the main thread, like the other notifications.
        Util.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                notifyProgress(progress);
            }
        });
    }

    /**
     * Saves the path of the database to use.
     *
     * @param dbPath The path of the new database.
     */
    private static void savePath(String dbPath) {
        // getSavedDatabaseFile and openDatabase read this path, so saving it is what switches the
        // active database.
        GlobalSettings.getInstance().putString(pathKey(), dbPath);
    }

    /**
     * Checks to see if the version is empty
     *
     * @return True if we have to download the database.
     */
    public static boolean isDatabaseEmpty() {

        // Any exception while reading the version leaves the result false, so a failing read does
        // not count as empty.
        boolean isDatabaseEmpty = false;
        try {
            int version = getDatabaseVersion();
            // getDatabaseVersion returns 0 when no database opens or no info row exists, so these
            // also count as empty.
            isDatabaseEmpty = version <= 0;
        } catch (Exception e) {

        }

        return isDatabaseEmpty;
    }

    /**
     * Activates a newly downloaded database, if any, and opens the saved database.
     */
    public static boolean activateDatabase(Context context) {
        // Holding the lock for the whole activation keeps restoreExistingDatabase from copying
        // assets while the saved path changes.
        lock.lock();
        try {
            final File nextDbFile = fileHolder.getFile();

            boolean firstInstall = false;
            // The pending file must exist and pass validation again before its path replaces the
            // saved one; a failing file is deleted.
            if (nextDbFile != null && nextDbFile.exists()) {
                if (isValidDatabase(nextDbFile)) {
                    String dbPath = nextDbFile.getPath();
                    //Save the path of the new db so that it is opened below.
                    Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " setting next db path to " + dbPath);
                    // Set only when a new file was switched in; it becomes the newDbSet flag for
                    // the background refresh.
                    firstInstall = true;
                    savePath(dbPath);
                } else {
                    boolean deleted = nextDbFile.delete();
                    Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " new invalid database is removed " + deleted);
                }
            }

            final File currentDbFile = getSavedDatabaseFile();
            Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " opening " + currentDbFile.toURI());

            boolean success = false;
            // A saved file that is missing or fails validation is deleted and the method returns
            // false, so the caller needs a download or a restore.
            if (!currentDbFile.exists() || !isValidDatabase(currentDbFile)) {
                boolean deleted = currentDbFile.delete();
                Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " database is not valid and was removed " + deleted);
            } else {
                // openDatabase replaces the shared handle with one on the file at the saved path.
                success = openDatabase();
                Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " Database is attached? " + success);

                if (success) {
                    Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + " AttendeeDB is attached ? " + AttendeeApi.getInstance().hasDb());
                    // Refresh dependent data and remove older database versions in the background
                    final boolean newDbSet = firstInstall;
                    // Dependent data refresh and file cleanup run on the secondary pool so the
                    // caller is not kept waiting for them.
                    ThreadPools.getSecondary().execute(new Runnable() {

                        @Override
                        public void run() {
                            (new AccessRestrictionUpdater()).update(newDbSet);
                            StorageManager.resetAll(context, newDbSet);
                            // Deletes every versioned file below the committed version, keeping
                            // the one just activated.
                            deleteOlderVersions(currentVersion());
                        }
                    });
                }
            }

            // Cleared whatever the outcome, so a file that failed to activate is never tried again
            // through fileHolder.
            fileHolder.setFile(null);
            return success;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets reference to the file that will contain the next versioned database.
     *
     * @return the reference to the file that will contain the next versioned database
     */
    public static DatabaseFile newVersionedFile() {
        // The number comes from the saved version plus one, but the file on disk is only named
        // here, not created.
        int version = nextVersion();
        // Produces paths such as "<databases dir><name>.sqlite_4", the same form getCurrentFile
        // and isOldDatabaseFile expect.
        final File dbFile = new File(databaseDir(Controller.getContext()) + getDatabaseName() + "_" + version);
        return new DatabaseFile(version, dbFile);
    }

    /**
     * Returns the database path within the package database directory structure where
     * the db should be copied to in order to properly openDatabase the database.
     *
     * @param context the application context
     * @return the path as a String
     */
    private static String getDatabasePath(Context context) {
        // The unversioned path is where asset databases are copied before being renamed to a
        // versioned name.
        return databaseDir(context) + getDatabaseName();
    }

    /** Posts progress to all listeners on main thread */
    private static void notifyProgress(int progress) {
        // Listeners stay registered after progress, unlike after completion or error.
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }
    }

    /**
     * Prompts for DB URL
     *
     * @param url The url to download.
     */
    private static void promptForUrl(final String url) {
        // The URL is saved before listeners are told, so it is kept even if no listener is
        // registered.
        UserPrefs.getDefault().putString(PREF_PENDING_DB_URL, url);

        Util.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                notifyUrlPrompt(url);
            }
        });
    }

    /**
     * Gets the db file of the current version number.
     */
    public static File getCurrentFile() {
        // Names the file for the committed version, whether or not it exists. For example, saved
        // version 4 gives a name ending in "_4".
        final int version = currentVersion();
        return new File(databaseDir(Controller.getContext()) + getDatabaseName() + "_" + version);
    }

    /**
     * Gets the file the pre-packaged database is copied to from the assets.
     *
     * @param context The context
     * @return The database file
     */
    private static File getDatabaseFile(Context context) {
        return new File(getDatabasePath(context));
    }

    /**
     * Executes a changelist request to update the database.
     *
     * @param path The path of the database changelist to download.
     */
    private static void downloadFromService(String path) {
        // The third callback flag is passed to handleCheckFailure, which does not use it.
        EbApiRequest.create(Controller.getContext(), path).get().setResponseListener((success, body, stopAll) -> handleCheckFailure(success, body, stopAll)).send();
    }

    /** Deletes the database files older than the previous version */
    public static void rollbackVersion() {
        // Keeps the current and previous version. For example, with version 5 files below 4 are
        // deleted, leaving 4 and 5.
        deleteOlderVersions(currentVersion() - 1);
    }

    /** Copies the databases from the assets into the local databases dir. */
    private static void copyAssetDatabases(Context appContext) {
        final AssetManager assets = appContext.getAssets();
        final String dbRoot = databaseDir(appContext);
        final File dbDir = new File(dbRoot);
        // If the folder does not exist and cannot be created, nothing is copied and
        // restoreExistingDatabase later finds no file to rename.
        if (!dbDir.exists() && !dbDir.mkdirs()) {
            Logger.info("com.selbero.azimov.model.Database", "copyAssetsDatabases: Create folder failed: " + dbDir);
        } else {
            try {
                // Each asset is copied under its own name, so a file named like getDatabaseName
                // lands at getDatabasePath.
                for (String file : assets.list("databases")) {
                    final File dbFile = new File(dbRoot + file);
                    final InputStream inputStream = assets.open("databases/" + file);
                    FileUtils.copyToFile(inputStream, dbFile);
                }
            } catch (IOException e) {
                Logger.debug("com.selbero.azimov.model.Database.copyAssetsDatabases()", "Failed to copy assets DB");
            }
        }
    }


    /**
     * Posts an error to main thread.
     */
    private static void postError(final String error) {
        // Error callbacks are delivered on the main thread, like the others.
        Util.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                notifyError(error);
            }
        });
    }

    /** Returns the database name with the .sqlite extension */
    public static String getDatabaseName() {
        // The name depends on StorageManager's current db name, so every derived path and key
        // follows that value.
        return StorageManager.getDbName() + ".sqlite";
    }

    /**
     * Notifies all listeners of a provided error.
     */
    private static void notifyError(String error) {
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            // An error, like completion, ends the round and removes every listener.
            listeners.clear();
        }
    }

    /**
     * @return the absolute path of where the database is saved
     */
    public static File getSavedDatabaseFile() {
        // An unsaved path gives a File with an empty path, which does not exist, so callers treat
        // it as no saved database.
        return new File(GlobalSettings.getInstance().getString(pathKey(), ""));
    }

    /**
     * Notifies all listeners that we now need to prompt for a download.
     */
    private static void notifyUrlPrompt(String url) {
        // Listeners stay registered so they can receive the download events once the user
        // confirms.
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onUrlRequired(url);
                }
            }
        }
    }

    /**
     * @return The version of the database downloaded. This is 0 if the database is invalid.
     */
    public static int getDatabaseVersion() {
        // Getting the handle may open the saved database as a side effect.
        SqliteDB db = getOpenDatabase();
        int version = 0;
        if (db != null) {
            // Reads the version from the single row with serial 1 of the info table.
            String sql = "SELECT db_version FROM info WHERE serial = 1";
            Cursor c = null;
            try {
                c = db.rawQuery(sql);
                // A missing row or a query error leaves the version at 0, the value used elsewhere
                // for a first install.
                if (c != null && c.moveToFirst()) {
                    version = c.getInt(0);
                }
            } catch (Exception e) {
                Logger.error("com.selbero.azimov.model.Database", "Database error", e);
            } finally {
                CursorUtils.closeQuietly(c);
            }
        }
        return version;
    }

    /**
     * @return the database version key
     */
    private static String versionKey() {
        // Appending the db name gives each named database its own version counter.
        return PREF_VERSION_NUMBER + StorageManager.getDbName();
    }

    /**
     * @return the next version number to use when saving the db
     */
    private static synchronized int nextVersion() {
        // Returns one past the committed version, starting at 1 when none is saved; it does not
        // update the stored value.
        return 1 + GlobalSettings.getInstance().getInt(versionKey(), 0);
    }

    /**
     * @return the current version number of the saved db
     */
    private static synchronized int currentVersion() {
        // The committed versioned-file number, changed only by DatabaseFile.commit; it is not the
        // db_version read from the info table.
        return GlobalSettings.getInstance().getInt(versionKey(), 0);
    }

    /**
     * @return the key used to get the database absolute path
     */
    private static String pathKey() {
        // Appending the db name gives each named database its own saved path.
        return PREF_BAN_PID + StorageManager.getDbName();
    }

    /**
     * @return the saved language of the database
     */
    private static synchronized String savedLanguage() {
        // Defaults to the current language, so a database without a recorded language never looks
        // out of date.
        return GlobalSettings.getInstance().getString(languageKey(), Locale.getDefault().getLanguage());
    }

    /**
     * @return the key used to get saved language of the database
     */
    private static String languageKey() {
        return PREF_LANGUAGE_KEY + StorageManager.getDbName();
    }

    /**
     * Legacy update endpoint.
     *
     * @return The callback that will handle the processing of the schedule update
     * indicting.
     * @deprecated Only used with the legacy database endpoint.
     */
    @Deprecated
    private static EventCallback createLegacyDownloader() {
        // The third callback flag is passed to processUpdateSchedule, which does not use it.
        return (success, body, s) -> processUpdateSchedule(success, body, s);
    }

    /**
     * @return True if the device has enough free space to download the database to the
     * device storage location.
     */
    private static boolean hasEnoughFreeSpace() {
        // Is SD card present?
        long size = 60 * 1024 * 1024;
        // Stays null if reading the external directory throws, and the method then reports too
        // little space.
        File storage = null;
        // A mounted external volume raises the requirement from 60 MB to 100 MB and measures that
        // volume; otherwise the data directory is measured.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size = 100 * 1024 * 1024;
            try {
                storage = Environment.getExternalStorageDirectory();
            } catch (IllegalArgumentException e) {
            }
        } else {
            storage = Environment.getDataDirectory();
        }

        if (storage != null) {
            // calculate how much free space is available.
            StatFs stats = new StatFs(storage.getPath());
            // Re-reads the file system statistics before the sizes are taken.
            stats.restat(storage.getAbsolutePath());
            long blockSize = ResourceHelper.getBlockSize(stats);
            long availableBlocks = ResourceHelper.getAvailableBlocks(stats);
            // Free space is available blocks times block size. For example, 30,000 blocks of 4096
            // bytes is about 117 MiB, which passes both limits.
            long freeSpace = availableBlocks * blockSize;

            // free space required is 100 MBs on sdcard and 60 MB on internal
            // storage.
            return freeSpace > size;
        }

        return false;
    }


    /**
     * Notifies the listeners that their sessions expired.
     */
    private static void postExpired() {
        // Expiry is delivered on the main thread and, unlike completion or error, keeps the
        // listeners.
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyExpired();
            }
        });
    }

/*  BEGIN CALLBACK ROUTING */

    /**
     * Moves the handling of the update check response to a background thread.
     *
     * @param forceDownload True if we are force downloading.
     * @param success       True if the request succeeded.
     * @param errorMsg      The response body.
     * @param shouldEnd     The third flag passed by the request callback; not used.
     */
    private static void scheduleResponse(final boolean forceDownload, final boolean success, final String errorMsg, final boolean shouldEnd) {
        // Moves JSON parsing and the follow-up requests off the calling thread. The body is passed
        // on even though the parameter is named errorMsg.
        ThreadPools.getDefault().execute(() -> applyUpdateResponse(errorMsg, success, forceDownload));
    }

    /**
     * Handles the legacy update check response on a background thread.
     *
     * @param success        True if the request succeeded.
     * @param responseString The response body.
     * @param failure        The third flag passed by the request callback; not used.
     */
    private static void processUpdateSchedule(boolean success, String responseString, boolean failure) {
        // Request failures are reported before any work is queued and release the downloading
        // flag.
        if (!success) {
            postError(Controller.getContext().getString(R.string.error_database_unknown));
            clearDownloading();
            return;
        }
        // The legacy body is a command string or SQL, and it is handled on the default pool
        // because incremental SQL can take a while.
        ThreadPools.getDefault().execute(() -> handleScheduleUpdate(responseString));
    }

/* END CALLBACK ROUTING */


/* BEGIN CALLBACK HANDLERS */

    /**
     * Handles the response of the update check.
     *
     * @param responseString The string response of the update check.
     * @param success        True if the request succeeded.
     * @param forceDownload  True if a full download is forced.
     */
    private static void applyUpdateResponse(final String responseString, final boolean success, final boolean forceDownload) {
        JSONObject result = null;
        try {
            // A body that is not JSON leaves result null, which sends even a successful request
            // down the error path with error code 0.
            result = new JSONObject(responseString);
        } catch (JSONException e) {
            Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + e.getMessage());
        }

        if (success && result != null) {
            try {
                //A forced update always downloads the full database, otherwise the response type decides.
                String type = result.optString("type", "");
                // getString throws when "content" is missing, which is caught below and releases
                // the downloading flag.
                final String content = result.getString("content");
                // With a forced download the type is ignored and content is always treated as the
                // full database URL.
                if (forceDownload) {
                    startDownloadOrPrompt(content);
                } else {
                    // "changelist" content is a path to fetch incremental SQL from; "sqlite"
                    // content is a full database URL. Any other type means no update and just
                    // releases the flag.
                    switch (type) {
                        case "changelist":
                            downloadFromService(content);
                            break;
                        case "sqlite":
                            startDownloadOrPrompt(content);
                            break;
                        default:
                            clearDownloading();
                    }
                }
            } catch (JSONException e) {
                Logger.debug("com.selbero.azimov.model.Database", "DATABASE :: " + e.getMessage());
                clearDownloading();
            }
        } else {
            // optInt returns 0 when error_code is absent, so only an explicit 4016 is treated as
            // an expired session.
            int errorCode = result != null ? result.optInt("error_code") : 0;
            final boolean isSessionExpired = errorCode == 4016;
            if (isSessionExpired) {
                postExpired();
            } else {
                postError(Controller.getContext().getString(R.string.error_database_unknown));
            }

            // Every failure path releases the flag so a later check can start.
            clearDownloading();
        }
    }

    /**
     * Handles the response of the legacy update check: a full download, nothing, or the SQL of an
     * incremental update.
     *
     * @param type The response of the legacy update check.
     * @deprecated Only used with the legacy database endpoint.
     */
    @Deprecated
    private static void handleScheduleUpdate(final String type) {
        try {
            // The body is matched exactly; anything other than the two command strings is run as
            // incremental SQL.
            switch (type) {
                case "FULL DOWNLOAD":
                    Logger.debug("com.selbero.azimov.model.Database", "Schedule update requires full database download");
                    final Context context = Controller.getContext();
                    String path = context.getResources().getString(R.string.API_legacy_database_path);
                    String pid = StorageManager.getDbName();
                    // The configured path template holds the placeholder "{:pid:}", which is
                    // replaced with the current db name.
                    path = path.replace("{:pid:}", pid);
                    // Only the path of the base URL is replaced, so scheme and host come from
                    // ApiEndpoint.
                    final String url = Uri.parse(ApiEndpoint.getBaseUrl()).buildUpon().path(path).build().toString();
                    startDownloadOrPrompt(url);
                    break;
                case "DO NOTHING":
                    Logger.debug("com.selbero.azimov.model.Database", "No schedule update");
                    clearDownloading();
                    break;
                default:
                    Logger.debug("com.selbero.azimov.model.Database", "Incremental schedule update...");
                    applyIncrementalUpdate(type);
                    break;
            }
        } catch (Throwable e) {
            Logger.error("com.selbero.azimov.model.Database.checkForUpdate()", e.toString());
            clearDownloading();
        }
    }

/* END CALLBACK HANDLERS */

    /**
     * @return True if we have downloaded a file, regardless if it has been verified or not.
     */
    public static boolean hasDownloadedFile() {
        // Reports a waiting file without validating it; activateDatabase validates it later.
        File downloadedFile = fileHolder.getFile();
        return downloadedFile != null && downloadedFile.exists();
    }

    /**
     * Opens the database so that it is available for quereying.
     *
     * @return True if we were able to open the database.
     */
    public static boolean openDatabase() {
        Logger.info("com.selbero.azimov.model.Database", "Opening database");
        // Opens whatever the saved path points to; activateDatabase saves a new path first to
        // switch databases.
        final File currentDb = getSavedDatabaseFile();
        boolean okay = currentDb.exists();
        if (okay) {
            try {
                //Reset the database connection before we open a new reference to it.
                resetConnection();

                // Replaces the shared handle before opening. If open throws, the field keeps this
                // unopened handle, which getOpenDatabase then sees as not open.
                database = new SqliteDB();
                database.open(currentDb);
                Logger.info("com.selbero.azimov.model.Database", "Database open");
                return true;
            } catch (Throwable e) {
                Logger.warn("com.selbero.azimov.model.Database.openDB()", e.toString());
            }
        }

        return false;
    }

    /**
     * Resets the database connection instance.
     */
    public static void resetConnection() {
        // Swaps in a new unopened handle; threads still holding the old reference keep using it.
        database = new SqliteDB();
    }

    /** Forces the next database update to run the next time we perform actions */
    public static void forceNextUpdateCheck() {
        // Has the same effect as clearUpdateCheck: the next automatic check runs at once.
        CacheSettings.getInstance().putLong(PREF_LAST_CHECK_FOR_UPDATE, 0l);
    }

    /** @return True if the database has been opened */
    public static boolean isDatabaseOpen() {
        // Reads the volatile field three times, so another thread swapping it in between can
        // change the answer.
        return database != null && database.getDatabase() != null && database.getDatabase().isOpen();
    }

    /** Wrapping around the database file with the version. */
    private static class DatabaseFile {

        /**
         * The versioned-file number that commit stores as the current version.
         */
        public final int version;

        /**
         * The target path, which may not exist yet when the object is created.
         */
        public final File file;

        public DatabaseFile(int version, File file) {
            this.version = version;
            this.file = file;
        }

        /**  Commits the version back to global persisted preference setting. */
        public void commit() {
            // Called only after the file has been validated, so the stored version always points
            // at an accepted file.
            DatabaseManager.saveVersion(version);
        }
    }
}
