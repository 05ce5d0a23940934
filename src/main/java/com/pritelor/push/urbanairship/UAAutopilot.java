/*
 * Configures Urban Airship at startup and swaps in app-specific handlers for two of its actions.
 * createAirshipConfigOptions builds production FCM options from string resources and drops to
 * development options if the builder rejects them. onAirshipReady then sets up the notification
 * look and registers the two actions. InboxOpenAction routes a push's inbox action into the main
 * activity through the app's Nav paths. DeepLinkRouteAction opens a link and also starts a direct
 * message sync for the app's "/messages" route.
 */
package com.pritelor.push.urbanairship;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.actions.DeepLinkAction;
import com.urbanairship.actions.OpenRichPushInboxAction;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.actions.ActionResult;
import com.urbanairship.push.PushMessage;
import com.urbanairship.util.UriUtils;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.NotificationHelper;
import com.selbero.azimov.util.Util;

/**
 * Urban Airship auto pilot.
 *
 */
public class UAAutopilot extends Autopilot {

    /**
     * We overwrite this to specify our custom Urban Airship configurations.
     *
     * @param context Application context.
     * @return An instance of AirshipConfigOptions
     */
    @Override
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        AirshipConfigOptions options = null;

        try {
            // An IllegalArgumentException raised here sends control to the development options in
            // the catch block.
            options = new AirshipConfigOptions.Builder()
                    .setProductionAppKey(context.getString(R.string.AUTH_push_notification_app_key))
                    .setProductionAppSecret(context.getString(R.string.AUTH_push_notification_app_secret))
                    .setAllowedTransports(new String[]{"FCM"})
                    .setFcmSenderId(context.getString(R.string.AUTH_push_notification_sender_id))
                    .setInProduction(true)
                    .setAnalyticsEnabled(false)
                    .build();
        } catch (IllegalArgumentException e) {
            Log.w("Urban Airship Autopilot", "Config Error: " + e.getMessage());
            // Fall back to placeholder credentials.
            options = new AirshipConfigOptions.Builder()
                    .setDevelopmentAppKey("--------------------------------")
                    .setDevelopmentAppSecret("--------------------------------")
                    .setInProduction(false)
                    .setAnalyticsEnabled(false)
                    .build();
        }

        return options;
    }

    @Override
    public void onAirshipReady(UAirship airship) {
        com.urbanairship.push.notifications.DefaultNotificationFactory notificationFactory = new com.urbanairship.push.notifications.DefaultNotificationFactory(Controller.getContext());

        // Set the icon
        notificationFactory.setSmallIconId(R.drawable.notification_icon);

        // Set the large icon
        notificationFactory.setLargeIcon(R.drawable.app_icon);

        // Set the notification channel
        notificationFactory.setNotificationChannel(NotificationHelper.defaultChannelId);

        // Set the factory on Urban Airship
        airship.getPushManager().setNotificationFactory(notificationFactory);

        ActionRegistry actionRegistry = airship.getActionRegistry();

        // Only the default action of each registry entry is replaced; UAIntentReceiver treats
        // pushes carrying these action keys as handled.
        actionRegistry.getEntry("open_mc_action").setDefaultAction(new InboxOpenAction());
        actionRegistry.getEntry("deep_link_action").setDefaultAction(new DeepLinkRouteAction());
    }


    /**
     * Opens the inbox or a single rich push message through the app's own navigation.
     */
    private class InboxOpenAction extends OpenRichPushInboxAction {

        private void launchInbox(String messageId) {
            Context context = Controller.getContext();
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an
            // activity.
            Intent intent = new Intent(context, Loader.getMainActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Nav navigation;
            // A null or blank id opens the inbox list; any other id opens that message, passed as
            // the Nav serial that PushMessageFragment reads.
            if (Util.isNotBlank(messageId)) {
                // Open the message
                navigation = new Nav("/richpushmessage");
                navigation.setSerial(messageId);
            } else {
                // Open the Inbox
                navigation = new Nav("/richpush");
            }

            intent.putExtra("navigation", navigation.toUri());
            context.startActivity(intent);
        }

        private void openMessage(String messageId) {
            launchInbox(messageId);
        }

        @Override
        public ActionResult perform(com.urbanairship.actions.ActionArguments args) {
            // Missing push metadata leaves the id null, so the inbox list opens.
            PushMessage pushMessage = (PushMessage) args.getMetadata().getParcelable(
                    "com.urbanairship.PUSH_MESSAGE");
            String messageId = pushMessage != null ?
                    pushMessage.getRichPushMessageId() : null;

            UAAutopilot.InboxOpenAction self = this;
            String id = messageId;
            // The launch is posted to the main thread, and the action returns an empty result at
            // once.
            Util.runOnMainThread(() -> self.openMessage(id));

            return ActionResult.newEmptyResult();
        }
    }

    /**
     * Deep link action that opens the link and, for the "/messages" route,
     * also syncs the direct messages.
     */
    private class DeepLinkRouteAction extends DeepLinkAction {

        @Override
        public ActionResult perform(com.urbanairship.actions.ActionArguments args) {
            Context context = Controller.getContext();

            // When parsing gives null, nothing is started, but the value is still returned as the
            // result.
            Uri deepLinkUri = UriUtils.parse(args.getValue().getString());
            if (deepLinkUri != null) {
                // Process the deep link
                Intent intent = new Intent(Intent.ACTION_VIEW, deepLinkUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The view intent is started for every scheme; the check below only adds the
                // message sync.
                context.startActivity(intent);

                // Handle / route
                if (context.getString(R.string.app_url_scheme)
                        .equals(deepLinkUri.getScheme())) {
                    Nav nav = new Nav(deepLinkUri);
                    // The sync runs in addition to the link opened above, not instead of it.
                    if ("/messages".equals(nav.getPath())) {
                        // Sync the message inbox
                        AttendeeMessagingApi.getInstance().syncDirectMessages(context);
                    }
                }
            }

            return ActionResult.newResult(args.getValue());
        }
    }
}
