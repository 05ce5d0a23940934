package com.selbero.azimov.navigation;

import android.graphics.drawable.Drawable;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.bus.EventBus;
import com.selbero.azimov.Controller;
import com.selbero.azimov.cache.StatusCache;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.view.FavoriteView;

import java.util.Locale;

/**
 * Base favorite binding around one data object; holds a cached state that is refreshed from the
 * database or from change events.
 */
public abstract class FavoriteItem implements FavoriteBinding {

    protected final DataObject dataObject;
    protected FavoriteStatus state = FavoriteStatus.UNSET;

    private String key;
    private FavoriteBindingListener listener;

    protected FavoriteItem(DataObject object) {
        dataObject = object;

        // cache the status in hand
        state = loadState();
    }

    /**
     * Passed to the tracker as the event mapping; the event is sent unchanged.
     */
    private static FavoriteToggleEvent identity(FavoriteToggleEvent event) {
        return event;
    }

    /**
     * Get the state for the passed integer code
     *
     * @param code the code
     * @return the status associated with the specific code
     */
    public FavoriteStatus stateFromCode(int code) {
        // 1 is favorited, 0 unfavorited; any other code, including negatives, maps to UNSET.
        switch (code) {
            case 1:
                return FavoriteStatus.FAVORITED;
            case 0:
                return FavoriteStatus.UNFAVORITED;
            default:
                return FavoriteStatus.UNSET;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.selbero.azimov.interfaces.FavoriteBinding#setListener(com.selbero
     * .azimov.interfaces.FavoriteBinding.FavoriteBindingListener)
     */
    @Override
    public void setListener(FavoriteBindingListener listener) {
        this.listener = listener;
    }

    /**
     * Notify a change has occurred
     *
     * @param target the target of the change
     * @param state  the state
     */
    protected void notifyChange(DataObject target, FavoriteStatus state) {
        // A null target posts nothing.
        if (target != null) {
            String eventName = target.getName();
            boolean favorited = (state == FavoriteStatus.FAVORITED);

            // post an analytics event
            ProductBase app = ProductBase.getInstance();
            // Any state other than FAVORITED is reported as "Unset Favorite".
            app.getAnalytics().track(new AnalyticsEvent("Favorite Star",
                    favorited ? "Set Favorite" : "Unset Favorite", eventName));

            // post a favorite toggle event
            app.getComponent(EventBus.class)
                    .getTracker()
                    .track(new FavoriteToggleEvent(target, favorited),
                            FavoriteItem::identity
                    );
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.selbero.azimov.interfaces.FavoriteBinding#onFavoriteChanged(
     * com.selbero.azimov.navigation.FavoriteChange,
     * com.selbero.azimov.view.FavoriteView)
     */
    @Override
    public void onFavoriteChanged(FavoriteChange event, FavoriteView view) {
        // check this is not an event from my view
        if (!(event.weakSource.get() == this)) {
            // check it applies to me
            FavoriteChange.ChangeTarget myTarget = event.findTarget(dataObject);

            // Only changes naming this binding's data object, by equals, are applied.
            if (myTarget != null) {
                // this event applies to me
                state = stateFromCode(dataObject.getFavoriteState());

                // notify the listener
                if (listener != null) {
                    listener.refresh();
                }
            }
        }
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * isShowOnList()
     */
    @Override
    public boolean isShowOnList() {
        return true;
    }

    protected int getIconResource() {
        return ProductBase.getInstance().createNotifications().getFavoriteIcon(state, dataObject);
    }

    protected String getIconKey() {
        // Key combines the binding key and the lowercase state, e.g. key "row" with FAVORITED
        // gives "row_favorited"; a null key yields "null_favorited".
        return key + "_" + state.toString().toLowerCase(Locale.US);
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * getIcon()
     */
    @Override
    public Drawable getIcon() {
        // Icon resource and key are both derived from the current state, so they must be read
        // after any state update.
        final int iconResource = getIconResource();
        final String key = getIconKey();

        return ThemeLookup.DrawableBuilder.create(Controller.getApplication())
                .withKey(key)
                .withResId(iconResource).getDrawable();
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#getState()
     */
    @Override
    public FavoriteStatus getState() {
        return state;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#getDataObject
     * ()
     */
    @Override
    public DataObject getDataObject() {
        return dataObject;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#isFavorite(
     * )
     */
    @Override
    public boolean isFavorite() {
        return state == FavoriteStatus.FAVORITED;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * isPending()
     */
    @Override
    public boolean isPending() {
        // Only Event objects can be pending; all other types always report false.
        boolean isPending = false;
        if (dataObject instanceof Event) {
            SyncTracker.SyncState status = StatusCache.getInstance().getStatus((Event) dataObject);
            // A missing cache entry counts as not pending.
            if (status != null && status.equals(SyncTracker.SyncState.PENDING)) {
                isPending = true;
            }
        }

        return isPending;
    }

    /**
     * Load up the current state
     *
     * @return the state
     */
    protected FavoriteStatus loadState() {
        // Looks up the stored code by type name and serial, then maps it through stateFromCode.
        int code = UserDataDatabase.resolveTypeId(Controller.getApplication(), dataObject.getTypeName(),
                dataObject.getSerial());
        return stateFromCode(code);
    }

    /**
     * Get the binding key
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Toggle the current state
     *
     * @return the new state
     */
    public FavoriteStatus toggleState() {
        // save the state
        final int myState = dataObject.getFavoriteState();
        final int newState = dataObject.toggleFavorite(Controller.getContext(), myState);
        state = stateFromCode(newState);
        // The listener is notified before the bus post; onFavoriteChanged then ignores the post
        // because this binding is its source.
        notifyListener();
        // post event to the bus
        EventHub.BusProvider.getBus().post(new FavoriteChange(
                state, dataObject, FavoriteItem.this));

        return state;
    }

    /**
     * Notify the listener only a state change
     */
    public void notifyListener() {
        if (listener != null) {
            listener.refresh();
        }
    }
}
