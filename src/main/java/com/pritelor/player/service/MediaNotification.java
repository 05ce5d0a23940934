package com.pritelor.player.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and shows the media player notification with a play/pause action and optional further actions.
 * <p>Features:
 * <li>Allows to add seek actions to a notification</li>
 * <li>Allows to add a cancel button to the notification (see {@link Builder#setDeleteIntent(PendingIntent)})</li>
 */
public class MediaNotification

{

    private final List<MediaAction> primaryActions;

    private final List<MediaAction> secondaryActions;

    private final MediaAction playAction;

    private final MediaAction pauseAction;

    private final NotificationManager notificationManager;

    private final Context context;

    private int seekActionCount = 0;

    private int smallIcon;

    private Bitmap largeIcon;

    private String contentTitle;

    private PendingIntent contentIntent;

    private String contentText;

    private String subText;

    private PendingIntent deleteIntent;

    /**
     * Private; instances are only made through Builder, which supplies the play and pause actions.
     */
    private MediaNotification(final Context context, MediaAction playAction, MediaAction pauseAction) {
        this.context = context;
        this.playAction = playAction;
        this.pauseAction = pauseAction;
        primaryActions = new ArrayList<>();
        secondaryActions = new ArrayList<>();
        // The manager may be null, so every use below checks it first.
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before notify, otherwise the notification
        // is not shown.
        ensureChannel();
    }

    private void configureStyle(NotificationCompat.Builder builder, boolean isPlaying) {
        final List<Integer> displayActions = new ArrayList<>();
        final int totalActions = primaryActions.size() + secondaryActions.size();
        // The loop runs one step past the total so the play/pause action always gets a slot, even
        // with no primary or secondary actions; with 1 primary and 2 secondary actions it visits
        // indexes 0 to 3.
        for (int index = 0; index <= totalActions; index++) {

            if (index < primaryActions.size()) {
                final MediaAction action = primaryActions.get(index);
                builder.addAction(action);
                if (action.isSeek()) {
                    displayActions.add(index);
                }
            } else {

                // Play/pause is added exactly once, right after the last primary action and before
                // the first secondary one.
                if (index == primaryActions.size()) {
                    builder.addAction(isPlaying ? pauseAction : playAction);
                    displayActions.add(index);
                }

                // Guards the extra final pass of the loop, where no secondary action is left to
                // add.
                if (index < totalActions) {
                    final MediaAction action = secondaryActions.get(index - primaryActions.size());
                    builder.addAction(action);
                    if (action.isSeek()) {
                        // The play/pause action was inserted at the primary count, so every
                        // secondary action sits one position later in the builder; with 1 primary,
                        // the secondary at list index 0 is action 2.
                        displayActions.add(index + 1); // because of pause/play icon
                    }
                }
            }
        }

        final int[] arr = new int[displayActions.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = displayActions.get(i);
        }

        final androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // The cancel button is shown only when a delete intent was given.
        if (deleteIntent != null) {
            style.setShowCancelButton(true).setCancelButtonIntent(deleteIntent);
        }
        // Compact view shows the seek actions plus play/pause; at most three seek actions are ever
        // marked, so with play/pause this list can hold up to four indexes.
        style.setShowActionsInCompactView(arr);
        builder.setStyle(style);
    }

    private void ensureChannel() {
        // Channels exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(context,
                    "com.pritelor.notifications.media",
                    context.getString(R.string.media_player_notification_channel_name),
                    context.getString(R.string.media_player_notification_channel_description),
                    4);
        }
    }

    /**
     * Cancels this notification.
     */
    public void cancel() {
        if (notificationManager != null) {
            // Uses the same id as show, so it removes the player notification but leaves the error
            // notification, which uses its own id.
            notificationManager.cancel(214754);
        }
    }

    /**
     * Sets the small icon to use in this notification.
     *
     * @param smallIcon the drawable's resource id
     */
    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Adds the given <code>icon</code> and <code>intent</code> as a notification action.
     * <p>If there are already four actions set, calling this method is ignored.
     *
     * @param icon     a resource id
     * @param intent   the intent to send when this action is triggered
     * @param primary  whether the action is placed before the play/pause action
     * @param isSeek   whether the action is a seek action; at most three of them are marked as such
     */
    public void addAction(int icon, PendingIntent intent, boolean primary, boolean isSeek) {

        // at most 4 actions are allowed
        if ((primaryActions.size() + secondaryActions.size()) >= 4) {
            // Extra actions beyond four are dropped silently, and the seek count is not touched
            // for them.
            return;
        }

        // Seek marking is capped at three; later seek requests are still added but as plain
        // actions outside the compact view.
        boolean isSeekAction = (seekActionCount < 3) && isSeek;
        seekActionCount = isSeekAction ? seekActionCount + 1 : seekActionCount;

        final MediaAction action = new MediaAction(icon, intent, isSeekAction);
        (primary ? primaryActions : secondaryActions).add(action);
    }

    /**
     * Sets the intent to use as a <code>content intent</code> of this notification.
     *
     * @param contentIntent a pending intent
     */
    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    /**
     * Sets the icon to use as a <code>large</code> icon.
     *
     * @param largeIcon a bitmap for the large icon
     */
    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * Sets the content title of this notification.
     *
     * @param contentTitle a string for the content title
     */
    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    /**
     * Shows this notification.
     *
     * @param isPlaying whether playback is running; selects the pause or the play action
     */
    public void show(boolean isPlaying) {

        // The channel id must match the one created in ensureChannel.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.pritelor.notifications.media")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setAutoCancel(false)
                .setOngoing(isPlaying);

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        // The delete intent is attached only while paused, so swiping away does not fire it during
        // playback.
        if (!isPlaying && deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        // Runs after the other settings because it adds the actions and picks play or pause from
        // the current state.
        configureStyle(builder, isPlaying); // needed for marking pause/play button
        if (notificationManager != null) {
            // Reposting with a fixed id replaces the earlier player notification instead of
            // stacking a new one.
            notificationManager.notify(214754, builder.build());
        }
    }

    /**
     * Shows a player error notification
     */
    public void showError() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.pritelor.notifications.media");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification_small_icon_error)
                .setContentTitle(LocalizedStrings.getMediaPlayerError())
                .setContentText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(false);

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (notificationManager != null) {
            // A separate id keeps the error notification apart from the player notification, so
            // cancel does not remove it.
            notificationManager.notify(214755, builder.build());
        }
    }

    /**
     * Sets the intent used for the cancel button of the notification and, while playback is paused,
     * when the notification is dismissed.
     *
     * @param deleteIntent a pending intent
     */
    public void setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    /**
     * Notification action that remembers whether it is a seek action shown in the compact view.
     */
    private static class MediaAction extends NotificationCompat.Action {
        private final boolean seek;

        private MediaAction(int icon, PendingIntent intent, boolean seek) {
            // Actions carry an empty title; only the icon identifies them.
            super(icon, "", intent);
            this.seek = seek;
        }

        private boolean isSeek() {
            return seek;
        }
    }

    /**
     * Actions go straight to the notification when added, while text, icons and intents are stored
     * here and applied only in build.
     */
    public static class Builder {

        private final MediaNotification notification;

        private final Context context;

        private Bitmap largeIcon;

        private int smallIcon;

        private String contentTitle;

        private String contentText;

        private String subText;

        private PendingIntent contentIntent;

        private PendingIntent deleteIntent;

        public Builder(Context context, int playIcon, PendingIntent playIntent, int pauseIcon, PendingIntent pauseIntent) {
            // Play and pause are always marked as seek so they stay in the compact view; they do
            // not count toward the three seek slots.
            notification = new MediaNotification(context, new MediaAction(playIcon, playIntent, true), new MediaAction(pauseIcon, pauseIntent, true));
            this.context = context;
        }

        public Builder(Context context, PendingIntent playIntent, PendingIntent pauseIntent) {
            this(context, R.drawable.ic_notification_action_play, playIntent, R.drawable.ic_notification_action_pause, pauseIntent);
        }

        public Builder addAction(int icon, PendingIntent intent, boolean primary, boolean isSeek) {
            notification.addAction(icon, intent, primary, isSeek);
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder addSeekBackward(PendingIntent intent, boolean primary, boolean isSeek) {
            notification.addAction(R.drawable.ic_notification_action_seek_backward, intent, primary, isSeek);
            return this;
        }

        public Builder setContentTitle(String title) {
            this.contentTitle = title;
            return this;
        }

        /**
         * Each call returns the same notification instance, filling unset fields with defaults.
         */
        public MediaNotification build() {

            // use default icons when required
            if (smallIcon == 0) {
                smallIcon = R.drawable.ic_notification_small_icon_audio;
            }
            notification.setSmallIcon(smallIcon);

            if (largeIcon == null) {
                // Decodes the app icon on each build when no large icon was given.
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            }
            notification.setLargeIcon(largeIcon);

            if (contentTitle == null) {
                contentTitle = context.getString(R.string.app_name);
            }

            notification.setContentTitle(contentTitle);
            notification.setContentText(contentText);
            notification.setSubText(subText);
            notification.setContentIntent(contentIntent);
            notification.setDeleteIntent(deleteIntent);

            return notification;
        }

        public Builder setDeleteIntent(PendingIntent deleteIntent) {
            this.deleteIntent = deleteIntent;
            return this;
        }

        public Builder addSeekForward(PendingIntent intent, boolean primary, boolean isSeek) {
            notification.addAction(R.drawable.ic_notification_action_seek_forward, intent, primary, isSeek);
            return this;
        }

        public Builder setContentText(String text) {
            this.contentText = text;
            return this;
        }

        public Builder setSubText(String text) {
            this.subText = text;
            return this;
        }
    }
}
