package com.pritelor.registration;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.navigation.RegistrationAction;
import com.selbero.azimov.view.FavoriteView;

/**
 * Shows waitlisted items as favorited and asks before removing them on click.
 */
public final class FavoriteStatusDataObject extends RegistrationAction {

    /**
     * Construct from a data object.
     *
     * @param dob the data object that we have.
     */
    public FavoriteStatusDataObject(DataObject dob) {
        super(dob);

        Intrinsics.checkParameterIsNotNull(dob, "dataObject");
    }

    @Override
    public View.OnClickListener getClickListener(androidx.fragment.app.FragmentActivity activity, FavoriteView view) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(view, "view");
            // The click listener is a FavoriteAction, so waitlisted items get the removal
            // confirmation dialog.
            FavoriteAction listener = new FavoriteAction((FavoriteBinding) this,
                    activity, view);
            return (View.OnClickListener) listener;
    }

    /**
     * Translate a status from an integer to a favorite status.
     *
     * @param status the integer value of the status.
     * @return the favorite status.
     */
    @Override
    public FavoriteStatus stateFromCode(int status) {
        FavoriteStatus favoriteStatus;
        switch (status) {
            // Status 2 is the waitlisted value; it shows as favorited, and every other value keeps
            // the inherited mapping.
            case 2:
                favoriteStatus = FavoriteStatus.FAVORITED;
                break;
            default:
                favoriteStatus = super.stateFromCode(status);
                Intrinsics.checkExpressionValueIsNotNull(favoriteStatus, "super.getFavoriteStatusFromInt(intStatus)");
        }

        return favoriteStatus;
    }
}
