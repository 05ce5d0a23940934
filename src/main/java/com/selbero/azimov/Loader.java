/*
 * Runs the app's startup sequence as a step machine and then hands off to the main activity. Every
 * advance goes through setStep, which stores the next LoadStep and posts runStep to the main
 * thread, so callbacks from timers, thread pools, Rx streams, the event bus and other activities
 * all resume the chain the same way. runStep dispatches on the shared step field, and some cases
 * fall through on purpose so that skipped stages cost no extra hop. The fields stopped, stateSaved
 * and isFinishing() gate every dialog and fragment commit against the activity lifecycle, and
 * onResume always restarts the chain at START. The chain ends in launchMainActivity, which sets
 * the static firstActivityRouted flag so later loaders skip the splash and app initialisation.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.activity.NavLauncher;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.app.ShortcutHelper;
import com.pritelor.core.app.ShortcutLoader;
import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.provider.EventItem;
import com.pritelor.multievent.provider.EventMapper;
import com.pritelor.multievent.query.EventQueryRepository;
import com.pritelor.routing.RouterComponent;
import com.pritelor.routing.error.ControlFlow;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingState;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.screen.terms.TermsScreen;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.data.BannerUrls;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.Intro;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.cache.db.CacheRecordTable;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.dialogs.DownloadDialogFragment;
import com.selbero.azimov.filter.Blank;
import com.selbero.azimov.fragments.InterstitialAdFragment;
import com.selbero.azimov.fragments.SplashFragment;
import com.selbero.azimov.fragments.VideoFragment;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.multievent.MultiEventLauncher;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RequestDispatcher;
import com.selbero.azimov.services.StringDownloader;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NavigationBundle;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.PasswordDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles initial setup of database and calls the main activity
 *
 */
public class Loader extends BaseActivity implements MediaPlayer.OnCompletionListener,
        DownloadDialogFragment.Listener, InterstitialAdFragment.Callback,
        SplashFragment.SplashListener, DatabaseManager.DatabaseListener {

    /**
     * Stages of the startup chain. The order comes from which step each handler passes to setStep,
     * not from declaration order. Several constants share one switch case in runStep, such as the
     * splash states and RUN_PRESTARTUP_ROUTER, which all lead to handleDeepLink.
     */
    protected enum LoadStep {
        START,
        SHOW_TERMS_OF_USE, // User has to agree to the terms of use of the app
        TERMS_OF_USE_ACCEPTED,
        RUN_PRESTARTUP_ROUTER,
        SHOW_MULTI_EVENT_PICKER, // User has to pick an event
        LOGIN, // Login if needed
        SHOW_SPLASH,
        SPLASH_DISPLAYING,
        INIT_APP, // Login is complete, initialize the app
        APP_INITIATED, // App's internals are inited
        CHECK_APP_UPDATE, // check for a Google Play update
        CHECK_DATABASE_AVAILABLE,
        DATABASE_AVAILABILITY_CHECKED,
        DATABASE_READY_TO_OPEN, // open database for use
        DATABASE_OPEN,
        CHECK_SECURITY_UPDATE, // update the security provider
        CHECK_GOOGLE_MAPS_AVAILABLE, // check for google maps capability
        GOOGLE_MAPS_AVAILABLE_CHECKED,
        WAIT_FOR_SPLASH,
        SHOW_PASSWORD, // If we have a password, show it before routing
        SHOW_INTERSTITIAL_VIDEO,
        SHOW_INTERSTITIAL_PICTURE,
        SAVE_INTERSTITIAL_SHOW_TIME,
        INTRO,  // Call any required intros
        INTRO_DONE,
        PRELOAD_ASSETS,
        ROUTE_TO_FIRST_ACTIVITY,
    }

    /**
     * Starts true and is overwritten by onDownloadStateChanged. DATABASE_AVAILABILITY_CHECKED
     * reads it to choose between an update check and opening the database.
     */
    protected boolean databaseAvailable = true;
    /**
     * True only when showFragment actually committed the InterstitialAdFragment.
     * SAVE_INTERSTITIAL_SHOW_TIME records a show time only when this is set.
     */
    protected boolean interstitialShown;
    /**
     * One-shot guard shared by the display timer and onAdDismissed, so SAVE_INTERSTITIAL_SHOW_TIME
     * is entered once whichever fires first. Nothing in this class sets it back to false.
     */
    protected boolean interstitialTimedOut = false;
    /**
     * Written by setStep and read by runStep. It holds the stage to run next.
     */
    protected LoadStep step = LoadStep.START;

    /**
     * Preference key prefixed with the class name. Once set, the interstitial video is never
     * offered again.
     */
    private static final String PREF_VIDEO_PLAYED = Loader.class.getName() + ".PREF_VIDEO_PLAYED";
    /**
     * Set once the loader has routed to the first activity
     */
    public static boolean firstActivityRouted;

    /**
     * Created only on API 25 (N_MR1) and above. Every use is behind the same version check, so it
     * stays null on older devices without being dereferenced.
     */
    private ShortcutHelper shortcutHelper;

    /**
     * Started in onResume and torn down in onPause, so it is active only while the loader is in
     * the foreground.
     */
    private DialogController lifecycleHelper;
    /**
     * Created lazily by updateDownloadProgress on the first progress report. onComplete dismisses
     * it when a database download finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds only the network error dialog built in showNetworkError, so onStop can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * True from onSaveInstanceState until the next onResume. While it is set, fragment
     * transactions and the download dialog are skipped.
     */
    private boolean stateSaved = false;
    /**
     * Starts true and is false only between onStart and onStop. Async callbacks check it before
     * touching the UI.
     */
    private boolean stopped = true;
    /**
     * Subscription for the event lookup in showMultiEventPicker. It is replaced on each lookup and
     * disposed in onDestroy.
     */
    private Disposable disposable;

    @Override
    public void onSessionExpired() {
        // Callers may be on any thread, so the upgrade-info dialog is posted to the main thread.
        Util.runOnMainThread(this::showInfoDialog);
    }

    /**
     * Shows the password dialog if an app password is set and not yet accepted
     */
    @Deprecated
    protected void checkAppPassword() {
        // Skips straight to the interstitial video when no password is configured or a previous
        // entry was accepted. Acceptance is stored globally, so a correct password is asked for
        // only once.
        String appPassword = Settings.getString("app_password", null);
        final boolean accepted = GlobalSettings.getInstance().getBoolean("app_password_accepted", false);
        if (TextUtils.isEmpty(appPassword) || accepted) {
            setStep(LoadStep.SHOW_INTERSTITIAL_VIDEO);
        } else {
            showPasswordDialog();
        }
    }

    /**
     * Show the legacy password dialog
     */
    protected void showPasswordDialog() {
        // The dialog's outcome drives the chain: a correct password advances it, a wrong one shows
        // a retry dialog, and cancelling ends the loader.
        final PasswordDialog passwordDialog = new PasswordDialog(this, new PasswordDialog.Listener() {
            @Override
            public void onCancelled() {
                // In multi-database mode, cancelling forgets the chosen database and reopens the
                // event list before the loader finishes.
                if (AppConfig.isMultiDbPicker()) {
                    StorageManager.clearDbName();
                    openMultiEventActivity();
                }
                finish();
            }

            @Override
            public void onLoginError() {
                showLoginError();
            }

            @Override
            public void onSubmit(final String username, final String password, final String email) {
                // Only the password is compared against the app_password setting. The username and
                // email values are not checked here.
                final String actualPassword = Settings.getString("app_password");
                if (password.equals(actualPassword)) {
                    GlobalSettings.getInstance().putBoolean("app_password_accepted", true);
                    setStep(LoadStep.SHOW_INTERSTITIAL_VIDEO);
                } else {
                    showPasswordMismatch();
                }
            }
        });
        passwordDialog.setEmailVisible(false);
        // The username field is shown only when an app_username setting exists.
        boolean userDefined = !TextUtils.isEmpty(Settings.getString("app_username"));
        passwordDialog.setUsernameVisible(userDefined);
        final String title = Settings.getString("app_password_title", "");
        passwordDialog.setTitle(title);
        final String subtitle = Settings.getString("app_password_subtitle", "");
        passwordDialog.setSubtitle(subtitle);
        // The dialog cannot be cancelled, so it can only close through the listener callbacks
        // above.
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    /**
     * The entered password does not match
     */
    protected void showPasswordMismatch() {
        boolean userDefined = !TextUtils.isEmpty(Settings.getString("app_username"));
        // With a username configured, the mismatch message comes from LocalizedStrings. Otherwise
        // the plain password error resource is used.
        showRetryDialog(userDefined ? LocalizedStrings.getLoginFailureMessage() : getString(R.string.password_error));
    }

    /**
     * There is a login error
     */
    protected void showLoginError() {
        boolean userDefined = !TextUtils.isEmpty(Settings.getString("app_username"));
        // Picks the combined login/password error when a username is configured, or the
        // password-only error when it is not.
        showRetryDialog(getString(userDefined ? R.string.login_password_error : R.string.password_error));
    }

    /**
     * Show the interstitial if required
     */
    protected void showInterstitialVideo() {
        // When the interstitial is not yet due, both the video and the picture are skipped and the
        // chain goes straight to INTRO.
        if (isInterstitialDue()) {
            UserPrefs userPrefs = UserPrefs.getDefault();
            boolean videoPlayed = userPrefs.getBoolean(PREF_VIDEO_PLAYED, false);

            // Shown only when the video resource flag is on and the video has never been played.
            // Otherwise the chain falls back to the picture.
            if (getResources().getBoolean(R.bool.info_interstitial_video_enabled) && !videoPlayed) {
                final Nav nr = new Nav("/video");
                nr.setTargetUrl("video");
                final VideoFragment fragment = new VideoFragment();
                final Bundle args = new Bundle();
                NavigationBundle.putNavigation(nr, args);
                fragment.setArguments(args);
                // Nothing sets a step here; the chain waits for onCompletion to move on to the
                // picture.
                showFragment(fragment);
            } else {
                setStep(LoadStep.SHOW_INTERSTITIAL_PICTURE);
            }
        } else {
            setStep(LoadStep.INTRO);
        }
    }

    /**
     * Show the interstitial picture view if required
     */
    protected void showInterstitialPicture() {
        if (isInterstitialDue()) {
            // An interstitial is shown when either a tall remote interstitial exists or the
            // configured local drawable name resolves to a positive resource id.
            final boolean shouldUseURL = InfoConfig.hasTallInterstitial();
            final int picture = ResourceHelper.getResourceId("drawable",
                    InfoConfig.interstitialPictureLocal());
            final boolean shouldUseName = picture > 0;
            if (shouldUseName || shouldUseURL) {
                // showFragment returns false after state has been saved. In that case no timer is
                // scheduled and the method falls through to INTRO.
                interstitialShown = showFragment(new InterstitialAdFragment());
                if (interstitialShown) {
                    // Move on automatically once the display time is up
                    final Timer timer = new Timer();
                    // The configured duration is in seconds. For example, 5 seconds gives a 5000
                    // ms delay before the timer fires.
                    final long timeout = TimeUnit.SECONDS.toMillis(InfoConfig.interstitialDurationSecs());
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread. It does nothing if the ad was already
                            // dismissed or the activity has stopped or is finishing, so a late
                            // timer cannot restart a chain that has moved on.
                            if (!interstitialTimedOut && !stopped && !isFinishing()) {
                                interstitialTimedOut = true;
                                setStep(LoadStep.SAVE_INTERSTITIAL_SHOW_TIME);
                            }
                        }
                    }, timeout);
                    // Returns here so INTRO is not set now. The timer or onAdDismissed will
                    // advance the chain instead.
                    return;
                }
            }
        }
        setStep(LoadStep.INTRO);
    }

    @Override
    public void onAdDismissed() {
        // Shares the one-shot guard with the display timer, so dismissing the ad and the timeout
        // never both advance the step.
        if (!interstitialTimedOut) {
            interstitialTimedOut = true;
            setStep(LoadStep.SAVE_INTERSTITIAL_SHOW_TIME);
        }
    }

    /**
     * Move on to routing to the first activity
     */
    protected void routeToFirstActivity() {
        setStep(LoadStep.ROUTE_TO_FIRST_ACTIVITY);
    }

    /**
     * Show the terms of service for the app
     */
    protected void showTermsOfService() {
        // The terms screen title is parsed as the URI to open.
        String tos = ProductBase.getInstance().getScreen(TermsScreen.class).getTitle();
        Uri uri = Uri.parse(tos);

        Uri deepUri = getIntent().getData();
        if (deepUri != null) {
            // A pending deep link is passed along as a redirect query parameter on the terms URI.
            uri = uri.buildUpon().appendQueryParameter("redirect", deepUri.toString()).build();
        }

        NavLauncher.NavLauncherBuilder builder = new NavLauncher.NavLauncherBuilder()
                .setToolbarColorRes(R.color.terms_of_service_actionbar_bg)
                .setToolbarTextColorRes(R.color.terms_of_service_actionbar_text)
                .setShowToolbar(true);

        // No step is set after launching. When the user returns, onResume restarts at START and
        // the pending check in SHOW_TERMS_OF_USE runs again.
        builder.build().launch(this, uri);
    }

    /**
     * Launches the main activity and closes the loader
     */
    public void launchMainActivity() {
        Intent goHome = new Intent(Intent.ACTION_MAIN);
        goHome.setClass(this, DualPanelActivity.class);
        // The notification is cancelled only when the intent carries a notification id and no data
        // URI. The id defaults to 0 if the extra cannot be read as an int.
        if (getIntent().getData() == null && getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
            // We were launched from a notification, cancel the notification
            int notificationId = getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }
        Nav nr = getNavigationRequest();
        if (nr != null) {
            // The navigation request is passed to the main activity as a URI extra, taken from the
            // data URI or the navigation extra by getNavigationRequest.
            goHome.putExtra("navigation", nr.toUri());
            // NavigationRequest was included, clear the stack above the main activity
            goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            String beaconMajor = nr.getBeaconMajor();
            String beaconAction = nr.getBeaconActionId();

            // Beacon click-throughs are tracked only when both the beacon major and the action id
            // are non-empty.
            if (!TextUtils.isEmpty(beaconMajor) && !TextUtils.isEmpty(beaconAction)) {
                ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent("Beacons",
                        "Click Throughs",
                        String.format("ID:%s Act:%s Btn:%s", beaconMajor, beaconAction, nr)));
            }
        } else {
            // Do a regular launch
            goHome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // Unregisters from the bus before starting the main activity so no further events reach
        // this finishing loader. onDestroy unregisters again.
        BusProvider.unregister(this);
        startActivity(goHome);
        finish();
        // No transition
        overridePendingTransition(0, 0);
    }

    /**
     * Show the intro activity.
     */
    protected void showIntro() {
        Intent i = new Intent(this, LoaderIntroActivity.class);
        // The result comes back to onActivityResult under request code 213.
        startActivityForResult(i, 213);
    }

    /**
     * Set loader step and run the next step
     */
    protected void setStep(LoadStep step) {
        // The field is written on the caller's thread, which may be a timer, a thread pool or an
        // Rx scheduler. runStep always runs through Util.runOnMainThread.
        this.step = step;
        Util.runOnMainThread(this::runStep);
    }

    @Override
    public void onError(final String errorMessage) {
        // Download errors are shown on the main thread through showNetworkError, which does
        // nothing once the loader is stopped or finishing.
        Util.runOnMainThread(() -> showNetworkError(errorMessage));

    }

    @Override
    public void onDownloadStateChanged(boolean status) {
        // Records whether a usable database exists, then lets DATABASE_AVAILABILITY_CHECKED choose
        // between an update check and opening it.
        this.databaseAvailable = status;
        setStep(LoadStep.DATABASE_AVAILABILITY_CHECKED);
    }

    @Override
    public void onUrlRequired(String url) {
        // Showing a DialogFragment after state has been saved or after stopping would fail, so the
        // request is dropped in those states.
        if (!isFinishing() && !stopped && !stateSaved) {
            final String tag = "network_download_dialog";
            // Only need one fragment at a time
            if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                final DownloadDialogFragment fragment =
                        DownloadDialogFragment.newInstance(url);
                fragment.show(getSupportFragmentManager(), tag);
            }
        }
    }

    /**
     * Shows an error with the options to retry or close.
     * @param errorMessage The error to show to the user.
     */
    protected void showRetryDialog(final String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        // Try again reopens the password dialog. Close finishes the loader.
        builder.setPositiveButton(R.string.login_try_again, (dialog, which) -> onLoginRetryClicked(dialog, which));
        builder.setNegativeButton(R.string.close, (dialog, which) -> onCloseDialogClicked(dialog, which));
        showDialogBuilder(builder);
    }

    @Override
    public void onProgress(final int progress) {
        // Progress may be reported from a background thread, so the dialog update is posted to the
        // UI thread.
        runOnUiThread(() -> updateDownloadProgress(progress));
    }

    /**
     * Handles the result of the intro activity
     * @param requestCode 213 for the intro
     * @param resultCode Activity set result code
     * @param data Data intent
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        // Switch the loader steps
        if (requestCode == 213) {
            // Result 342 continues after the intro and 300 closes the loader. Any other result,
            // including a back press, re-runs INTRO, which shows the intro again while startup
            // intro pages exist.
            final LoadStep stepToRun;
            if (resultCode == 342) {
                // The user has completed the intro
                stepToRun = LoadStep.INTRO_DONE;
            } else if (resultCode == 300) {
                // The user has closed the app during intro
                finish();
                return;
            } else {
                // Default behavior
                stepToRun = LoadStep.INTRO;
            }
            setStep(stepToRun);
        }
    }

    /**
     * After we've downloaded and loaded the actual database file, we
     * need to go get some assets
     */
    @Subscribe
    public void onAppDbInitTasksComplete(final Blank blank) {
        try {
            // The callback ignores its success flag, so the chain moves on to DATABASE_OPEN
            // whether or not the images loaded. If preloading throws, the error is only logged and
            // no step is set here.
            ThemeLookup.preloadRemoteImages(this::onDatabaseOpenRequested);
        } catch (Exception e) {
            Logger.error("Loader", "Error while downloading theme files from the db", e);
        }
    }

    /**
     * Just advance the step when the video is done
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Don't show again
        UserPrefs userPrefs = UserPrefs.getDefault();
        // Stored before advancing so the video is not offered again on any later launch.
        userPrefs.putBoolean(PREF_VIDEO_PLAYED, true);

        setStep(LoadStep.SHOW_INTERSTITIAL_PICTURE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and before the layout is set. Tablets
        // lock to sensor landscape and other devices to sensor portrait.
        if (AppConfig.isLockDeviceOrientation()) {
            int orientation =
                    Util.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            setRequestedOrientation(orientation);
        }

        super.onCreate(savedInstanceState);

        // Hide the ActionBar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Go to the splash fragment

        setContentView(R.layout.loader_layout);
        // Once a loader has routed in this process, the splash is not shown again.
        if (!firstActivityRouted) {
            showFragment(new SplashFragment());
        }

        // Registered here so onAppDbInitTasksComplete receives the Blank event that moves on from
        // database loading.
        BusProvider.register(this);

        // Leave multi event mode
        MultiEventMode.disable(this);

        lifecycleHelper = new DialogController(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Shortcuts are cleared at START and republished from the open database in
            // initDatabaseServices.
            shortcutHelper = new ShortcutHelper(Controller.getContext(), getMainActivityClass());
        }

        // Runs once per upgrade: cached file flags, cache settings, the featured-category cache
        // record and all cached pid rows are cleared. saveVersionCode then marks the upgrade as
        // handled for later launches.
        if (StorageManager.needsUpgrade()) {
            GlobalSettings.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            CacheSettings.getInstance().clear();

            StorageManager.saveVersionCode();

            // Also clear the cached request records
            Context appContext = getApplicationContext();
            // The cached record is keyed by the request URL, so the URL is rebuilt from the cid
            // resource to find it.
            String url = BannerUrls.featuredCategoryRequest(appContext.getString(R.string.cid)).getUrl();
            CacheRecordTable.getInstance(appContext).remove(url);

            CachePidTable.getInstance(appContext).deleteAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        DatabaseManager.removeListener(this);

        // Disposing stops a pending event lookup from calling back into a destroyed activity.
        if (disposable != null && ! disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // Replacing the intent lets the next START pass read the new deep link or notification
            // data, since onResume restarts the chain.
            setIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onStart in onResume, so the dialog controller runs only while the loader is
        // in the foreground.
        lifecycleHelper.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
        lifecycleHelper.onStart();
        // Every resume restarts the whole chain, including after returning from the terms screen,
        // the intro or the event list. Each stage re-checks its own condition.
        setStep(LoadStep.START);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Blocks fragment commits and the download dialog until the next onResume clears the flag.
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        // The network error dialog is dismissed on stop. showNetworkError builds a new one the
        // next time an error is reported while visible.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Run the current processing step.
     * This will chain load steps as necessary.
     */
    protected void runStep() {
        // A finishing loader stops the chain here so no further step starts UI or network work.
        if (isFinishing()) {
            finish();
            return;
        }
        Logger.info("Loader", "load step: " + step);

        switch (step) {
            case START:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // Clears existing shortcuts at the start of every pass. They are published
                    // again only after the database opens.
                    shortcutHelper.clearShortcuts();
                }

                // Terms of use are checked only after the ProductBase loader work has run.
                ProductBase.getInstance().runWithLoader(() -> {
                    showTermsOfUse();
                }, this);
                break;
            case SHOW_TERMS_OF_USE:
                TermsScreen termsScreen = ProductBase.getInstance().getScreen(TermsScreen.class);
                // If terms are still pending, the terms screen opens and the chain pauses.
                // Otherwise this case falls through to deep-link handling.
                if (termsScreen.createTermsPresenter().isTermsPending()) {
                    showTermsOfService();
                    break;
                }
                // Otherwise this falls through
            case TERMS_OF_USE_ACCEPTED:
            // These states all lead to handleDeepLink, which either routes a deep link off the
            // main thread or goes straight to the event picker.
            case RUN_PRESTARTUP_ROUTER:
            case SHOW_SPLASH:
            case SPLASH_DISPLAYING:
            case WAIT_FOR_SPLASH:
                // Handle a deeplink if we launched with one
                handleDeepLink();
                break;
            case SHOW_MULTI_EVENT_PICKER:
                showMultiEventPicker();
                break;
            case LOGIN:
                // When login is required at start, the session check takes over. Otherwise this
                // falls through into INIT_APP.
                if (AttendeeApi.needsLoginOnStart(this)) {
                    checkSessionState();
                    break;
                }
            case INIT_APP:
                // The first pass initialises app resources on a secondary pool thread. Later
                // passes in the same process skip initialisation and the database steps and go
                // straight to the password check.
                if (!firstActivityRouted) {
                    // Initialize app resources off thread
                    ThreadPools.getSecondary().execute(() -> {
                        initializeApp();
                    });
                    break;
                } else {
                    setStep(LoadStep.SHOW_PASSWORD);
                    break;
                }
            case APP_INITIATED:
            case CHECK_APP_UPDATE:
                // APP_INITIATED and CHECK_APP_UPDATE both check for an app update, which then
                // moves on to CHECK_DATABASE_AVAILABLE.
                requestAppUpdateCheck();
                break;
            case CHECK_DATABASE_AVAILABLE:
                // The loader passes itself as the listener. The chain continues when the download
                // state is reported through onDownloadStateChanged.
                StorageManager.clearDataInBackground(getApplicationContext(), this);
                break;
            case DATABASE_AVAILABILITY_CHECKED:
                // Without a database, an update check is started and the loader listens for
                // progress, completion and errors. With one, this falls through to opening it.
                if (!databaseAvailable) {
                    // No database available yet, check for an update
                    DatabaseManager.checkForUpdate(getApplicationContext(), this);
                    break;
                }
            case DATABASE_READY_TO_OPEN:
                // On success nothing is set here; the chain continues when a Blank event reaches
                // onAppDbInitTasksComplete on the bus.
                openDatabase();
                break;
            case DATABASE_OPEN:
                initDatabaseServices();
                break;
            case CHECK_SECURITY_UPDATE:
                checkSecurityProvider();
                break;
            case CHECK_GOOGLE_MAPS_AVAILABLE:
                checkGoogleMapsAvailable();
                break;
            case GOOGLE_MAPS_AVAILABLE_CHECKED:
            // Both the end of the maps check and the direct jump from a later pass lead to the
            // password check.
            case SHOW_PASSWORD:
                checkAppPassword();
                break;
            case SHOW_INTERSTITIAL_VIDEO:
                showInterstitialVideo();
                break;
            case SHOW_INTERSTITIAL_PICTURE:
                showInterstitialPicture();
                break;
            case SAVE_INTERSTITIAL_SHOW_TIME:
                // The show time is recorded only when the interstitial was actually committed. The
                // case then falls through to the intro check.
                if (interstitialShown) {
                    UserPrefs.getDefault().putLong("PREF_interstitial_last_shown",
                            System.currentTimeMillis());
                }
            case INTRO: {
                List<Intro> intros = Intro.getPages(Intro.PageType.STARTUP);
                // With startup intro pages, the intro activity launches and the chain waits for
                // its result. With none, this falls through to routing.
                if (intros != null && !intros.isEmpty()) {
                    showIntro();
                    break;
                }
            }
            case INTRO_DONE:
            case PRELOAD_ASSETS:
                routeToFirstActivity();
                break;
            case ROUTE_TO_FIRST_ACTIVITY:
                // Set before launching so any later loader in this process skips the splash and
                // initialisation.
                firstActivityRouted = true;
                // Handle any final routing
                onBeforeLaunch();
                // Route!
                launchMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Hook run right before the main activity is launched
     */
    protected void onBeforeLaunch() {
        // Does nothing by default
    }

    /**
     * Requests the app update information
     */
    protected void requestAppUpdateCheck() {
        // The update check runs only when online and a version URL is configured. Otherwise the
        // chain skips straight to the database check.
        if (ApiAuth.isOnline() && !TextUtils.isEmpty(AppConfig.getPlayStoreVersionUrl())) {
            RequestDispatcher.dispatch(new StringDownloader(
                    AppConfig.getPlayStoreVersionUrl(),
                    this::onAppUpdateResponse));
        } else {
            // Fallback to regular cycle
            setStep(LoadStep.CHECK_DATABASE_AVAILABLE);
        }
    }

    /**
     * Updates the security provider, then continues with checkGoogleMapsAvailable
     */
    protected void checkSecurityProvider() {
        // The provider is installed asynchronously. Success moves on to the maps check, and a
        // resolvable failure shows the Play services upgrade dialog.
        ProviderInstaller.installIfNeededAsync(this,
                new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                // Provider was installed OK
                setStep(LoadStep.CHECK_GOOGLE_MAPS_AVAILABLE);
            }

            @Override
            public void onProviderInstallFailed(final int errorCode, final Intent recoveryIntent) {
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                // A failure the user cannot resolve skips the maps check entirely and goes to
                // GOOGLE_MAPS_AVAILABLE_CHECKED.
                if (availability.isUserResolvableError(errorCode)) {
                    // Recoverable error. Show a dialog prompting the user to
                    // install/update/enable Google Play services.
                    showGooglePlayUpgrade(errorCode);
                    return;
                } else {
                    setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
                }
            }
        });
    }

    /**
     * Check google maps availability
     */
    protected void checkGoogleMapsAvailable() {
        // Maps needs OpenGL ES 2
        if (!Util.supportsGlEs2(this)) {
            // Without OpenGL ES 2 the Play services check is skipped, because maps cannot be used
            // anyway.
            setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
            return;
        }
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getApplicationContext());
        // A failure the user cannot resolve, like SUCCESS itself, just advances the chain. Only
        // resolvable codes show the upgrade dialog.
        if (resultCode != ConnectionResult.SUCCESS &&
                GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
            showGooglePlayUpgrade(resultCode);
        } else {
            setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
        }
    }

    /**
     * Open the multi event activity
     */
    protected void openMultiEventActivity() {
        new MultiEventLauncher(this).openEventList();
    }

    // Callbacks
    @Override
    public void onSplashFinished() {}

    /**
     * Determine whether the interstitial is due for another show
     * @return true if due
     */
    protected boolean isInterstitialDue() {
        UserPrefs userPrefs = UserPrefs.getDefault();
        long lastShown = userPrefs.getLong("PREF_interstitial_last_shown", 0);
        // The configured hour count is converted to milliseconds. For example, 24 hours gives
        // 86,400,000 ms. Before any show, lastShown is 0, so the elapsed time is the current epoch
        // time and the interstitial counts as due unless the interval is longer than that.
        long intervalMillis = DateUtils.HOUR_IN_MILLIS * InfoConfig.interstitialIntervalHours();
        return System.currentTimeMillis() - lastShown >= intervalMillis;
    }

    @Override
    public void onComplete() {
        // The progress dialog is dismissed only while the loader is visible. The step advances
        // either way.
        if (progressDialog != null && !this.stopped && !isFinishing()) {
            progressDialog.dismiss();
        }
        setStep(LoadStep.DATABASE_READY_TO_OPEN);
    }

    /**
     * Opens the database, showing an error if that fails.
     */
    public void openDatabase() {
        boolean status;
        try {
            // Any exception from activating the database counts as failure and goes through the
            // same path as a false result.
            status = DatabaseManager.activateDatabase(Controller.getContext());
        } catch (Exception e) {
            Logger.error("Loader", "Error opening the database", e);
            status = false;
        }

        if (!status) {
            // Failure goes through onError, which shows the network error dialog with retry
            // options.
            onError(getString(R.string.error_unable_to_open_database));
        }
    }

    public void initDatabaseServices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Shortcuts are built from the now-open database. This is the only place they are
            // published.
            ShortcutLoader loader = new ShortcutLoader(DatabaseManager.getOpenDatabase());
            shortcutHelper.publishShortcuts(loader);
        }

        setStep(LoadStep.CHECK_GOOGLE_MAPS_AVAILABLE);
    }

    private void handleDeepLink() {
        // First check if we arrived to this app from a link
        final Intent intent = getIntent();
        // The data URI is present when the app was launched from a link.
        Uri data = intent.getData();

        if (data != null) {
            // The routing work holds only a weak reference, so a routing call that outlives the
            // activity does not keep it in memory.
            WeakReference<Loader> activityRef = new WeakReference<>(this);
            ThreadPools.getPrimary().execute(() -> {
                resolveDeepLink(activityRef, data);
            });
        } else {
            // if not, then launch the normal flow of MultiEvent/Login/Splash
            setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
        }
    }

    private void checkSessionState() {
        // An existing session skips the login prompt and goes straight to app initialisation.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            setStep(LoadStep.INIT_APP);
            return;
        }

        Nav navRequest = getNavigationRequest();
        // A navigation request that carries login tokens signs in with those tokens instead of
        // prompting.
        if (navRequest != null && navRequest.hasLoginTokens()) {
            loadSessionForRoute(navRequest);
        } else {
            loadSession();
        }
    }

    private void loadSession() {
        // The prompt's outcome is handled by onSessionChecked.
        AttendeeApi.getInstance().promptLogin(this, this::onSessionChecked);
    }

    private void showMultiEventPicker() {
        // Any earlier lookup is disposed so only one subscription can deliver a selection.
        if (disposable != null) {
            disposable.dispose();
        }

        // Looks up the event whose title matches the stored database name on the io scheduler and
        // handles the result on the main thread. firstOrError turns an empty result into an error,
        // which onInitError sends to goToLoginOrExit.
        disposable = new EventQueryRepository(
                ProductBase.getInstance().getComponent(MultiEventComponentContract.class))
                .searchByTitle(StorageManager.getDbName())
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleMultiEventSelection, this::onInitError);
    }

    private void handleMultiEventSelection(EventItem selected) {
        ProductBase base = ProductBase.getInstance();

        boolean isLoggedIn = AttendeeApi.getInstance().isLoggedIn();
        boolean needsLoginOnStart = AttendeeApi.needsLoginOnStart(Controller.getContext());
        // Test builds use the selected event's own login flag. Other builds use the app-wide
        // login-on-start setting.
        boolean needsLogin = base.isTestBuild() ? selected.isLoginRequired() : needsLoginOnStart;

        // Already logged in, or no login needed: the chain continues to LOGIN if a database is
        // configured.
        if (isLoggedIn || !needsLogin) {
            goToLoginOrExit();
            return;
        }

        // In multi-database mode the stored name is cleared first, so goToLoginOrExit falls back
        // to the event list unless a database is still configured.
        if (AppConfig.isMultiDbPicker()) {
            StorageManager.clearDbName();
            goToLoginOrExit();
            return;
        }

        // register the remote calls for the selected event
        base.applyPasswordConfig(EventMapper.toSyncEvent(selected));

        // The selected event's password config is applied before the session check, so the login
        // that follows uses that event.
        checkSessionState();
    }

    private void goToLoginOrExit() {
        // With a configured database the chain goes on to LOGIN. Without one, the event list opens
        // and the loader finishes.
        if (Util.isDbConfigured()) {
            setStep(LoadStep.LOGIN);
            return;
        }

        openMultiEventActivity();
        finish();
    }

    private void loadSessionForRoute(Nav navRequest) {
        // The URL's token and refresh token are stored, and the outcome is handled by
        // onDatabaseCheckResult.
        AttendeeApi.getInstance().storeSyncTokens(
                navRequest.getToken(),
                navRequest.getRefreshToken(),
                this::onDatabaseCheckResult);
    }

    private void onSessionChecked(Boolean result) {
        boolean isLoggedIn = AttendeeApi.getInstance().isLoggedIn();

        // Read as (result is true) or already logged in. Either way the chain continues at
        // SHOW_SPLASH.
        if (result != null && result || isLoggedIn) {
            setStep(LoadStep.SHOW_SPLASH);
            return;
        }

        // The error toast is shown only for an explicit false result, not for null.
        if (result != null) {
            MessageFactory.createToast()
                    .setText(LocalizedStrings.getGenericLoginErrorMessage())
                    .show();
        }

        // In multi-database mode any failure drops the current database and returns to the event
        // list. Otherwise a null result closes the whole task, while a false result sets no
        // further step.
        if (AppConfig.isMultiDbPicker()) {
            GlobalSettings.getInstance().remove("currentDbName");

            // go back
            openMultiEventActivity();
        } else if (result == null) {
            finishAffinity();
        }
    }

    private void initializeApp() {
        // Runs on a secondary pool thread. The encryption key is fetched here, off the main
        // thread, before the chain moves on to APP_INITIATED.
        DatabaseManager.rollbackVersion();
        Context context = Controller.getContext();

        UserDataDatabase.getEncryptionKey(context);

        setStep(LoadStep.APP_INITIATED);
    }

    private void onDatabaseCheckResult(Boolean result) {
        Intent intent = getIntent();
        if (intent != null) {
            // The navigation extra is removed so its login tokens are not used again on the next
            // START pass.
            intent.removeExtra("navigation");
        }
        boolean isLoggedIn = AttendeeApi.getInstance().isLoggedIn();

        // A failed token login in multi-database mode drops the current database and returns to
        // the event list.
        if (result != null && !isLoggedIn && AppConfig.isMultiDbPicker()) {
            // return to multi event
            GlobalSettings.getInstance().remove("currentDbName");
            openMultiEventActivity();
            return;
        }

        LoadStep nextStep;
        // Read as (result is true) or already logged in. Any other outcome shows a generic failure
        // toast and restarts the chain from START.
        if (result != null && result || isLoggedIn) {
           nextStep = LoadStep.SHOW_SPLASH;
        } else {
           MessageFactory.createToast()
                   .setTextRes(R.string.api_generic_failure_message)
                   .show();
           nextStep = LoadStep.START;
        }
        setStep(nextStep);
    }

    /**
     * Shows a fragment, if possible right now
     * @param fragment Fragment to display
     * @return true if the fragment could be shown
     */
    private boolean showFragment(Fragment fragment) {
        // After onSaveInstanceState a fragment transaction could be lost, so nothing is committed
        // and false is returned. Callers use the result to decide whether to wait or move on.
        if (!stateSaved) {
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commitAllowingStateLoss();
        }
        return !stateSaved;
    }

    private void onLoginRetryClicked(DialogInterface dialogInterface, int i) {
        // Show the password
        showPasswordDialog();
    }

    private static void showDialogBuilder(AlertDialog.Builder builder) {
        // The dialog is built and shown with no reference kept, so onStop cannot dismiss it.
        builder.create().show();
    }

    private void onCloseDialogClicked(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onSkipDatabaseCheckClicked(DialogInterface dialogInterface, int i) {
        // Used by the "upgrade later" button: the update is skipped and the chain resumes at the
        // database check.
        setStep(LoadStep.CHECK_DATABASE_AVAILABLE);
    }

    private void onUpgradeClicked(DialogInterface dialogInterface, int i) {
        // The store listing opens and the loader finishes, so startup does not continue.
        Util.openStoreListing(this, getString(R.string.upgrade) + "...");
        finish();
    }

    private void onRetryCancelled(DialogInterface dialogInterface) {
        finish();
    }

    private void finishOnCancel(DialogInterface dialogInterface) {
        finish();
    }

    private void onRestartClicked(DialogInterface dialogInterface, int i) {
        // The stored database name is cleared before restarting, so the restart begins without a
        // selected database.
        StorageManager.clearDbName();
        Util.restartActivity(this, getMainActivityClass());
    }

    private void onSkipPlayServicesClicked(DialogInterface dialogInterface, int i) {
        setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
    }

    private void onForcedRetryClicked(DialogInterface dialogInterface, int i) {
        // The extra true argument distinguishes this forced retry from the plain retry in
        // onRetryDownloadClicked.
        DatabaseManager.checkForUpdate(getApplicationContext(), this, true);
    }

    private void onExitClicked(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onRetryDownloadClicked(DialogInterface dialogInterface, int i) {
        DatabaseManager.checkForUpdate(getApplicationContext(), this);
    }

    private void onDatabaseOpenRequested(final Boolean success) {
        // The success flag is ignored, so DATABASE_OPEN follows whether or not preloading
        // succeeded.
        setStep(LoadStep.DATABASE_OPEN);
    }

    private void onRetryDatabaseCheckClicked(final DialogInterface dialogInterface, final int i) {
        ((Dialog) dialogInterface).setOnDismissListener(null);
        // The dismiss listener is cleared first so dismissing the dialog does not run
        // completeIfDatabaseValid a second time.
        completeIfDatabaseValid();
        dialogInterface.dismiss();
    }

    private void onDatabaseDialogDismissed(final DialogInterface dialogInterface) {
        // Dismissing the dialog without pressing OK still continues with the validity check.
        completeIfDatabaseValid();
    }

    private void showTermsOfUse() {
        setStep(LoadStep.SHOW_TERMS_OF_USE);
    }

    public static Class getMainActivityClass() {
        // The class comes from AppConfig. It is used for shortcuts and for restarting the
        // activity.
        return AppConfig.getLoaderClass();
    }

    private void onInitError(Throwable throwable) throws Exception {
        // A failed or empty event lookup is handled like a selection that needs no login.
        goToLoginOrExit();
    }

    /**
     * Builds the navigation request from the launch intent, if there is one
     */
    private Nav getNavigationRequest() {
        // The data URI takes priority. The navigation extra is used only when there is no data
        // URI.
        Uri uri = getIntent().getData();

        if (uri == null) {
            // check the extras
            uri = getIntent().getParcelableExtra("navigation");
        }

        if (uri != null) {
            final String path = uri.getPath();
            // For /messages paths, the text from a notification direct reply is copied into the
            // request as its message.
            if (path != null && path.startsWith("/messages")) {
                // if there is a direct reply content, use it as our message for outgoing
                final Bundle results = RemoteInput.getResultsFromIntent(getIntent());
                if (results != null) {
                    final CharSequence message = results.getCharSequence("extra_voice_reply");
                    Nav nr = new Nav(uri);
                    if (message != null) {
                        nr.setMessage(message.toString());
                    }
                    uri = nr.toUri();
                }
            }
        }

        // Returns null when the intent has neither a data URI nor a navigation extra, so callers
        // treat the launch as a regular one.
        return uri != null ? new Nav(uri) : null;
    }

    private void showInfoDialog() {
        // The dialog is shown only while the loader is visible. Otherwise nothing is shown and the
        // chain does not move on from here.
        if (stopped || isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setNeutralButton(android.R.string.ok, this::onRetryDatabaseCheckClicked);
        builder.setMessage(LocalizedStrings.getUpgradeAppMessage());

        AlertDialog dialog = builder.create();
        // Both OK and dismissal lead to completeIfDatabaseValid, which either continues the chain
        // or finishes the loader.
        dialog.setOnDismissListener(this::onDatabaseDialogDismissed);

        dialog.show();
    }

    private void completeIfDatabaseValid() {
        // A valid saved database continues as if a download had just completed. Otherwise the
        // loader finishes.
        if (DatabaseManager.isValidDatabase(DatabaseManager.getSavedDatabaseFile())) {
            onComplete();
        } else {
            finish();
        }
    }

    private static void showPasswordlessToast() {
        MessageFactory.createToast()
                .setTextRes(R.string.login_passwordless_login_success_toast_msg)
                .setDuration(MessageBuilder.Duration.LONG)
                .show();
    }

    private void handleDeepLinkResult(final WeakReference<Loader> activityRef,
                                      final RoutingContext context) {
        // Called with the router's outcome. Every outcome except Cancelled ends by moving on to
        // the event picker.
        RoutingState state = context.getState();
        if (state != RoutingState.Succeeded.INSTANCE) {
            if (state instanceof RoutingState.Failed) {
                Throwable error = ((RoutingState.Failed) context.getState()).getError();
                FragmentActivity activity = activityRef.get();

                if (activity != null) {
                    // An interruption cause shows a "coming soon" message; any other failure shows
                    // the permanent failure message.
                    boolean interrupted = error != null && error.getCause() instanceof ControlFlow.Interruption;
                    int stringRes = interrupted ?
                            R.string.multievent_deeplink_coming_soon : R.string.permanent_failure_message;

                    String message = activity.getText(stringRes).toString();

                    MessageFactory.createToast()
                            .setText(message)
                            .setDuration(MessageBuilder.Duration.LONG)
                            .show();
                }
            }

            // Cancelled routing finishes the loader, if it still exists, without going on to the
            // event picker.
            if (state == RoutingState.Cancelled.INSTANCE) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }


            // Failed routing clears the deep link from the intent so the next pass does not try to
            // route it again.
            Intent intent = getIntent();
            if (intent != null) {
                intent.removeExtra("navigation");
                intent.setData(null);
            }

        } else {
            // check if this was a passwordless deeplink
            // if it was, we'll route to the initial screen
            if (context.getData().containsKey("passwordlessResult")) {
                // A successful passwordless login replaces the deep link with /first-screen, so
                // launchMainActivity later routes to the initial screen.
                Boolean result = (Boolean) context.getData().get("passwordlessResult");

                if (result != null && result) {
                    Util.runOnMainThread(Loader::showPasswordlessToast);
                    Intent intent = getIntent();

                    if (intent != null) {
                        intent.removeExtra("navigation");
                        intent.setData(Uri.parse("/first-screen"));
                    }
                }
            }
        }

        // finally we should route to the normal flow
        setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
    }

    private void resolveDeepLink(final WeakReference<Loader> activityRef,
                                 final Uri data) {
        HashMap<String, Object> params = new HashMap<>();
        // The weak reference is given to the router as the current activity, so routing work does
        // not hold the loader.
        params.put("currentActivity", activityRef);

        RouterComponent router = ProductBase.getInstance().getComponent(RouterComponent.class);
        router.routeUrl(
                data.toString(),
                params,
                context -> {
                    handleDeepLinkResult(activityRef, context);
                    return null;
                });
    }

    private void onAppUpdateResponse(final boolean error, final String json, final boolean cached) {
        // These defaults stay when the response lacks a title or description. Any JSON error
        // leaves upgrade false.
        boolean upgrade = false;
        String title = "App Update Available";
        String description = "There is a new update available. Please click upgrade to be directed to the Play store.";

        try {
            JSONObject object = new JSONObject(json);
            int versionCode = object.getInt("version");
            title = object.getString("title");
            description = object.getString("description");

            // Upgrade is offered only when the remote version is strictly higher. For example,
            // remote 120 against installed 118 gives true, and 118 against 118 gives false.
            upgrade = versionCode > Util.getVersionCode();
        } catch (JSONException e) {
            Logger.debug("Loader", "checkAppUpdate: " + e.getMessage());
        }

        if (upgrade) {
            // With the flag on, the update is only announced in a toast and startup continues
            // right away.
            if (FeatureFlags.isEnabled()) {
                final String finalTitle = title;
                final String finalDescription = description;
                Util.runOnMainThread(() -> showUpdateToast(finalTitle, finalDescription));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(title);
                builder.setMessage(description);
                builder.setPositiveButton(R.string.upgrade, this::onUpgradeClicked);
                // Upgrade leaves the app through the store, and Later resumes at the database
                // check.
                builder.setNegativeButton(R.string.upgrade_later, this::onSkipDatabaseCheckClicked);

                Util.runOnMainThread(() -> showDialogBuilder(builder));
                // Returns so the chain waits for a dialog button before moving on.
                return;
            }
        }

        setStep(LoadStep.CHECK_DATABASE_AVAILABLE);
    }

    private static void showUpdateToast(final String title, final String description) {
        MessageFactory.createToast()
                .setText(title + " \u2013 " + description)
                .setDuration(MessageBuilder.Duration.SHORT)
                .show();
    }

    private void finishOnDismiss(DialogInterface dialog) {
        finish();
    }

    private void showNetworkError(String errorMessage) {
        // Errors reported while the loader is stopped or finishing are dropped.
        if (stopped || isFinishing()) {
            return;
        }

        // Show the 'please connect' dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);

        alertDialog = builder.create();
        // In multi-database mode the buttons offer a forced retry or a restart without a selected
        // database. Otherwise they offer quit or a plain download retry.
        if (AppConfig.isMultiDbPicker()) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.internet_connection_required_schedule_try_again),
                    this::onForcedRetryClicked);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                    this::onRestartClicked);
            alertDialog.setOnCancelListener(this::onRetryCancelled);
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.internet_connection_required_schedule_quit),
                    this::onExitClicked);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.internet_connection_required_schedule_try_again),
                    this::onRetryDownloadClicked);
            alertDialog.setOnCancelListener(this::finishOnDismiss);
        }

        // isFinishing is checked again because building the dialog happens after the earlier
        // check.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void showGooglePlayUpgrade(int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        String message = String.format(
                getString(R.string.google_play_services_upgrade_needed),
                getString(R.string.app_name));
        // The dialog cannot be cancelled. Continue without skips to the password step, and Upgrade
        // hands off to the Play services resolution dialog.
        AlertDialog dialog = builder.setMessage(message).
                setNegativeButton(R.string.google_play_services_continue_without,
                        this::onSkipPlayServicesClicked).setPositiveButton(R.string.google_play_services_upgrade,
                (dialogInterface, which) -> resolvePlayServicesError(errorCode, dialogInterface, which)).setCancelable(false).
                create();
        dialog.show();
    }

    private void resolvePlayServicesError(final int errorCode, final DialogInterface dialogInterface, final int which) {
        // The button's dialog and which arguments are not used; only the saved error code matters.
        showPlayServicesError(errorCode);
    }

    private void showPlayServicesError(final int resultCode) {
        final Dialog dialog = GoogleApiAvailability.getInstance()
                .getErrorDialog(this, resultCode, 0);
        // When the resolution dialog closes for any reason, the loader finishes.
        dialog.setOnDismissListener(this::finishOnCancel);
        dialog.show();
    }

    /**
     * Starts a progress dialog when needed, then updates it.
     * @param percentComplete a value between 0-100 representing progress made on the current download.
     */
    private void updateDownloadProgress(final int percentComplete) {
        // Progress arriving while stopped or finishing is ignored, so no dialog is created for a
        // hidden activity.
        if (stopped || isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.downloading_new_database);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        progressDialog.setProgress(percentComplete);
        // At 100 percent or more the dialog is dismissed. For example, 40 only moves the bar,
        // while 100 closes it.
        if (percentComplete >= 100) {
            progressDialog.dismiss();
        }
    }

}
