package com.pritelor.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.config.AppConfig;
import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.favorite.ScheduleFavoriteAction;
import com.selbero.azimov.view.FavoriteView;

/**
 * Override the default favorite action with a dialog when removing a waitlisted event.
 */
public class FavoriteAction extends ScheduleFavoriteAction
{
    /**
     * Create the favorite action.
     *
     * @param favorite the data object that represents the status of an event.
     * @param activity the activity that provides the view.
     * @param view     the view that is used to display the favorite.
     */
    public FavoriteAction( FavoriteBinding favorite, androidx.fragment.app.FragmentActivity activity, FavoriteView view )
    {
        super( favorite, activity, view );

        Intrinsics.checkParameterIsNotNull(favorite, "favorite");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(view, "view");
    }

    @Override
    public void toggleRegistration() {
        final boolean selectable = item.isSelectable();
        // With the popup enabled and the item selectable, the negative-button flag decides;
        // otherwise the positive-button flag does.
        boolean negativeButton = AppConfig.isEventRegistrationPopupEnabled() && selectable ?
                AppConfig.isEventRegistrationPopupNegativeEnabled() :
                AppConfig.isEventRegistrationPopupPositiveEnabled();

        // A favorite state of 2 marks a waitlisted item, the same value that onResult saves for a
        // waitlist.
        boolean isWaitlisted = item.getFavoriteState() == 2;
        // Only display the dialog for waitlisted events.
        if (isWaitlisted && selectable && negativeButton) {
            ProxyConfig config = new ProxyConfig();

            // Build the Alert that asks whether the event registration
            // or waitlist should be removed.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            CharSequence title = (AppConfig.isEventRegistrationPopupTitleEnabled() ?
                    item.getName() : null);
                            builder.setTitle(title)
                            .setMessage(config.getRegistrationPendingRemovalMessage())                                    .setNegativeButton(config.getRegistrationPendingNegativeTitle(),
                                       NoOpClickListener.INSTANCE)
                                    .setPositiveButton(config.getRegistrationPendingAffirmativeTitle(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {
                                                    // The toggle only runs on the affirmative button;
                                                    // the third argument is 1 when the item is not
                                                    // selectable and 0 otherwise.
                                                    favorite.toggle(conflictListener, (Activity) activity, !selectable ? 1 : 0);
                                                }
                                            }).create().show();
        }
        else {
            super.toggleRegistration();
        }
    }
}
