/*
 * Plays one audio source in a service, shows its state in a media notification and exposes
 * playback control to bound clients. A load action fills the media fields from the intent extras,
 * builds the notification, creates and prepares a player, asks for audio focus, takes wake and
 * Wi-Fi locks, and then broadcasts that the service has started, which the service manager uses to
 * track it. Later actions from the notification buttons, binder calls and player and focus
 * callbacks all act on the shared player, ready flag, notification and locks. Stopping is asked
 * for by a local stop broadcast that the manager turns into stopService, and onDestroy then
 * releases the player, focus, locks and notification.
 */
package com.pritelor.player.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer.ExoPlayer;
import com.pritelor.analytics.AnalyticsTracker;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.pritelor.player.DefaultPlaybackFactory;
import com.pritelor.player.Playback;
import com.pritelor.player.PlaybackFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;

/**
 * GenericAudioService is a simple audio service implementation.
 * You can interact with such a service by sending it actions and listening for changes.
 */
public class GenericAudioService extends Service
    implements AudioManager.OnAudioFocusChangeListener,
    Playback.PlaybackListener, AudioServiceBinding {

    private static final String TAG =
        GenericAudioService.class.getSimpleName();

    /**
     * Created in onCreate and returned for every bind, so one binder, and thus one playback
     * listener, is shared by all clients.
     */
    private AudioBinder binder;

    protected Uri mediaUri;

    private AnalyticsTracker logger;

    protected String title, subtitle, thumbnailUrl;

    protected Playback player;

    protected MediaNotification notification;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * False from each releaseResources until the player first reports STATE_READY; onStateChanged
     * uses it to handle that first ready state apart from later changes.
     */
    protected boolean ready;
    /**
     * Only network streams take the Wi-Fi lock in acquireLocks.
     */
    protected boolean isNetworkStream;

    protected Nav contentNav;

    /**
     * The thumbnail may load after the player is ready, so the notification is shown again on the
     * main thread to pick up the new icon; before that, the first show will already include it.
     */
    private void onThumbnailLoaded(String src, Bitmap bitmap, boolean fromNetwork) {
        if (notification != null && bitmap != null) {
            notification.setLargeIcon(bitmap);
            if (ready) {
                Util.runOnMainThread(() -> updateNotificationState());
            }
        }
    }

    /**
     * Title and a non-null Uri are required, but the notification is built even for a bad intent
     * so that onError can call showError on it before the stop request.
     */
    private void handleLoadIntent(Intent intent) {
        // the parameters are passed as extras of the intent
        mediaUri = intent.getData();
        title = intent.getStringExtra("AudioService.extra.TITLE");
        subtitle = intent.getStringExtra("AudioService.extra.SUBTITLE");
        thumbnailUrl = intent.getStringExtra("AudioService.extra.THUMBNAIL_URL");
        contentNav = (Nav) intent.getSerializableExtra("AudioService.extra.CONTENT_NAV");

        // Scheme test decides whether acquireLocks also holds the Wi-Fi lock.
        isNetworkStream = mediaUri != null && (
            "http".equals(mediaUri.getScheme()) ||
            "https".equalsIgnoreCase(mediaUri.getScheme()));
        boolean isInvalid = mediaUri == null ||
            TextUtils.isEmpty(title);

        buildNotification();

        if (isInvalid) {
            // The invalid path never sends the started broadcast, so the manager does not learn of
            // this service and the stop broadcast sent by onError reaches the manager with no
            // matching class recorded.
            onError(new Exception("Invalid Intent supplied to service. Uri and Title must not be null or empty"));
        } else {
            loadThumbnail();
            startPlayback();

            // send out a broadcast message
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "AudioServiceManager.action.ON_SERVICE_STARTED")
                .putExtra("AudioServiceManager.extra.SERVICE_CLASS", getClass().getName()));

            logEvent("Load Media", false);

        }
    }

    /**
     * Each load starts from a clean state: releaseResources drops any earlier player, focus, locks
     * and notification and resets ready.
     */
    private void startPlayback() {
        releaseResources();

        // create a player
        player = createPlayer()
            .createPlayback(this, mediaUri, 0);
        // Listener is set before prepare so no state change from preparing is missed.
        player.setListener(this);
        player.prepare();

        // acquire audio focus
        AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // Play starts at once only if focus is granted; if it is denied the media is still
        // prepared but stays paused until a play action arrives.
        int result = audioManager.requestAudioFocus(this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);

        // start playing the audio source
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // set the playing flag to true
            player.setPlayWhenReady(true);
        } else {
            // set the playing flag to false
            player.setPlayWhenReady(false);
        }

        notification.show(player.isPlaying());
        acquireLocks();
    }

    /**
     * Safe to call at any time: it does nothing until the player is ready and the player and
     * notification exist.
     */
    private void updateNotificationState() {
        if (ready &&
            player != null &&
            notification != null) {
            // show the current play state
            notification.show(player.isPlaying());
        }
    }

    public void buildNotification() {
        Class<? extends GenericAudioService> serviceClass = getClass();
        // Every pending intent uses request code 1 but a different action, and intents with
        // different actions do not match, so each button gets its own pending intent;
        // FLAG_UPDATE_CURRENT refreshes an existing one in place.
        PendingIntent playAction = PendingIntent.getService(
            this, 1, new Intent(this, serviceClass)
                .setAction("AudioService.action.PLAY_WHEN_READY"),
            PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pauseAction = PendingIntent.getService(
            this, 1, new Intent(this, serviceClass)
                .setAction("AudioService.action.PAUSE_WHEN_READY"),
            PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent seekBackwardAction = PendingIntent.getService(
            this, 1, new Intent(this, serviceClass)
                .setAction("AudioService.action.SEEK_BACKWARD"),
            PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent seekForwardAction = PendingIntent.getService(
            this, 1, new Intent(this, serviceClass)
                .setAction("AudioService.action.SEEK_FORWARD"),
            PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the notification body opens content only when the load intent carried a
        // navigation target; otherwise no content intent is set.
        PendingIntent viewAction = contentNav == null ? null :
            contentNav.createPendingIntent(1);
        // Used as the delete intent, so swiping the notification away sends CANCEL_AUDIO, which
        // asks for the service to be stopped.
        PendingIntent cancelAction = PendingIntent.getService(
            this, 1, new Intent(this, serviceClass)
                .setAction("AudioService.action.CANCEL_AUDIO"),
            PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent dummyAction = PendingIntent.getService(
            this, 1, new Intent(this, serviceClass)
                .setAction("dummy_action"),
            PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification takes the current title and subtitle, so it must be rebuilt after those
        // fields change, as handleLoadIntent does.
        notification = new MediaNotification.Builder(this, playAction, pauseAction)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setSubText(getString(R.string.app_name))
            .addAction(-1, dummyAction, true, false)
            .addSeekBackward(seekBackwardAction, true, true)
            .addSeekForward(seekForwardAction, false, true)
            .addAction(-1, dummyAction, false, false)
            .setContentIntent(viewAction)
            .setDeleteIntent(cancelAction)
            .build();
    }


    /**
     * Helper method for handling actions supplied within an intent
     *
     * @param intent - the intent to process and handle
     */
    public void handleAction(@Nullable Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();

        // Unknown actions fall through every case and are ignored.
        switch (action) {
            case "AudioService.action.LOAD_AUDIO": {
                handleLoadIntent(intent);
                break;
            }
            case "AudioService.action.PLAY_WHEN_READY":
            case "AudioService.action.PAUSE_WHEN_READY":
                // Play and pause actions are ignored before any media has loaded.
                if (player != null) {
                    boolean playWhenReady = "AudioService.action.PLAY_WHEN_READY"
                        .equals(action);
                    player.setPlayWhenReady(playWhenReady);
                    logEvent(playWhenReady ? "Play Media" : "Pause Media", true);
                }
                break;
            case "AudioService.action.SEEK_BACKWARD":
            case "AudioService.action.SEEK_FORWARD":
                if (player != null) {
                    long duration = player.getDuration();
                    // A duration of -1 is treated as unknown, and no seek is done then.
                    if (duration != -1L) {
                        long increment = "AudioService.action.SEEK_BACKWARD"
                            .equals(action) ? -10000 : 10000;
                        // Steps are ten seconds and clamped to the range 0 to duration minus 50
                        // ms; for example at 95000 of 100000 ms a forward seek gives 105000,
                        // clamped to 99950, and at 5000 ms a backward seek gives -5000, clamped to
                        // 0.
                        long newPosition = player.getCurrentPosition() +
                            increment;
                        newPosition = Math.max(newPosition, 0);
                        newPosition = Math.min(newPosition, duration - 50);
                        player.seekTo(newPosition);
                    }
                }
                break;
            case "AudioService.action.CANCEL_AUDIO":
                // Stopping goes through the manager's broadcast rather than stopSelf, so the
                // manager clears its record and tells its listeners.
                requestStop();
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        // The error goes either to the bound client or to the notification, not to both, and in
        // either case a stop is requested.
        if (Util.isDualPaneForced())
            binder.notifyError(e);
        else
            notification.showError();
        requestStop();
    }

    /**
     * Does nothing when no analytics tracker was set in onCreate.
     */
    public void logEvent(String label, boolean includeProgress) {
        if (logger == null)
            return;
        String eventMessage = "Title: " + title;
        if (includeProgress && player != null) {
            long duration = player.getDuration();
            // Float division gives a whole percent; for example 30000 of 120000 ms gives 25, and
            // an unknown duration of -1 gives 0.
            int percentage = duration != -1L ?
                (int) (((float) player.getCurrentPosition() / duration) * 100) : 0;
            eventMessage += " Pos: " + percentage;
        }
        logger.track(new AnalyticsEvent("Audio", label, eventMessage));
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Until the first ready state, locks and the notification are left to startPlayback and
        // togglePlayback; after that every state change follows the play-when-ready flag.
        if (ready) {
            if (playWhenReady) {
                acquireLocks();
            } else {
                releaseLocks();
            }
            notification.show(player.isPlaying());
        }

        switch (playbackState) {
            case ExoPlayer.STATE_READY: {
                // Only the first STATE_READY after a load runs togglePlayback, which sets locks
                // and the notification from the actual play state and logs it; later ready states
                // fall through.
                if (!ready) {
                    ready = true;
                    togglePlayback();
                }
                break;
            }
            case ExoPlayer.STATE_ENDED: {
                // At the end the media is rewound and paused, so a later play starts from the
                // beginning.
                player.seekTo(0);
                player.setPlayWhenReady(false);
                logEvent("Media Complete", false);
                break;
            }
        }

        // Every state change, ready or not, is passed on to the bound client's listener.
        binder.notifyState(playbackState, playWhenReady);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The intent is not used, so every bind gets the same binder; subclasses can override
        // getBinder.
        return getBinder(intent);
    }

    /**
     * Retrieves the audio binder
     */
    public AudioServiceBinder getBinder(Intent intent) {
        return binder;
    }

    public void loadThumbnail() {
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // Loads a 72 dp square bitmap, as used for the notification's large icon.
            int iconSize = Util.toDimensionPx(72);
            ImageUtils.ImageLoader.load(thumbnailUrl, (url, bitmap, loc) -> onThumbnailLoaded(url, bitmap, loc))
                .size(iconSize, iconSize)
                .start();
        }
    }

    public void requestStop() {
        // pass this intent onto clients
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(new Intent("AudioServiceManager.action.STOP_SERVICE"));

    }

    /**
     * Overridable factory used by startPlayback for each new player.
     */
    public PlaybackFactory createPlayer() {
        return new DefaultPlaybackFactory();
    }

    /**
     * Release all the service's resources
     */
    public void releaseResources() {
        // stop listening for audio focus
        AudioManager audioManager = (AudioManager) getSystemService(
            Service.AUDIO_SERVICE);
        // Focus is given up even when no player exists, so this is safe to call before playback
        // starts.
        audioManager.abandonAudioFocus(this);

        // release locks
        releaseLocks();

        // clear the player
        if (player != null) {
            player.release();
            player = null;
        }
        // Resets ready so the next STATE_READY transition is treated as the first again.
        if (notification != null)
            notification.cancel();
        ready = false;
    }

    /**
     * Depends on the locks created in onCreate; the isHeld tests keep each lock held at most once,
     * so one releaseLocks frees it.
     */
    public void acquireLocks() {
        if (!wakeLock.isHeld())
            wakeLock.acquire();
        // Wi-Fi is only kept awake for http or https media.
        if (isNetworkStream && !wifiLock.isHeld())
            wifiLock.acquire();
    }

    public void releaseLocks() {
        // Each lock is released only if held, so repeated calls are harmless.
        if (wakeLock.isHeld())
            wakeLock.release();
        if (wifiLock.isHeld())
            wifiLock.release();
    }

    /**
     * Called once the player is first ready; it takes or drops the locks and shows the
     * notification from the player's real play state.
     */
    public void togglePlayback() {
        // update the state of the notification
        String message;
        if (player.isPlaying()) {
            acquireLocks();
            message = "Play Media";
        } else {
            releaseLocks();
            message = "Pause Media";
        }

        // update the notification player
        notification.show(player.isPlaying());
        logEvent(message, true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Unlisted focus codes keep this default message, which logs just the code.
        String message = focusChange + ": ";
        switch (focusChange) {
            // Gain only brings the volume back to full; if an earlier loss paused the player, it
            // stays paused until a play action or binder call.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                message = "AUDIOFOCUS_GAIN : unducking audio...";
                player.setVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                message = "AUDIOFOCUS_LOSS : pausing audio...";
                player.setPlayWhenReady(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // lost audio focus for a short amount of time
                message = "AUDIOFOCUS_LOSS_TRANSIENT : pausing audio...";
                player.setPlayWhenReady(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // lower the volume, keep playing
                message = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : ducking audio...";
                // Ducking keeps playing at a tenth of full volume until focus is gained again.
                player.setVolume(0.1f);
                break;
        }

        Logger.logInfo(TAG, message);
    }


    /**
     * Handles the action of the given intent. If no notification has been built yet and the
     * intent carries an action other than a load, an empty notification is built and
     * cancelled right away instead.
     *
     * @param intent  - the intent to handle
     * @param flags   - unused
     * @param startId - unused
     * @return - {@link Service#START_NOT_STICKY}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a notification no media has been loaded, so a stray action such as a button
        // press after a restart cannot reach handleAction; a null intent skips this test and is
        // ignored by handleAction.
        if (notification == null && intent != null && !"AudioService.action.LOAD_AUDIO".equalsIgnoreCase(intent.getAction())) {
            PendingIntent pIntent = PendingIntent.getService(
                this, 1, new Intent(this, GenericAudioService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
            MediaNotification emptyNotification =
                new MediaNotification.Builder(this, pIntent, pIntent)
                    .build();
            emptyNotification.cancel();
        } else {
            // handle the given action
            handleAction(intent);
        }
        // Not sticky, so if the process is killed the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // get a wake lock
        PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while audio plays with the screen off.
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ".WakeLock");
        wifiLock = ((WifiManager) getApplicationContext()
            .getSystemService(WIFI_SERVICE))
            .createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + ".WifiLock");

        // Binder and tracker must exist before any start command or bind, since handleAction and
        // onBind use them.
        binder = new AudioBinder();
        logger = ProductBase.getInstance().getAnalytics();
    }

    /**
     * Close the player resources
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged before releaseResources so the event can still include the player's position.
        logEvent("Close Media", true);
        releaseResources();
    }


    /**
     * Binding to this audio service
     * through this binder allows for
     * stopping and seeking actions to be taken
     * as well as listening for playback changes
     * and errors encountered
     *
     * @see #requestStop()
     * @see #notifyError(Exception)
     * @see #notifyState(int, boolean)
     */
    public class AudioBinder extends Binder implements AudioServiceBinder {

        /**
         * Only one listener is kept; setting a new one replaces the old, and null turns off
         * notifications.
         */
        private PlaybackListener listener;

        public AudioBinder() {
            super();
            listener = null;
        }

        /**
         * Called by the service for each player state change; without a listener the event is
         * dropped.
         */
        public void notifyState(int state, boolean isPlaying) {
            if (listener != null)
                listener.onPlaybackStateChanged(state, isPlaying);
        }

        @Override
        public void setListener(PlaybackListener listener) {
            this.listener = listener;
        }

        public void notifyError(Exception e) {
            if (listener != null)
                listener.onPlaybackError(e);
        }

        @Override
        public void setPlaying(boolean playing) {
            // Ignored when no media has been loaded; otherwise it sets the player's flag and logs
            // the same event as the notification buttons.
            if (player != null) {
                player.setPlayWhenReady(playing);
                logEvent(playing ? "Play Media" : "Pause Media", true);
            }
        }

        @Override
        public void seekTo(long position) {
            if (player != null)
                player.seekTo(position);
        }

        @Override
        public boolean isPlaying() {
            // The getters read the service's current player each call and return fixed values when
            // there is none: false, 0 buffer, 0 position, -1 duration and STATE_IDLE.
            return player != null &&
                player.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return player != null ?
                player.getBufferedPercentage() :
                0;
        }

        @Override
        public long getCurrentPosition() {
            return player != null ?
                player.getCurrentPosition() :
                0;
        }

        @Override
        public long getDuration() {
            return player != null ?
                player.getDuration() :
                -1L;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public int getPlayerState() {
            return player == null ?
                ExoPlayer.STATE_IDLE :
                player.getState();
        }

        @Override
        public void requestStop() {
           // Goes through the service's stop broadcast, the same path as the notification's cancel
           // button.
           GenericAudioService.this.requestStop();
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return subtitle;
        }
    }
}
