/*
 * Drives the local database download for a screen. It activates any downloaded file, checks for
 * updates, and relays progress and errors to the screen, a download dialog and the screen's own
 * progress listener. A DatabaseSwitchListener registered with DatabaseManager holds weak
 * references to these listeners and fans out each callback. On completion it flags a new database
 * and either activates it at once, when the current one is empty, or refreshes app shortcuts.
 * onResume attaches the listener, checks the database and may prompt for a URL; onStop detaches
 * and drops the listener until the next onResume.
 */
package com.selbero.azimov.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ShortcutHelper;
import com.pritelor.core.app.ShortcutLoader;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.dialogs.DownloadDialog;
import com.selbero.azimov.filter.Divider;
import com.selbero.azimov.interfaces.DownloadCallbacks;
import com.selbero.azimov.interfaces.DownloadProgressListener;
import com.selbero.azimov.interfaces.DownloadScreen;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.squareup.otto.Subscribe;

/**
 * Controller which manages downloading database required by screens for displaying downloading progress
 */
public class DatabaseDownloadController implements DownloadCallbacks {

    private static final String LOG_TAG = DatabaseDownloadController.class.toString();

    private Context context = Controller.getContext();
    /**
     * Created lazily; it is null between onStop and the next onResume, and onRetryDBDownload
     * checks for that.
     */
    private DatabaseSwitchListener listener;
    /**
     * Held weakly, so each use checks get() for null.
     */
    private final WeakReference<DownloadScreen> activityRef;
    /**
     * Kept so the scheduled auto-dismiss can reach the dialog, and restored by tag after the
     * screen is recreated.
     */
    private DownloadDialog downloadDialog;

    public DatabaseDownloadController(WeakReference<DownloadScreen> host, Bundle savedInstanceState) {
        this.activityRef = host;
        // A previously downloaded file is activated before any listener or update check is set up.
        activateDownloadedDatabase();

        attachListener();

        // After recreation the dialog is looked up by its "download_dialog" tag and re-added, so
        // progress keeps reaching it; attachListener has already created the listener.
        if (savedInstanceState != null) {
            DownloadScreen downloadScreen = getHost();

            if (downloadScreen != null) {
                FragmentManager fragmentManager = downloadScreen.getFragmentManager();
                downloadDialog = (DownloadDialog) fragmentManager.findFragmentByTag(
                        "download_dialog"
                );

                if (downloadDialog != null) {
                    listener.addListener(downloadDialog);
                }
            }
        }
    }

    private void notifyProgress(int percent) {
        DownloadScreen downloadScreen = getHost();

        if (downloadScreen != null) {
            downloadScreen.updateDownloadProgress(percent);
        }
    }

    /**
     * Progress reaches the screen only when the current database is not empty, and it is handed to
     * the main thread first.
     */
    private void postProgress(final int percent) {
        if (!DatabaseManager.isDatabaseEmpty()) {
            Util.runOnMainThread(() -> dispatchProgress(percent));
        }
    }

    /**
     * The opposite rule to postProgress: error toasts appear only while the database is empty.
     */
    private void showToast(String error) {
        if (DatabaseManager.isDatabaseEmpty()) {
            Util.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MessageFactory.createToast().setText(error).show();
                }
            });
        }
    }

    private void dispatchProgress(int percent) {
        notifyProgress(percent);
    }

    private void registerDbListener() {
        // DatabaseManager reports back through the shared listener passed here.
        DatabaseManager.checkForUpdate(context, listener);
    }

    private void attachListener() {
        // addListener skips duplicates, so calling this on every onResume registers the controller
        // only once per listener instance.
        createListenerIfNeeded();
        listener.addListener(this);
    }

    private void createListenerIfNeeded() {
        if (listener == null) {
            listener = new DatabaseSwitchListener(activityRef);
        }
    }

    /**
     * The prompt needs a non-empty stored URL, a live screen and an elapsed cooldown.
     */
    private void promptForUrl() {
        final String url = UserPrefs.getDefault()
                .getString("pref_waiting_db_url_prompt", "");
        if (!TextUtils.isEmpty(url)) {
            DownloadScreen downloadScreen = activityRef.get();
            if (downloadScreen != null && isPromptCooldownElapsed()) {
                downloadScreen.showUrlPrompt(url);
            }
        }
    }

    private void checkDatabase() {
        // An empty database forces the next update check and shows the dialog; registerDbListener
        // runs in either case.
        if (DatabaseManager.isDatabaseEmpty()) {
            DatabaseManager.forceNextUpdateCheck();
            showDownloadDialog();
        }

        registerDbListener();
    }

    private void showDownloadDialog() {
        DownloadScreen downloadScreen = getHost();

        if (downloadScreen == null) {
            return;
        }

        // Read before the dialog logic so that an offline start ends with the retry message.
        boolean online = ApiAuth.isOnline();

        // The flag is set to true right after the first display, so the dialog appears only once
        // while the preference stays set.
        boolean isDialogShown = UserPrefs.getDefault().getBoolean(
                "PREF_DB_DOWNLOAD_DIALOG_SHOWN",
                false
        );

        if (!isDialogShown) {
            downloadDialog = new DownloadDialog();
            FragmentManager fragmentManager = downloadScreen.getFragmentManager();
            downloadDialog.show(fragmentManager, "download_dialog");
            listener.addListener(downloadDialog);

            // Dismisses the dialog 8000 ms (8 seconds) later on the main thread; the isAdded check
            // makes it do nothing if the dialog is already gone.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Util.runOnMainThread(() -> {
                        if (downloadDialog != null && downloadDialog.isAdded()) {
                            downloadDialog.dismiss();
                        }
                    });
                }
            };

            ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
            scheduler.schedule(runnable, 8000, TimeUnit.MILLISECONDS);

            UserPrefs.getDefault().putBoolean(
                    "PREF_DB_DOWNLOAD_DIALOG_SHOWN",
                    true
            );
        }

        // Runs even when the dialog was shown before, so the screen's own progress listener is
        // still added.
        attachProgressCallback();

        if (!online) {
            showRetryMessage();
        }
    }

    /**
     * The offline message is sent through listener.onError, which reaches every registered
     * listener, including this controller.
     */
    private void showRetryMessage() {
        String offlineMessage = context.getString(R.string.discover_click_to_retry);
        listener.onError(
                offlineMessage
        );
    }

    private void attachProgressCallback() {
        DownloadScreen downloadScreen = getHost();
        if (downloadScreen != null) {
            DownloadProgressListener progressListener = downloadScreen.getDownloadListener();
            if (progressListener != null) {
                listener.addListener(progressListener);
            }
        }
    }

    /**
     * The interval is in minutes. For example, with 5 the limit is 300000 ms; a dismissal 120000
     * ms ago is not past it, so the result is false. A stored 0 means there has been no dismissal,
     * and the result is true.
     */
    private static boolean isPromptCooldownElapsed() {
        long promptTime = UserPrefs.getDefault().getLong(
                "pref_download_prompt_cancel_time",
                0L
        );

        long elapsed = System.currentTimeMillis() - promptTime;

        return elapsed > AppConfig.getDbDownloadPromptInterval() * 60000L;
    }

    @Override
    public void activateDownloadedDatabase() {
        if (DatabaseManager.hasDownloadedFile()) {
            DatabaseManager.activateDatabase(context);
        }
    }

    @Override
    public void onStop() {
        // The listener is removed from DatabaseManager, emptied and dropped; onResume builds a
        // fresh one.
        DatabaseManager.removeListener(listener);
        listener.clearListeners();
        listener = null;

        DownloadScreen downloadScreen = activityRef.get();

        if (downloadScreen != null) {
            downloadScreen.onDownloadControllerStopped();
        }
    }

    public DownloadScreen getHost() {
        return activityRef.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        attachListener();
        checkDatabase();
        promptForUrl();
    }

    @Override
    public void onPause() {


    }

    @Override
    public void onStart() {
        EventHub.BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        EventHub.BusProvider.unregister(this);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDismissed(SnackbarBuilder.DismissReason dismissReason) {
        // Only a dismissal by the user starts the prompt cooldown.
        if (SnackbarBuilder.DismissReason.User.equals(dismissReason)) {
            UserPrefs.getDefault().putLong(
                    "pref_download_prompt_cancel_time",
                    System.currentTimeMillis()
            );
        }
    }

    @Override
    public void onUrlSubmitted(String url) {
        DatabaseManager.startDownload(url);
    }

    @Override
    public void onError(final String error) {
        // Work moves to the secondary pool, and showToast then posts to the main thread.
        ThreadPools.getSecondary().execute(() -> showToast(error));
    }

    @Override
    public void onProgress(final int percent) {
        // Same path as onError, through postProgress.
        ThreadPools.getSecondary().execute(() -> postProgress(percent));
    }

    @Subscribe
    public void onRetryDBDownload(Divider divider) {
        // Retry events are ignored while stopped, when the listener is null.
        if (listener != null) {
            checkDatabase();
        }
    }

    /**
     * The single DatabaseListener registered with DatabaseManager. It forwards progress and errors
     * to weakly held listeners and handles URL prompts, completion and session expiry.
     */
    private static class DatabaseSwitchListener implements DatabaseManager.DatabaseListener {

        private WeakReference<DownloadScreen> controllerRef;
        /**
         * Weak references, so the listeners are not kept alive by this set. The references are
         * compared by referent in addListener.
         */
        private Set<WeakReference<DownloadProgressListener>> listeners;

        public DatabaseSwitchListener(
                WeakReference<DownloadScreen> controllerRef) {
            this.listeners = new HashSet<WeakReference<DownloadProgressListener>>();
            this.controllerRef = controllerRef;
        }

        @Override
        public void onDownloadStateChanged(boolean isDownloading) {

        }

        @Override
        public void onUrlRequired(String lastUrl) {
            // Uses the same cooldown as promptForUrl before showing lastUrl.
            DownloadScreen screen = controllerRef.get();
            if (screen != null && isPromptCooldownElapsed()) {
                screen.showUrlPrompt(lastUrl);
            }
        }

        @Override
        public void onProgress(int percent) {
            // Synchronized on the same lock as addListener, clearListeners and onError. References
            // whose listener is gone are pruned during the loop.
            synchronized (this) {
                Iterator<WeakReference<DownloadProgressListener>> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    WeakReference<DownloadProgressListener> next = iterator.next();

                    DownloadProgressListener progressListener = next.get();

                    if (progressListener == null) {
                        iterator.remove();
                        continue;
                    }

                    progressListener.onProgress(percent);
                }
            }
        }

        @Override
        public void onComplete() {
            // The new-database flag is stored before switching or refreshing shortcuts.
            UserPrefs.getDefault().putBoolean(
                    "com.selbero.azimov.model.Database.PREF_NEW_DATABASE_AVAILABLE",
                    true
            );
            ThreadPools.getSecondary()
                    .execute(() -> scheduleDatabaseSwitch());
        }

        /**
         * With an empty current database, the switch happens right away on the main thread.
         * Otherwise the current database stays in use, and on API 25 (N_MR1) or higher the
         * shortcuts are republished from the open database.
         */
        private static void scheduleDatabaseSwitch() {
            if (DatabaseManager.isDatabaseEmpty()) {
                Util.runOnMainThread(() -> switchDatabase());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    final ShortcutLoader loader = new ShortcutLoader(DatabaseManager.getOpenDatabase());
                    ShortcutHelper shortcutHelper = new ShortcutHelper(
                            Controller.getContext(),
                            Loader.getMainActivityClass()
                    );

                    shortcutHelper.publishShortcuts(loader);
                }
            }
        }

        private static void switchDatabase() {
            Logger.info(LOG_TAG, "Switching database");
            // The connection is reset before the new database is activated.
            DatabaseManager.resetConnection();
            DatabaseManager.activateDatabase(Controller.getContext());
        }

        @Override
        public void onSessionExpired() {
            DownloadScreen downloadScreen = controllerRef.get();
            if(downloadScreen != null){
                downloadScreen.onSessionExpired();
            }
        }

        public synchronized void clearListeners() {
            listeners.clear();
        }

        public void addListener(DownloadProgressListener listener) {
            synchronized (this) {
                for (WeakReference<DownloadProgressListener> ref : listeners) {
                    // Compares by identity against live referents, so a listener added twice is
                    // kept only once.
                    if (ref.get() == listener) {
                        return;
                    }
                }
                listeners.add(
                        new WeakReference<>(
                                listener
                        )
                );
            }
        }

        /**
         * Same pruning loop as onProgress, forwarding the error text.
         */
        @Override
        public synchronized void onError(String error) {

            Iterator<WeakReference<DownloadProgressListener>> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                WeakReference<DownloadProgressListener> next = iterator.next();

                DownloadProgressListener progressListener = next.get();

                if (progressListener == null) {
                    iterator.remove();
                    continue;
                }

                progressListener.onError(error);
            }
        }
    }
}
