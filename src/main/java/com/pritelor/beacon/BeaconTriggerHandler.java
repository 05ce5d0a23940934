/*
 * Handles each beacon trigger: it posts the event to the UI bus, adds or removes geofence tags,
 * publishes a stream event, then looks up the device by the trigger id and goes through its linked
 * actions. For each action, footfall is handled before any trigger check. An action that matches
 * the event and passes the trigger manager's check is tracked in analytics, the event stream and
 * the game API, recorded with the manager, and queued with the notifier.
 */
package com.pritelor.beacon;

import android.location.Location;
import android.net.Uri;

import com.pritelor.analytics.Analytics;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.beacon.events.BeaconActionTriggeredEvent;
import com.pritelor.beacon.events.BeaconArrivalEvent;
import com.pritelor.beacon.events.BeaconDepartureEvent;
import com.pritelor.beacon.events.BeaconDwellEvent;
import com.pritelor.beacon.events.BeaconStreamEvent;
import com.pritelor.trigger.Trigger;
import com.pritelor.engine.stream.EventStream;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.FootFallRecord;
import com.selbero.azimov.filter.DetailHolder;
import com.selbero.azimov.filter.EventHolder;
import com.selbero.azimov.filter.FavoriteHolder;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.Set;

/**
 * the implementation of handling beacon events
 */
public class BeaconTriggerHandler implements BeaconEventHandler {

    private BeaconDataProvider beaconStore;

    private BeaconTriggerManager triggerManager;
    private final BeaconNotifier notifier;
    private final TagSyncService tagSyncService;

    private final Analytics analytics;
    private final EventStream eventStream;
    private final GameApi gameApi;

    public BeaconTriggerHandler(
            BeaconDataProvider beaconStore,
            BeaconTriggerManager triggerManager,
            BeaconNotifier notifier,
            Analytics analytics,
            TagSyncService tagSyncService,
            GameApi gameApi,
            EventStream eventStream) {

        this.beaconStore = beaconStore;
        this.triggerManager = triggerManager;
        this.notifier = notifier;
        this.analytics = analytics;
        this.gameApi = gameApi;
        this.tagSyncService = tagSyncService;
        this.eventStream = eventStream;
    }

    private void trackFootfall(Trigger event, BeaconAction action) {

        // Only dwell actions that track footfall and whose deeplink carries a location and a
        // parseable level produce a record; an unparseable level becomes -1, which skips saving.
        if (GeofenceTransition.DWELL.equals(action.getTriggerType()) && action.isTrackingFootFall()) {
            Nav uri = new Nav(Uri.parse(action.getDeeplinkUrl()));
            Location location = uri.getLocation();
            int levelId = HashUtils.parseIntOr(uri.getLevel(), -1);

            if (location != null && levelId != -1) {
                Proximity strength = event.getStrength();
                // A missing signal strength is stored as Integer.MIN_VALUE rather than leaving the
                // record unsaved.
                int proximity = strength == null ? Integer.MIN_VALUE : strength.getProximity();
                FootFallRecord record = new FootFallRecord(
                        location.getLatitude(),
                        location.getLongitude(),
                        levelId,
                        proximity,
                        event.getId(),
                        event.getTriggerTime());

                record.save();
                BusProvider.post(new FavoriteHolder(record));
                log(" footfall tracking " + record);
            }
        }
    }

    /**
     * Sends one triggered action to three sinks in turn: analytics with the action's tracking key
     * and description, the core event stream, and gamification.
     */
    private void recordTrigger(Trigger event, BeaconDevice beacon, BeaconAction action) {

        // track with analytics
        AnalyticsEvent triggered = new AnalyticsEvent("Beacons", "Triggered", beacon, action);
        analytics.track(triggered.withAttributes(triggered.getAttributes(), action.getTrackingKey(), action.getDescription()));

        // track with core engine
        eventStream.publish(new BeaconActionTriggeredEvent(event, action), triggeredEvent -> triggeredEvent);

        // track with gamification
        gameApi.trackValue(GameActionType.BEACON_TRIGGERED, "action_id", action.getTrackingKey());
    }

    private void log(String s) {
        Logger.debug("DefaultBeaconController", s);
    }

    private void notifyGeofence(Trigger event) {
        String tag = event.getPayload();
        // Nothing is tagged when the payload is blank or no tag service was supplied.
        if (Util.isNotBlank(tag) && tagSyncService != null) {
            Logger.info(this, "GeoFence Tag: " + tag);
            switch (event.getType()) {
                case ARRIVAL:
                    tagSyncService.addTag(tag);
                    break;

                case DEPARTURE:
                    tagSyncService.removeTag(tag);
                    break;

                // Dwell leaves the current tags as they are.
                case DWELL:
                default:
                    break;
            }
        }
    }

    private void publishEvent(Trigger beaconEvent) {

        // A type not listed below leaves this null, and it is passed to publish as is.
        BeaconStreamEvent cerebroEvent = null;
        switch (beaconEvent.getType()) {
            case ARRIVAL:
                cerebroEvent = new BeaconArrivalEvent(beaconEvent);
                break;
            case DEPARTURE:
                cerebroEvent = new BeaconDepartureEvent(beaconEvent);
                break;
            case DWELL:
                cerebroEvent = new BeaconDwellEvent(beaconEvent);
                break;
            default:
                break;
        }
        eventStream.publish(cerebroEvent, streamEvent -> streamEvent);
    }

    /**
     * Trigger any associated beacon actions
     */
    @Override
    public void onBeaconEvent(Trigger event) {

        // A null trigger is ignored before anything is posted.
        if (event == null) {
            return;
        }

        //notify the ui at the earliest point
        BusProvider.post(new DetailHolder(event));
        log(event.toString());

        // notify any registered geofence listeners of any geoTrigger tags
        notifyGeofence(event);

        // publish the event to the event stream
        publishEvent(event);

        // find matching beacons
        BeaconDevice beacon = beaconStore.getBeaconDeviceStore().getDeviceByKey(event.getId());
        // The trigger id is matched against device keys; for an unknown device, handling ends
        // after the stream event.
        if (beacon != null) {

            Set<BeaconAction> actions = beacon.getActions();

            for (BeaconAction action : actions) {

                // record the sighting before checking whether the action may trigger
                triggerManager.handleFootFall(action);
                trackFootfall(event, action);

                // try to trigger the action
                if (event.matches(action) && triggerManager.canTrigger(action)) {
                    recordTrigger(event, beacon, action);

                    BusProvider.post(new EventHolder(action));
                    // Recorded only once both checks have passed, so the manager records fired
                    // actions only.
                    triggerManager.recordTrigger(action);

                    log(String.format("Triggering action %s", action));
                    if (notifier != null) {
                        // The trigger id goes in as the region id, which sendAlert sets as the
                        // beacon major.
                        notifier.enqueue(action, event.getId());
                    }
                }
            }
        }

    }

}
