/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.iam.InAppMessageManager;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

/**
 * The Airship instance. The stand-in is always ready ("flying"): ready callbacks run at once.
 */
public class UAirship {

    /** Called when Airship is ready. */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final UAirship INSTANCE = new UAirship();

    private final PushManager pushManager = new PushManager();
    private final RichPushInbox inbox = new RichPushInbox();
    private final UALocationManager locationManager = new UALocationManager();
    private final InAppMessageManager inAppMessageManager = new InAppMessageManager();
    private final ActionRegistry actionRegistry = new ActionRegistry();

    public static UAirship shared() {
        return INSTANCE;
    }

    public static void shared(OnReadyCallback callback) {
        callback.onAirshipReady(INSTANCE);
    }

    /**
     * This stub always reports true, even before any takeoff; the SDK reports true only once
     * takeoff has finished.
     */
    public static boolean isFlying() {
        return true;
    }

    public static boolean isTakingOff() {
        return false;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }

    public InAppMessageManager getInAppMessagingManager() {
        return inAppMessageManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    private final com.urbanairship.push.NamedUser namedUser = new com.urbanairship.push.NamedUser();

    public com.urbanairship.push.NamedUser getNamedUser() {
        return namedUser;
    }
}
