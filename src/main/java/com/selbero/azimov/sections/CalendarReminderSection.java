/*
 * Shows a details row for an event's reminders. When the view is created, the event's detail query
 * runs on a thread pool, each row whose reminder can be set becomes a ReminderEntry, and the main
 * thread then refreshes the title, icon and visibility. A tap first checks the calendar write
 * permission; with it granted, zero or one entry opens the reminder editor for the event itself,
 * while several open a picker dialog. Bus events received between onStart and onStop update the
 * icon state and the matching entry's flags. The row is attached only while reminders are enabled
 * in the app config, and it stays hidden while the list is empty.
 */
package com.selbero.azimov.sections;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.fragments.ReminderFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.navigation.SessionState;
import com.selbero.azimov.navigation.SessionStateHolder;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;
import com.squareup.otto.Subscribe;

public class CalendarReminderSection extends DetailsSection
        implements LifecycleListener {

    /**
     * One pickable reminder row: the event id, the formatted time range used as its label, and two
     * flags that choose which icon the picker shows for it.
     */
    private static class ReminderEntry {

        int id;

        String label;

        boolean multiple;

        boolean calendarLinked;

        private ReminderEntry(int id, String label, boolean multiple,
                boolean calendarLinked) {
            this.id = id;
            this.label = label;
            this.multiple = multiple;
            this.calendarLinked = calendarLinked;
        }

        /**
         * ArrayAdapter fills R.id.title from toString, so the label is the text the dialog lists.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    private static class ReminderAdapter extends ArrayAdapter<ReminderEntry> {

        public ReminderAdapter(Context context, List<ReminderEntry> objects) {
            super(context, R.layout.reminder_sibling,
                    R.id.title, objects);
        }

        /**
         * A linked single reminder shows only ic_alert, a linked multiple one only ic_reminder,
         * and an unlinked one neither. INVISIBLE keeps the icon space, so titles stay aligned.
         * Every branch sets both icons because a recycled row view keeps the visibility left by
         * the previous row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ReminderEntry entry = this.getItem(position);
            if (entry.calendarLinked) {
                if (!entry.multiple) {
                    v.findViewById(R.id.ic_reminder)
                            .setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.ic_alert)
                            .setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.ic_reminder)
                            .setVisibility(View.VISIBLE);
                    v.findViewById(R.id.ic_alert)
                            .setVisibility(View.INVISIBLE);
                }
            } else {
                v.findViewById(R.id.ic_reminder)
                        .setVisibility(View.INVISIBLE);
                v.findViewById(R.id.ic_alert)
                        .setVisibility(View.INVISIBLE);
            }
            return v;
        }
    }

    /**
     * Starts as an empty Vector so getVisibility and hasReminder can read it before the first load
     * finishes; readReminders later replaces it with a new ArrayList.
     */
    private List<ReminderEntry> reminders = new Vector<>();

    /**
     * Taken from the callbacks and used only to request the permission; the request is skipped
     * once the fragment is gone.
     */
    private WeakReference<Fragment> contextRef;

    /**
     * Tracks the WRITE_CALENDAR permission, which is checked on every tap of the row.
     */
    private PermissionRequest reminderFlagStore = new
            PermissionRequest(Manifest.permission.WRITE_CALENDAR);

    public CalendarReminderSection(Cursor cursor,
            DetailsCallbacks callbacks, DataObject dataObject) {
        super(cursor, callbacks, dataObject);
        contextRef = callbacks.getFragmentReference();
    }

    /**
     * The loader is built on the calling thread, but its query runs on the default pool. The
     * handler bound to the main looper lets readReminders hand the view refresh back to the UI
     * thread.
     */
    private void startReminderLoad() {

        // query the data of the associated reminders
        CursorLoader loader = ((Event) item).queryDetail(context);
        final Handler handler = new Handler(context.getMainLooper());
        ThreadPools.getDefault()
                .execute(() -> readReminders(loader, handler));
    }

    /**
     * With zero or one entry, the editor opens for the shown event's own serial rather than an
     * entry's id. Only two or more entries need a choice.
     */
    private void onReminderClicked() {

        Event event = (Event) item;
        if (reminders.size() > 1) {
            showReminderDialog();
        } else {
            showReminderEditor(event.getSerial());
        }
    }

    @Override
    public void onSectionDestroy() {
        // nothing to do
    }

    /**
     * Lists the loaded entries under the add or edit title; picking one opens that event's dialog
     * by its id, and the negative button only dismisses. Nothing is shown once there is no
     * activity.
     */
    private void showReminderDialog() {
        // the title depends on whether a reminder is already set
        String title = reminderTitle(hasReminder());

        final FragmentActivity activity = getActivity();
        if (activity != null) {

            // build the adapter
            final ReminderAdapter adapter = new ReminderAdapter(context,
                    reminders);

            // show the dialog for user to pick which one to edit
            final DialogInterface.OnClickListener onClick =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // which is the adapter position; it indexes reminders directly because
                            // the adapter wraps that same list.
                            int serial = reminders.get(which).id;
                            EventAdapter.showEventDialog(activity, serial);
                        }
                    };

            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setAdapter(adapter, onClick)
                    .setNegativeButton(R.string.done, null)
                    .create()
                    .show();
        }
    }

    /**
     * Returns early while view is null, since both the background load and bus events can call
     * this.
     */
    private void updateReminderViews() {
        if (view == null) {
            return;
        }

        ImageButton reminderImage =
                view.findViewById(R.id.btn_reminder);
        // The item's Reminder drives the button icon; it may be null before it is loaded.
        Reminder reminder = item.getLayout();
        CalendarHelper.showReminderState(reminder, reminderImage);

        TextView title = view.findViewById(R.id.title);
        // this relies on hasReminder()
        title.setText(reminderTitle(hasReminder()));
    }

    /**
     * True when the item's own reminder is multiple or calendar linked, or when any loaded entry
     * has either flag. With no reminder loaded yet and an empty list it returns false, so the
     * title reads as "add" rather than "edit".
     */
    private boolean hasReminder() {

        Reminder reminder = item.getLayout();
        if (reminder == null) {
            // do nothing, the reminder is NOT loaded yet
        } else if (reminder.hasMultiple() || reminder.isCalendarLinked()) {
            return true;
        }

        // also consider the loaded reminders
        for (ReminderEntry entry : reminders) {
            if ((entry.calendarLinked) || (entry.multiple)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Posted by readReminders after each load, so the text, the icon and the row's visibility all
     * reflect the new list.
     */
    private void refreshReminders() {
        updateReminderViews();
        updateVisibility();
    }

    /**
     * Uses the edit text when edit is true and the add text otherwise, upper-cased in the default
     * locale.
     */
    private String reminderTitle(boolean edit) {
        String title;
        if (edit) {
            title = LocalizedStrings.getEditReminderText();
        } else {
            title = LocalizedStrings.getAddReminderText();
        }

        return title.toUpperCase();
    }

    /**
     * The serial reaches the fragment through its arguments under "event_serial"; the dialog is
     * not shown while the activity is finishing.
     */
    private void showReminderEditor(long serial) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ReminderFragment reminderFragment = new ReminderFragment();

            Bundle args = new Bundle();
            args.putLong("event_serial", serial);
            reminderFragment.setArguments(args);

            if (!activity.isFinishing()) {
                reminderFragment.show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Runs on a pool thread. It loads the cursor synchronously, reads the id and time columns by
     * their position in Event.columns(), and keeps a row only when its reminder can be set. A null
     * cursor leaves the list as it was but still posts the refresh. Example: three rows of which
     * two canRemind give two entries, so a tap opens the picker dialog.
     */
    private void readReminders(CursorLoader loader, Handler handler) {
        Cursor c = loader.loadInBackground();

        if (c != null) {
            try {
                // The list is sized to the row count and assigned before it is filled, so it grows
                // as rows are read.
                reminders = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    int eventId =
                            c.getInt(Event.columns().indexOf("_id"));

                    String timeStart = c.getString(
                            Event.columns().indexOf("event.time_start"));
                    String timeStop = c
                            .getString(Event.columns()
                                    .indexOf("event.time_stop"));
                    String timeDisplay = c
                            .getString(
                                    Event.columns()
                                            .indexOf("event.time_display"));
                    String date = Event
                            .formatDatabaseTimeRange(timeStart, timeStop,
                                    timeDisplay);

                    // Each row's flags come from a new Event built for that id, not from the
                    // cursor's own columns.
                    Event.EventReminder remind = new Event.EventReminder(new Event(
                            eventId));

                    if (remind.canRemind()) {
                        reminders.add(new ReminderEntry(eventId, date,
                                remind.hasMultiple(), remind
                                .isCalendarLinked()));
                    }
                }
            } catch (Throwable e) {
                // On any failure the cursor is closed and the throwable rethrown, so no refresh is
                // posted for that load.
                CursorUtils.closeQuietly(c);
                throw e;
            }
        }
        CursorUtils.closeQuietly(c);
        // The refresh touches views, so it is posted to the main looper.
        handler.post(() -> refreshReminders());
    }

    /**
     * Disabled reminders detach the row entirely, while an empty list only hides it. Since the
     * list starts empty, the row stays hidden until a load finds at least one entry.
     */
    @Override
    public DetailsRow.VisibilityState getVisibility() {
        if (!isEnabled()) {
            return DetailsRow.VisibilityState.NOT_ATTACHED;
        } else if (reminders.isEmpty()) {
            return DetailsRow.VisibilityState.HIDDEN;
        } else {
            return DetailsRow.VisibilityState.VISIBLE;
        }
    }

    /**
     * The view is refreshed when the changed session equals the item or when remove is set. A
     * removal stops there; otherwise the first entry whose id matches session.getEventId() takes
     * the new flags, and the view is refreshed again.
     */
    private void updateReminder(Reminder session, boolean remove) {
        if (item.equals(session) || remove) {
            // updated event
            updateReminderViews();
        }

        if (remove || reminders == null) {
            return;
        }

        // search and update the internal reminders
        for (ReminderEntry entry : reminders) {
            // by comparing the event id
            if (session.getEventId() == entry.id) {
                entry.multiple = session.hasMultiple();
                entry.calendarLinked = session.isCalendarLinked();
                updateReminderViews();
                break;
            }
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // nothing to do
    }

    /**
     * Inflates the row and hides the reminder button when the theme flag is false (it defaults to
     * true). It then wires the tap and starts the background load; every call starts a new load.
     */
    @Override
    protected View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater
                .inflate(R.layout.section_reminder, parent,
                        false);

        if (!ThemeLookup
                .getBooleanValue(
                        "THEME_DETAIL_SECTION_CALENDAR_REMINDER_IMAGE_ENABLED",
                        true)) {
            ViewUtils.setVisible(
                    view.findViewById(R.id.btn_reminder),
                    View.GONE);
        }

        // Without the permission, the tap only requests it and does not open anything.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lets start by verification of the permission
                if (reminderFlagStore.isGranted()) {
                    // If the permission has been granted, just run the function
                    onReminderClicked();
                } else {
                    // If we do not have the permission to use the
                    // calendar, just ask the user directly
                    Fragment dialogFragment = contextRef.get();
                    if (dialogFragment != null) {
                        reminderFlagStore
                                .request(R.string.error_permission_add_reminder,
                                        dialogFragment, 9);
                    }
                }
            }
        });

        startReminderLoad();
        return view;
    }

    @Override
    public void onShow() {
        // nothing to do
    }

    @Override
    public void onHide() {
        // nothing to do
    }

    @Override
    public void onCreate(Bundle state) {
        // nothing to do
    }

    @Override
    public void onSaveState(Bundle state) {
        // nothing to do
    }

    @Override
    public void onStart() {
        // Registration lasts from onStart to onStop, so the @Subscribe methods fire only while the
        // section is started.
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
    }

    @Override
    public void onRefresh() {
        // nothing to do
    }

    @Override
    public boolean canCollapse() {
        return false;
    }


    @Subscribe
    public void onCalendarChange(SessionState state) {
        // Both bus events carry a session and a flag, and the flag is passed on as remove.
        updateReminder(state.session, state.flag);
    }

    @Subscribe
    public void onReminderChange(SessionStateHolder state) {
        updateReminder(state.session, state.flag);
    }

    /**
     * getVisibility maps a false value here to NOT_ATTACHED.
     */
    protected Boolean isEnabled() {
        return AppConfig.isEnableReminders();
    }
}
