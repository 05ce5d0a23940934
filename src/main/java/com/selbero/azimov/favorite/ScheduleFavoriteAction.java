/*
 * Registration tap for schedule items: runFavoriteFlow runs a chain of checks (login, role,
 * restricted slot, start-time cutoff, pending registration, conflicts) and stops at the first one
 * that fails, each showing its own message or flow. When all pass it shows an optional cutoff
 * alert, toggles the registration, possibly behind a confirmation dialog, and requests feedback.
 * When a seats endpoint is configured, conflicts first go through a seat-availability prompt. Each
 * toggle started here reports back to conflictListener, which runs the calendar step.
 */
package com.selbero.azimov.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.StatusCache;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SeatsRequest;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.FavoriteView;

import java.util.Date;

public class ScheduleFavoriteAction extends FavoriteActionBase
{
    public ScheduleFavoriteAction(FavoriteBinding favoriteBinding,
            FragmentActivity baseActivity,
            FavoriteView favoriteView)
    {
        super(favoriteBinding, baseActivity, favoriteView);
    }

    /**
     * Runs after each registration toggle started by this class: an error leads to
     * promptCalendarAdd, a success to addToCalendar; both return without action unless the item is
     * an Event and calendar write permission is granted.
     */
    protected FavoriteBinding.FavoriteBindingListener conflictListener = new FavoriteBinding.FavoriteBindingListener()
    {

        @Override
        public void onComplete(boolean error)
        {
            if (error)
            {
                promptCalendarAdd();
            } else
            {
                addToCalendar();
            }
        }
    };

    /**
     * Used instead of toggling while a registration is still pending; the template is expanded
     * against the pending event from StatusCache, not the tapped item.
     */
    private void showSavedToast(Event pendingEvent)
    {
        String message = pendingEvent.expandTemplate(Controller.getContext(),
                LocalizedStrings.getRegistrationInProgressMessage(), null,
                false);

        MessageFactory
                .forView(view)
                .setText(message)
                .setDuration(MessageBuilder.Duration.LONG).show();
    }

    /**
     * The first failing check ends the tap, so a logged-out user only sees the login flow and
     * never the role, time or cutoff messages.
     */
    private void runFavoriteFlow()
    {
        // Registration requires a logged in user
        if (requireLogin())
        {
            return;
        }

        // Users with a non-registering role cannot register
        if (hasBlockingConflict())
        {
            return;
        }

        if (isBlockedTime())
        {
            return;
        }

        if (isPastEvent())
        {
            return;
        }

        // The pending lookup shares the registration conflict-check flag and applies to Event
        // items only.
        if (isDialogEnabled() && item instanceof Event)
        {
            // A registration for this event is still pending
            Event pendingEvent = StatusCache.getInstance().findPendingKey(
                    (Event) item);
            if (pendingEvent != null)
            {
                showSavedToast(pendingEvent);
                return;
            }
        }

        if (handleConflictsIfAny())
        {
            return;
        }

        // The cutoff alert is informational and does not stop the flow; the toggle follows right
        // after it.
        showEventDateWarning();
        toggleRegistration();

        // Feedback is always requested with true here, whichever direction toggleRegistration
        // takes.
        if (favorite.getDataObject() instanceof Event)
        {
            EventFavorites.requestFeedback(favorite.getDataObject().getSerial(),
                    true);
        }
    }

    private void showEventDateWarning()
    {
        // Alerts only for items whose favorite state is 0; each configured value equal to the sort
        // order shows the dialog, so a value listed twice shows it twice.
        if (item.getFavoriteState() == 0)
        {

            String[] alertValues = AppConfig.getRegistrationAlertValues();
            int cutOff = item.getSortOrder();
            for (String alertValue : alertValues)
            {
                // Entries must be integer strings; Integer.parseInt throws NumberFormatException
                // on anything else.
                int alert = Integer.parseInt(alertValue);
                if (cutOff == alert)
                {
                    showMessage(
                            LocalizedStrings.getFavoriteAlertMessage(),
                            AppConfig
                                    .getRegistrationCutoffTitleOrDefault(LocalizedStrings
                                            .getFavoriteAlertTitle()));
                }
            }
        }
    }

    private boolean isBlockedTime()
    {
        // Unlike the alert values, a match here blocks the tap. Example: restriction values {"2",
        // "5"} and sort order 5 show the restriction message and return true.
        String[] restrictionValues = (AppConfig.getRegistrationRestrictionValues());
        int cutOff = item.getSortOrder();
        for (String alertValue : restrictionValues)
        {
            int alert = Integer.parseInt(alertValue);
            if (cutOff == alert)
            {
                showMessage(
                        LocalizedStrings.getRegistrationRestrictionMessage(),
                        AppConfig.getRegistrationCutoffTitle());
                return true;
            }
        }

        return false;
    }

    private boolean hasBlockingConflict()
    {
        boolean answer = false;
        // A null role list counts as no restricted roles; the first role that
        // SyncPrefs.hasPermission reports for the user triggers the warning and ends the loop.
        String[] unAllowedRoles = AppConfig.getNonregisteringRoles();
        if (unAllowedRoles == null)
            unAllowedRoles = new String[0];

        for (String unallowedRole : unAllowedRoles)
        {
            if (SyncPrefs
                    .hasPermission(unallowedRole))
            {
                // show dialog
                showWarning(LocalizedStrings
                        .getRegistrationUnauthorizedMessage());
                answer = true;
                break;
            }
        }

        return answer;
    }

    private boolean requireLogin()
    {
        // When not logged in, the login flow starts with empty callbacks and true is returned, so
        // the tap ends here and the user must tap again after logging in.
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
        if (!loggedIn)
            AttendeeApi.getInstance().startLoginFlow(
                    activity,
                    new AttendeeApi.LoginCallback()
                    {

                        @Override
                        public void onFailure()
                        {
                        }

                        @Override
                        public void onSuccess(boolean unused_success)
                        {
                        }

                        @Override
                        public void onCancelled()
                        {
                        }
                    });

        return !loggedIn;
    }

    @Override
    protected void onFavoriteTap(View unused_view)
    {
        runFavoriteFlow();
    }

    @Override
    protected void handleConflicts(final long[] conflicts)
    {
        // With a seats endpoint configured, seat availability is fetched before any conflict
        // dialog; otherwise the base class dialog opens directly.
        if (!TextUtils.isEmpty(ApiEndpoints.seatsUrl()))
        {
            ProductBase.getInstance()
                    .createPrompt(activity, item.getSerial() + "",
                            new SeatsRequest.JsonCallback()
                            {
                                @Override
                                public void onResult(Integer result)
                                {
                                    MessageBuilder message;
                                    // null means the request failed and gives a generic error
                                    // toast; a positive count opens the conflict dialog through
                                    // Util.runOnMainThread and returns before message.show(); zero
                                    // or less reports the session as full.
                                    if (result == null)
                                    {
                                        message = MessageFactory
                                                .createToast().setTextRes(
                                                        R.string.generic_error_msg);
                                    } else
                                    {
                                        if (result > 0)
                                        {
                                            Util.runOnMainThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    showConflictDialog(conflicts);
                                                }
                                            });
                                            return;
                                        } else
                                        {
                                            message = MessageFactory
                                                    .createToast().setMessage(
                                                            "Sorry, this session is now full");

                                        }
                                    }
                                    message.show();
                                }
                            }).start();

        } else
        {
            super.handleConflicts(conflicts);
        }
    }

    @Override
    protected boolean isDialogEnabled()
    {
        return AppConfig.isConflictRegistrationConflictCheckEnable();
    }

    protected boolean isPastEvent()
    {
        if (item instanceof Event)
        {
            Event event = (Event) item;
            // The buffer is configured in seconds, and 1000L keeps the product a long. Example:
            // with a buffer of 900 and a start at 10:00, registration is blocked from 9:45 on.
            long cutOffTime = 1000L * AppConfig
                    .getRegistrationCutoffTimeStartBuffer();
            Date start = event.getStart();
            // A null start, like a non-Event item, never blocks.
            if (start != null
                    && (start.getTime() - cutOffTime) < System
                            .currentTimeMillis())
            {
                String message = LocalizedStrings.getRegistrationCutoffMessage();
                showWarning(message);
                return true;
            }
        }
        return false;
    }

    public void toggleRegistration()
    {
        boolean singleRegistered = item.isSelectable();
        // Parsed as (popup enabled && singleRegistered) ? negative flag : positive flag, so when
        // the popup is disabled the positive flag alone decides. Example: popup disabled and
        // positive flag on, so the dialog is shown whether or not the item is selectable.
        boolean positiveEventRegistration = AppConfig
                .isEventRegistrationPopupEnabled() && singleRegistered ? AppConfig
                        .isEventRegistrationPopupNegativeEnabled()
                : AppConfig.isEventRegistrationPopupPositiveEnabled();

        if (positiveEventRegistration)
        {

            // singleRegistered picks the registered or unregistered variant of the message and
            // both button texts.
            int message = singleRegistered ? R.string.schedule_event_registered_alert_message
                    : R.string.schedule_event_unregistered_alert_message;

            int cancelText = singleRegistered ? R.string.schedule_event_registered_negative_button
                    : R.string.schedule_event_unregistered_negative_button;

            int confirmText = singleRegistered ? R.string.schedule_event_registered_positive_button
                    : R.string.schedule_event_unregistered_positive_button;

            // The title is the item name only when the title flag is set; cancel does nothing, and
            // confirm performs the same toggle as the branch without a dialog.
            new AlertDialog.Builder(activity)
                    .setTitle(
                            AppConfig.isEventRegistrationPopupTitleEnabled() ? item
                                    .getName() : null)
                    .setMessage(message)
                    .setNegativeButton(cancelText,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(
                                        DialogInterface unused_dialog,
                                        int unused_which)
                                {
                                }
                            })
                    .setPositiveButton(confirmText,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(
                                        DialogInterface unused_dialog,
                                        int unused_which)
                                {

                                    favorite.toggle(conflictListener,
                                            activity,
                                            singleRegistered ? 0 : 1);

                                }
                            }).create().show();
        } else
        {

            // Mode 0 when isSelectable() is true, otherwise mode 1; conflictListener receives the
            // result.
            favorite.toggle(conflictListener,
                    activity,
                    singleRegistered ? 0 : 1);
        }
    }
}
