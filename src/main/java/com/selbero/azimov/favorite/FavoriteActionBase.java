/*
 * Shared click handling for favorite and registration buttons: the final onClick hands every tap
 * to the subclass's onFavoriteTap, which can call handleConflictsIfAny, promptCalendarAdd,
 * addToCalendar and the dialog helpers defined here. Conflict handling runs only when a subclass
 * overrides isDialogEnabled to return true. It then looks up conflicting events and shows a
 * confirmation dialog. On confirmation it toggles each conflicting binding in sequence and then
 * this item's own binding. The binding, host activity, feedback view and the binding's data object
 * are set at construction and shared by all these steps.
 */
package com.selbero.azimov.favorite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.FavoriteView;

import java.util.ArrayList;
import java.util.List;

public abstract class FavoriteActionBase implements View.OnClickListener
{
    /**
     * The tapped item's binding; item below is read from it once, in the constructor.
     */
    protected FavoriteBinding favorite;

    protected final FragmentActivity activity;

    protected final FavoriteView view;

    protected final DataObject item;

    public FavoriteActionBase(FavoriteBinding favorite, FragmentActivity baseActivity,
            FavoriteView favoriteView)
    {
        this.activity = baseActivity;
        this.favorite = favorite;
        this.view = favoriteView;
        this.item = favorite.getDataObject();
    }

    /**
     * Toggles the conflicting bindings one after another and, once all of them
     * succeeded, toggles this item's binding. Stops and shows an error message
     * when one of them reports an error.
     *
     * @param bindingQueue the queue that holds the conflicting events
     */
    private void runFavoriteQueue(
            final List<FavoriteBinding> bindingQueue)
    {
        // Removes the first binding before toggling it, so the queue must not be empty; conflict
        // dialogs are only opened from handleConflictsIfAny after at least one conflict was found.
        final FavoriteBinding remove = bindingQueue.remove(0);
        remove.toggle(new FavoriteBinding.FavoriteBindingListener()
        {
            @Override
            public void onComplete(boolean error)
            {
                if (error == false)
                {
                    // The same listener instance is reused for each following binding, so the
                    // chain advances one toggle per completion, with this item's binding toggled
                    // last with mode 1 and no listener. Example with conflicts A and B: A toggles,
                    // its success toggles B, and B's success toggles the item.
                    if (bindingQueue.isEmpty())
                        favorite.toggle(null, activity, 1);
                    else
                        bindingQueue.remove(0).toggle(this, activity, 0);
                } else
                {
                    // On the first error the chain stops, leaving the remaining queued bindings
                    // and this item untouched.
                    MessageFactory
                            .forView(view)
                            .setText(
                                    LocalizedStrings
                                            .getRegistrationConflictRemovalError());
                }
            }
        }, activity, 0);
        // Posted right after the first toggle is started, and only for that first binding, not for
        // the later ones in the chain.
        EventHub.BusProvider.post(new FavoriteChange(FavoriteStatus.PENDING,
                remove.getDataObject(), this));
    }

    /**
     * Subclasses put their tap behavior here; onClick is final and always delegates to this
     * method.
     */
    protected abstract void onFavoriteTap(final View unused_view);

    protected void showWarning(String message)
    {
        String title = activity.getString(R.string.warning);
        showMessage(message, title);
    }

    protected void showMessage(String message,
            String title)
    {
        String text = activity.getString(android.R.string.ok);

        showDialog(message, title,
                text, null);
    }

    protected void showDialog(String message,
            String title, String text, DialogInterface.OnClickListener onClickListener)
    {
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message)
                .setNeutralButton(text,
                        onClickListener)
                .create().show();
    }

    protected void handleConflicts(long[] conflicts)
    {
        showConflictDialog(conflicts);
    }

    /**
     * Returning false keeps handleConflictsIfAny inactive in this class; subclasses enable it
     * through configuration.
     */
    protected boolean isDialogEnabled()
    {
        return false;
    }

    /**
     * Adds the event only when the item is an Event, WRITE_CALENDAR is already granted (no request
     * is made here), calendar sync is enabled and a positive calendar id is configured.
     */
    protected void promptCalendarAdd()
    {
        if (item instanceof Event)
        {
            if (new PermissionRequest(
                    Manifest.permission.WRITE_CALENDAR).isGranted())
            {

                Boolean calendarEnabled = CalendarHelper.isCalendarSyncEnabled();
                int calId = CalendarHelper.getCalendarId();
                if (calendarEnabled && calId > 0)
                {
                    CalendarHelper.addEventToCalendar(activity, calId, null,
                            CalendarHelper.getCalendarName());
                }
            }
        }
    }

    protected void showConflictDialog(long[] conflicts)
    {
        String title = null;
        String message = null;
        String negativeTitle = null;
        String positiveTitle = null;
        final List<FavoriteBinding> bindingQueue = new ArrayList<FavoriteBinding>();
        // A single conflict gets a specific message: the conflicting event's unfavorite template,
        // a new line, then this item's favorite template; several conflicts get generic texts
        // instead.
        if (conflicts.length == 1)
        {
            Event inConflict = new Event(conflicts[0]);
            FavoriteBinding binding = ProductBase.getInstance()
                    .createNetworkChecker().createComponent(inConflict);
            bindingQueue.add(binding);
            title = LocalizedStrings.getRegistrationConflictTitle();
            String subTitleTemplate = favorite.getFavoriteConflictMessage();
            String titleTemplate = binding.getUnfavoriteConflictMessage();
            Context context = activity.getApplicationContext();
            message = inConflict.expandTemplate(context, titleTemplate, null,
                    false)
                    + "\n"
                    + item.expandTemplate(context, subTitleTemplate, null,
                            false);
            negativeTitle = LocalizedStrings
                    .getRegistrationConflictCancelText();
            positiveTitle = LocalizedStrings
                    .getRegistrationConflictProceedText();
        } else
        {
            title = LocalizedStrings.getRegistrationConflictMultipleTitle();
            message = LocalizedStrings.getRegistrationConflictMultipleMessage();
            negativeTitle = LocalizedStrings
                    .getRegistrationConflictMultipleCancelText();
            positiveTitle = LocalizedStrings
                    .getRegistrationConflictMultipleProceedText();

            // One binding per conflicting serial, in the order returned by the lookup; nothing is
            // toggled until the user confirms.
            for (long serial : conflicts)
            {
                bindingQueue.add(ProductBase.getInstance()
                        .createNetworkChecker()
                        .createComponent(new Event(serial)));
            }
        }

        // The cancel button only dismisses; only the proceed button starts runFavoriteQueue with
        // the prepared queue.
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeTitle, null)
                .setPositiveButton(positiveTitle, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        runFavoriteQueue(bindingQueue);
                    }
                }).create().show();
    }

    /**
     * Wraps the event in a single EventReminder and hands the one-element list to
     * CalendarHelper.addReminders, behind the same Event and permission checks as
     * promptCalendarAdd.
     */
    protected void addToCalendar()
    {
        if (item instanceof Event)
        {
            if (new PermissionRequest(
                    Manifest.permission.WRITE_CALENDAR).isGranted())
            {
                ArrayList<Reminder> events = new ArrayList<Reminder>();
                events.add(new Event.EventReminder((Event) item));
                CalendarHelper.addReminders(activity,
                        null, events);
            }
        }
    }

    /**
     * Shows the conflict dialog when the item is an unselected event that
     * conflicts with other events.
     *
     * @return true if conflicts were found and handled
     */
    protected boolean handleConflictsIfAny()
    {
        // The lookup runs only when the subclass enables the dialog, the item is an Event and
        // isSelectable() is false; a configuration flag is passed through to it.
        if (isDialogEnabled() && item instanceof Event
                && !item.isSelectable())
        {
            long[] conflicts = EventFavorites
                    .getConflictingEvents(
                            (Event) item,
                            AppConfig.isConflictRegistrationCheckRequiredOnly());
            // A null or empty result means no conflict, so the caller goes on with its normal
            // toggle; true tells the caller that the conflict handling took over.
            if (conflicts != null && conflicts.length > 0)
            {
                handleConflicts(conflicts);
                return true;
            }
        }
        return false;
    }


    @Override
    public final void onClick(View clickedView)
    {
        onFavoriteTap(clickedView);
    }

}
