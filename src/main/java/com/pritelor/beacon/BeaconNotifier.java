/*
 * Collects triggered beacon actions in a shared pending list and sends them after a configured
 * delay on a single scheduled thread. enqueue adds a PendingNotification and schedules a flush
 * task, and the first flush to run drains everything pending, so several triggers within the delay
 * are handled together. A single item goes through sendNotification, which either dispatches its
 * deeplink action or expands its message and fills in a live user count or a social-match message
 * before sendAlert posts an /alert navigation. Two or more items first dispatch their own actions,
 * then collapse into one fallback notification that carries the active beacon count.
 */
package com.pritelor.beacon;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.collection.JoinedAttendees;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.NotificationHelper;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Dispatches notifications when a beacon action is triggered
 */
public class BeaconNotifier {

    private BeaconTriggerManager beaconManager;

    private ActionDispatcher messageSender;

    private final ScheduledExecutorService executor;

    /**
     * A Vector because enqueue runs on the caller's thread while flush tasks run on the executor
     * thread; this list is the state they share.
     */
    private Collection<PendingNotification> pending = new Vector<>();

    public BeaconNotifier(BeaconTriggerManager beaconManager) {
        // A single-thread executor, so flush tasks run one at a time in the order their delays
        // end.
        this(beaconManager, Executors.newSingleThreadScheduledExecutor(), new ActionDispatcher());
    }

    BeaconNotifier(BeaconTriggerManager beaconManager, ScheduledExecutorService executorService, ActionDispatcher messageSender) {
        executor = executorService;
        this.beaconManager = beaconManager;
        this.messageSender = messageSender;
        // Created in the constructor so the channel exists before sendAlert names it.
        createNotificationChannel();
    }

    private String getMessageText(DataObject formatter) {
        return SessionLiveApi.serialKey(formatter);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O on; older versions skip this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final Context context = Controller.getAppContext();
            NotificationHelper.createChannel(
                    context,
                    "com.pritelor.notifications.beacons",
                    context.getString(R.string.beacon_notification_channel_name),
                    context.getString(R.string.beacon_notification_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
        }
    }

    /**
     * A positive size replaces the placeholder, e.g. "Join {:session_live_user_count:} others"
     * with size 12 becomes "Join 12 others". Zero, which is also passed on a failed fetch, drops
     * the text and expands the localized fallback message instead; the formatter is non-null here
     * because sendWithLiveCount checks it first.
     */
    private void fillMessage(int size, PendingNotification noty) {
        String backupMessage = "";
        if (size > 0) {
            backupMessage = noty.text.replace("{:session_live_user_count:}", Integer.toString(size));
        } else {
            backupMessage = LocalizedStrings.getBeaconLiveUserCountFallbackMessage();
            backupMessage = noty.formatter.expandTemplate(Controller.getAppContext(), backupMessage, null, false);
        }

        noty.text = backupMessage;
    }

    private void sendNotification(final PendingNotification pendingNotification) {
        //if the text is empty then we should just treat this like a normal action
        final BeaconAction beacon = pendingNotification.beacon;
        // An empty message means no alert is shown: only the deeplink's action is dispatched, and
        // only for one of the three paths handleAction accepts.
        if (TextUtils.isEmpty(pendingNotification.text)) {
            Nav uri = beacon.getDeeplinkUri();
            handleAction(uri);
        } else {
            /** replace substitutions **/
            final DataObject beaconFormatter = pendingNotification.formatter;
            // Expansion happens before the branch below, so both sending paths see the substituted
            // text.
            if (beaconFormatter != null) {
                pendingNotification.text = beaconFormatter.expandTemplate(Controller.getAppContext(), pendingNotification.text, null, false);
            }

            // A valid deeplink with a resolved model takes the sync and social path; otherwise
            // only the live-count placeholder is handled.
            if (beacon.hasValidDeeplink() && beaconFormatter != null) {
                sendWhenReady(pendingNotification);
            } else {
                sendWithLiveCount(pendingNotification);
            }
        }
    }

    private void handleAction(Nav uri) {
        if (uri != null) {
            final String path = uri.getPath();
            // Only these three paths are dispatched directly; any other path is ignored here and
            // reaches the user only through an alert.
            switch (path) {
                case "/tag_urban_airship":
                case "/favorite":
                case "/radar_join":
                    postAction(uri);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the same path filter as handleAction to every queued item, so in a group flush each
     * item's own action still runs even though only one alert is shown.
     */
    private void handleActions(List<PendingNotification> pending) {
        for(PendingNotification noty : pending) {

            Nav uri = noty.action;
            if (uri != null) {
                final String path = uri.getPath();
                switch (path) {
                    case "/tag_urban_airship":
                    case "/favorite":
                    case "/radar_join":
                        postAction(uri);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs on the default pool because it queries the database once per friend. matchingSize
     * starts as the number of joined attendees found in the friends store, and each of them whose
     * favorite-events query returns a row goes into the match list. When none do, select ids that
     * are also among the joined serials are added, e.g. 3 friends, no matches and 2 such ids give
     * 5.
     */
    private void countSocialMatches(final JSONArray array, final PendingNotification pendingNotification) {
        ThreadPools.getDefault().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                JoinedAttendees joinedAttendees = new JoinedAttendees(array);
                final List<String> attendeeIds = joinedAttendees.joinedSerials();
                final List<EventAttendee> facebookFriends = FriendsDatabase.getInstance().getAttendeeIdsIn(attendeeIds);

                //get the available matches
                int matchingSize = facebookFriends.size();
                final List<EventAttendee> linkedInMatches = new ArrayList<>();

                for (int i = 0; i < facebookFriends.size(); i++) {
                    EventAttendee attendee = facebookFriends.get(i);
                    SqlQuery query = FriendsDatabase.getInstance().buildFavoriteEventsQuery(attendee);
                    Cursor open = DatabaseManager.getOpenDatabase().query(query);
                    // Only whether the query returns any row matters; the cursor is closed
                    // straight after.
                    int count = open.getCount();
                    if (count > 0) {
                        linkedInMatches.add(attendee);
                    }

                    open.close();
                }

                //if we don't have any linked in matches then use the rest of the result set
                if (linkedInMatches.isEmpty()) {
                    // Joins the attendees' toString values with commas, builds a select from them,
                    // and splits the result back on commas so each piece can be checked against
                    // the joined serials.
                    String selectJoined = AttendeeFavorites.buildSelect(TextUtils.join(",", facebookFriends));
                    String[] joinSplit = selectJoined.split(",");

                    for(String id : joinSplit) {
                        if (attendeeIds.contains(id)) {
                            matchingSize++;
                        }
                    }
                }

                buildSocialMessage(matchingSize, linkedInMatches, pendingNotification);
            }
        });
    }

    /**
     * Every enqueue schedules its own task, but the first one to run takes everything pending.
     * Copying first and then calling removeAll means an item added between the two steps stays in
     * the list for a later task.
     */
    private Runnable createFlushTask() {
        return new Runnable() {
            @Override
            public void run() {
                //process events
                List<PendingNotification> processing = new ArrayList<>(pending);
                pending.removeAll(processing);

                // Example: three triggers inside the delay give one group notification, one
                // trigger gives a normal notification, and a task that finds the list already
                // drained does nothing.
                if (processing.size() > 1) {
                    handleActions(processing);
                    sendGroupNotification(processing);
                } else if (processing.size() == 1) {
                    PendingNotification pendingNotification = processing.get(0);
                    sendNotification(pendingNotification);
                }
            }
        };
    }

    private void sendGroupNotification(final List<PendingNotification> pending) {
        //send a group notification
        PendingNotification pendingNotification = pending.get(0);
        pendingNotification.text = pendingNotification.beacon.getFallbackMessage();

        int size = 0;
        while(TextUtils.isEmpty(pendingNotification.text) && size < pending.size()) {
            pendingNotification = pending.get(size);
            size++;
        }

        // The chosen item's action becomes its fallback deeplink, so the alert opens that instead
        // of the single action.
        Nav nav = new Nav(URI.create(pendingNotification.beacon.getFallbackDeeplinkUrl()));

        pendingNotification.action = nav;
        if (Util.isNotBlank(pendingNotification.text)) {
            String beaconmessage = pendingNotification.text;
            // Example: with 4 active beacons, "You are near {:beacon_active_count:} stands"
            // becomes "You are near 4 stands".
            beaconmessage = beaconmessage.replace("{:beacon_active_count:}", String.valueOf(beaconManager.getActiveBeaconCount()));
            pendingNotification.text = beaconmessage;
        }

        // The group item then goes down the single-item path, including template expansion and the
        // choice of sending route.
        sendNotification(pendingNotification);
    }

    private void sendWithLiveCount(final PendingNotification pendingNotification) {
        // The live count is fetched only when the text holds the placeholder and a model was
        // resolved; both callbacks fill the text and send, and a failure uses the zero-count
        // fallback.
        if (pendingNotification.text != null && pendingNotification.text.contains("{:session_live_user_count:}") && pendingNotification.formatter != null) {
            SessionLiveApi.getInstance().fetchSessionInfo(pendingNotification.formatter, new SessionLiveApi.SessionInfoCallback() {

                @Override
                public void onFailure() {
                    BeaconNotifier.this.fillMessage(0, pendingNotification);
                    BeaconNotifier.this.sendAlert(pendingNotification);
                }

                @Override
                public void onSuccess(int totalCount, int joinedCount, int interestedCount) {
                    BeaconNotifier.this.fillMessage(totalCount, pendingNotification);
                    BeaconNotifier.this.sendAlert(pendingNotification);
                }
            });
        } else {
            this.sendAlert(pendingNotification);
        }
    }

    /**
     * Chain: join the radar; if logged in, sync favorites, fetch radar details, optionally
     * deregister the tracking handler, then count social matches, which ends in sendAlert. When
     * logged out, or when the details fetch fails, the alert goes out with the text as it stands.
     */
    private void sendWhenReady(final PendingNotification pendingNotification) {
        //try to track via session live
        SessionLiveApi.getInstance().joinRadar(pendingNotification.formatter);

        //if we are logged in then sync
        if (AttendeeApi.getInstance().isLoggedIn()) {
            FavoriteSyncApi.getInstance().syncWhenAllowed(new FinishCallback() {
                /**
                 * Called when the operation is finished
                 */
                @Override
                public void onFinish(Boolean success) {
                    // The sync's success flag is not checked; radar details are fetched either
                    // way.
                    SessionLiveApi.getInstance().fetchRadarDetails(getMessageText(pendingNotification.formatter), new SessionLiveApi.RadarDetailsCallback() {

                        @Override
                        public void onFailure() {
                            BeaconNotifier.this.sendAlert(pendingNotification);
                        }

                        @Override
                        public void onSuccess(final JSONArray array) {
                            if (LinkedIn.isLoggedIn()) {
                                // With the social login active, counting waits until deregister
                                // reports back; its result values are not checked.
                                ProductBase.getInstance().createTrackingHandler().deregister(new SyncResultCallback() {
                                    /**
                                     * Called when the operation is finished
                                     */
                                    @Override
                                    public void onResult(Boolean finished, String error) {
                                        BeaconNotifier.this.countSocialMatches(array, pendingNotification);
                                    }
                                });
                            } else {
                                BeaconNotifier.this.countSocialMatches(array, pendingNotification);
                            }
                        }
                    });
                }
            });
        } else {
            this.sendAlert(pendingNotification);
        }
    }

    private void postAction(final Nav nav) {
        messageSender.dispatch(nav, false);
    }

    /**
     * Packs all the alert needs into an /alert Nav: the item's own action travels as a string, or
     * null, for the alert to open later. regionId is the trigger id passed to enqueue.
     */
    private void sendAlert(final PendingNotification pendingNotification) {
        Nav nav = new Nav("/alert");
        Nav pendingAction = pendingNotification.action;

        nav.setBeaconActionId(pendingNotification.beaconId);
        nav.setAlertNav(pendingAction == null ? null : pendingAction.toString());
        nav.setAlertMessage(pendingNotification.text);
        nav.setAlertTitle(LocalizedStrings.getBeaconNotificationTitle());
        nav.setAlertBackground(pendingNotification.beacon.isBackgroundModeEnabled());
        nav.setAlertChannelId("com.pritelor.notifications.beacons");
        nav.setBeaconMajor(pendingNotification.regionId);

        postAction(nav);
    }

    /**
     * With no matches and a count of 0 the text is left unchanged. With no matches and, e.g., a
     * count of 5, the "in area" plural uses 5 and the model's name; with matches, the "shared"
     * plural uses matchingSize rather than the match list's size, together with the matched names.
     * The alert is sent in every case.
     */
    protected void buildSocialMessage(int matchingSize, List<EventAttendee> linkedInMatches, final PendingNotification pendingNotification) {
        // escape no matches
        final String formatterName = pendingNotification.formatter.getName();
        if (linkedInMatches.isEmpty()) {
            if (matchingSize > 0) {
                String socialMessage = Controller.getAppContext().getResources().getQuantityString(R.plurals.beacon_message_social_in_area, matchingSize, matchingSize, formatterName);
                pendingNotification.text = socialMessage;
            }
        } else {
            //build a friendier message
            String joinNames = Util.joinNames(linkedInMatches);
            String socialMessage = Controller.getAppContext().getResources().getQuantityString(R.plurals.beacon_message_social_shared, matchingSize, matchingSize, joinNames);
            pendingNotification.text = socialMessage;
        }

        sendAlert(pendingNotification);
    }

    /**
     * Queues a notification for a triggered action; pending notifications are sent after a delay.
     */
    public void enqueue(BeaconAction beaconAction, String regionId) {
        PendingNotification pendingNotification = new PendingNotification(beaconAction, regionId);
        pending.add(pendingNotification);
        // Each call schedules its own flush; createFlushTask explains why later tasks may find the
        // list empty.
        executor.schedule(createFlushTask(), AppConfig.getMultiMessageDelaySeconds(), TimeUnit.SECONDS);
    }

    /**
     * the details about a pending notification
     */
    private class PendingNotification {

        final String beaconId;
        final String regionId;

        final BeaconAction beacon;
        final DataObject formatter;

        String text;
        /**
         * Starts as the action's deeplink; a group notification swaps it for the fallback
         * deeplink, and sendAlert reads it.
         */
        private Nav action;

        public PendingNotification(BeaconAction beaconAction, String regionId) {
            beaconId = beaconAction.getTrackingKey();
            this.beacon = beaconAction;
            this.regionId = regionId;
            // The text starts as the action's message and is rewritten in place by the later
            // steps.
            this.text = beaconAction.getMessage();
            action = this.beacon.getDeeplinkUri();
            // The model the deeplink resolves to, or null without a deeplink; the sync, live-count
            // and fallback paths depend on it being non-null.
            formatter = action != null ? action.resolveModel() : null;
        }
    }
}
