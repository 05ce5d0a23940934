/*
 * Connects one data object's favorite state to a FavoriteView. The view takes its icon and click
 * listener from the binding, the binding changes the state through toggle, and it reacts to posted
 * FavoriteChange events. Listeners hear refresh when the state changes, and onComplete and
 * setFavorite after a toggle. All three default to no-ops, so a listener overrides only what it
 * needs.
 */
package com.selbero.azimov.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.view.FavoriteView;

/**
 * Binds the favorite state of one data object to a favorite view: the state and its icon, the
 * click action, and the toggle that changes the state.
 */
public interface FavoriteBinding {

    /**
     * Told about a binding's state: refresh when it changed, and the outcome of a toggle.
     */
    interface FavoriteBindingListener {
        /** The binding's state changed. */
        default void refresh() {
        }

        /** A toggle finished; error is true when it did not go through. */
        default void onComplete(boolean error) {
        }

        /** A toggle left the object favorited (true) or not. */
        default void setFavorite(boolean favorite) {
        }
    }

    /**
     * This listener is told about state changes, while toggle takes its own listener for the
     * outcome of that one toggle.
     */
    void setListener(FavoriteBindingListener listener);

    /** Whether the favorite shows on list rows. */
    boolean isShowOnList();

    /** The key (prefix) the icon is themed under. */
    void setKey(String key);

    Drawable getIcon();

    View.OnClickListener getClickListener(FragmentActivity activity, FavoriteView favoriteView);

    /** A favorite change was posted; update the state if it concerns this binding's object. */
    void onFavoriteChanged(FavoriteChange event, FavoriteView view);

    DataObject getDataObject();

    FavoriteStatus getState();

    /**
     * This reports the current state; while isPending is true, that state is not yet confirmed by
     * the server.
     */
    boolean isFavorite();

    /** Whether a change of the state is waiting on the server. */
    boolean isPending();

    /**
     * Changes the state: mode 2 toggles, 1 makes it favorited, 0 not favorited. The listener (may
     * be null) hears the outcome.
     */
    FavoriteStatus toggle(FavoriteBindingListener listener, Activity activity, int mode);

    /** The text (a template of the object) shown when a conflict asks to unfavorite this object. */
    String getUnfavoriteConflictMessage();

    /** The text (a template of the object) shown when a conflict asks to favorite this object. */
    String getFavoriteConflictMessage();
}
