/*
 * A favorite variant that registers for an event or cancels the registration instead of marking a
 * favorite. toggle registers when the item's favorite state is 0 and unregisters otherwise. It
 * then takes one of three paths: an immediate local result when config says to send no request, a
 * registration service call, or, for a registration with a seats URL set, a seat check first. A
 * result that arrives goes to a shared callback. That callback records a sync entry or prepares or
 * detaches the object, posts the change on the bus, notifies listeners, and completes the binding
 * on the main thread. toggle itself returns PENDING.
 */
package com.selbero.azimov.navigation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.sync.FavoriteSync;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.TimedItem;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.favorite.ScheduleFavoriteAction;
import com.selbero.azimov.services.SeatsRequest;
import com.selbero.azimov.services.RegistrationService;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;
import java.util.Date;
import androidx.fragment.app.FragmentActivity;

/**
 * Register to an event
 */
public class RegistrationAction extends FavoriteItem {

    public RegistrationAction(DataObject dataObject) {
        super(dataObject);
    }

    @Override
    public View.OnClickListener getClickListener(final FragmentActivity activity, final FavoriteView caller) {
        // Clicks are handled by ScheduleFavoriteAction.
        return new ScheduleFavoriteAction(this, activity, caller);
    }

    /**
     * Toggle registration state
     */
    @Override
    public FavoriteStatus toggle(final FavoriteBinding.FavoriteBindingListener binding, final Activity activity, int register) {
        // A value of 1 counts as confirmed. The direct service path passes !isConfirmed to
        // registerEvent, while the seat-check path always passes false.
        final boolean isConfirmed = register == 1;
        // A weak reference, so the asynchronous service call does not hold on to the activity.
        final WeakReference activityRef = new WeakReference<>(activity);

        // Callback for successfully / not succesfully registering
        final RegistrationService.RegistrationCallback callback = new RegistrationService.RegistrationCallback() {
            @Override
            public void onRegistrationResult(boolean success, SyncTracker.SyncState syncState) {
                // Setup sync record
                if (dataObject instanceof Event) {
                    Event event = (Event) dataObject;
                    // For an Event, a sync entry is stored with the current time and 1 for success
                    // or 0 for failure.
                    TimedItem record = new TimedItem<>(new Date(), event, success ? 1 : 0);
                    new FavoriteSync().addFavorite(record, 2, null);
                } else {
                    if (success) {
                        dataObject.onPrepare(Controller.getContext());
                    } else {
                        dataObject.onDetach(Controller.getContext());
                    }
                }

                // success here means the item is now registered. The no-request path passes
                // isRegister, so a completed unregister reports false and ends as UNFAVORITED.
                FavoriteStatus status = success ? FavoriteStatus.FAVORITED : FavoriteStatus.UNFAVORITED;

                // Update anything interested with that change
                BusProvider.getBus().post(new FavoriteChange(status, dataObject, null));
                BusProvider.getBus().post(new SyncTracker.StateChanged(syncState));

                // Update any listeners
                notifyChange(dataObject, status);

                // Fire callback on the main UI thread
                if (binding != null) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The binding gets the negation of success; a successful registration
                            // passes false.
                            binding.onComplete(!success);
                        }
                    });
                }
            }
        };

        // A favorite state of 0 means not registered, so this toggle registers; any other value
        // means it unregisters.
        final boolean isRegister = dataObject.getFavoriteState() == 0;
        final SyncTracker.SyncState syncState = isRegister ? SyncTracker.SyncState.REGISTERED : SyncTracker.SyncState.UNREGISTERED;

        // The no-request setting flips the state locally through the callback at once. When
        // requireInternet is false, nothing is started and only PENDING is returned.
        if (AppConfig.isEventRegistrationNoRequest()) {
            callback.onRegistrationResult(isRegister, syncState);
        } else if (ApiAuth.requireInternet()) {

            // The free seats are checked before a registration, when a seats URL is configured.
            if (TextUtils.isEmpty(ApiEndpoints.seatsUrl()) || !isRegister) {
                // Call out to the API service
                RegistrationService service =  ProductBase.getInstance().createOptionalService();
                // createOptionalService can return null; the expected result is then reported at
                // once, with no network call.
                if (service != null) {
                    service.registerEvent(activityRef, dataObject, !isConfirmed, callback);
                } else {
                    // No service, instant callback
                    callback.onRegistrationResult(isRegister, syncState);
                }
                // Called right after the request starts, before any result has come back.
                notifyListener();
            } else {
                // Check whether there are available seats
                ProductBase.getInstance().createPrompt(activity, dataObject.getOriginalSerial(), new SeatsRequest.JsonCallback() {
                    @Override
                    public void onResult(final Integer result) {
                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread. A null result means the seat check
                                // failed: a generic error is shown and the current state is
                                // reported.
                                if (result == null) {
                                    MessageFactory.createToast().setTextRes(R.string.generic_error_msg).show();
                                } else if (result > 0) {
                                    RegistrationService service = ProductBase.getInstance().createOptionalService();
                                    if (service != null) {
                                        // There is a seat, register
                                        service.registerEvent(activityRef, dataObject, false, callback);
                                        toggleState();
                                        return;
                                    }
                                } else {
                                    // There are no seats, show a message
                                    MessageFactory.createToast().setTextRes(R.string.ticket_session_full).show();
                                }

                                // Reached after an error, a full session or a missing service. It
                                // resends the unchanged state through the callback, so listeners
                                // and the binding stay in step; a state of 0, for example, gives
                                // onRegistrationResult(false, UNREGISTERED).
                                reportState(callback);
                            }
                        });
                    }
                }).start();
            }
        }

        return FavoriteStatus.PENDING;
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return LocalizedStrings.getRegistrationConflictUnregisterMessage();
    }

    /**
     * Only a favorite state of exactly 1 counts as registered here; any other value is reported as
     * UNREGISTERED.
     */
    public void reportState(RegistrationService.RegistrationCallback callback) {
        if (callback != null) {
            boolean isRegistered = dataObject.getFavoriteState() == 1;
            SyncTracker.SyncState syncState = isRegistered ? SyncTracker.SyncState.REGISTERED : SyncTracker.SyncState.UNREGISTERED;
            callback.onRegistrationResult(isRegistered, syncState);
        }
    }

    @Override
    public String getFavoriteConflictMessage() {
        return LocalizedStrings.getRegistrationConflictRegisterMessage();
    }

    @Override
    protected int getIconResource() {
        // Keeps the base class icon.
        return super.getIconResource();
    }

}
