/*
 * Stands in where an object has no favourite behaviour. Every FavoriteBinding method is a no-op or
 * returns a fixed value, so code holding a FavoriteBinding can call it like any other binding.
 */
package com.selbero.azimov.navigation;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.view.FavoriteView;
import androidx.fragment.app.FragmentActivity;

/**
 * A null favoritable object
 *
 */
public class NullFavoriteItem implements FavoriteBinding {

    /*
     * (non-Javadoc)
     * @see
     * com.selbero.azimov.interfaces.FavoriteBinding#setListener(com.selbero
     * .azimov.interfaces.FavoriteBinding.FavoriteBindingListener)
     */
    @Override
    public void setListener(FavoriteBindingListener listener) {

    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * isShowOnList()
     */
    @Override
    public boolean isShowOnList() {
        // Returns false, whereas FavoriteItem always returns true.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#setKey(
     * java.lang.String)
     */
    @Override
    public void setKey(String state) {

    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#getIcon()
     */
    @Override
    public Drawable getIcon() {
        // No icon is provided; the result is null.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#getClickListener
     * (FragmentActivity,
     * com.selbero.azimov.view.FavoriteView)
     */
    @Override
    public View.OnClickListener getClickListener(final FragmentActivity activity, final FavoriteView favoriteView) {
        // A fresh listener whose click does nothing is returned on each call, so a click target
        // still exists.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding
     * #onFavoriteChanged(com.selbero.azimov.navigation.FavoriteChange,
     * com.selbero.azimov.view.FavoriteView)
     */
    @Override
    public void onFavoriteChanged(FavoriteChange event, FavoriteView view) {

    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#getDataObject
     * ()
     */
    @Override
    public DataObject getDataObject() {
        // There is no backing data object, so null is returned.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#getState()
     */
    @Override
    public FavoriteStatus getState() {
        // HIDDEN is a state that FavoriteItem.stateFromCode never produces, which sets this
        // binding apart from the real ones.
        return FavoriteStatus.HIDDEN;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#isFavorite(
     * )
     */
    @Override
    public boolean isFavorite() {
        // Always false, in line with the HIDDEN state.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * isPending()
     */
    @Override
    public boolean isPending() {
        // No sync status is looked up; the answer is always false.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * updateState(com.selbero.azimov.interfaces.FavoriteBinding.Binder,
     * android.app.Activity, int)
     */
    @Override
    public FavoriteStatus toggle(FavoriteBindingListener b, Activity context, int originalState) {
        // Toggling changes nothing: the listener and original state are ignored and HIDDEN is
        // returned.
        return FavoriteStatus.HIDDEN;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * getUnfavoriteConflictMessage()
     */
    @Override
    public String getUnfavoriteConflictMessage() {
        // Empty conflict message, the same as UnfavoritableFavoriteItem returns.
        return "";
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.FavoriteBinding#
     * getFavoriteConflictMessage()
     */
    @Override
    public String getFavoriteConflictMessage() {
        // Same empty string as the unfavorite message.
        return "";
    }
}
