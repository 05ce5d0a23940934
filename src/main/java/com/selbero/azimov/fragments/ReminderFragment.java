/*
 * Lets the user pick a reminder time for one event and choose whether that event is in the device
 * calendar, all inside a dialog. restoreState builds one merged list: a header and the reminder
 * rows (trackEvent), then a header and the calendar rows (buildCalendarRows), then a spacer.
 * Reminder rows and calendar rows each open an AlertDialog that offers "all events" or "only
 * this". The choice goes to setReminder or addToCalendar, which update CalendarHelper's global
 * settings, redraw the affected rows and post a bus event. The fields selectedReminder,
 * savedReminder and addedToCalendar are shared state read by the reminder adapter and by
 * refreshCalendarRows.
 */
package com.selbero.azimov.fragments;


import com.selbero.azimov.R;
import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.navigation.SessionState;
import com.selbero.azimov.navigation.SessionStateHolder;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be shown as a dialog, with arguments holding reminder_serial or event_serial, because
 * restoreState calls getDialog() and reads those keys without checking for null.
 */
public class ReminderFragment extends CheckableListFragment {

    /**
     * Row whose click opens the add-to-calendar dialog; its checkmark is set only by
     * refreshCalendarRows.
     */
    protected View addSessionRow;
    /**
     * Row whose click opens the remove-from-calendar dialog; it shares the checkmark logic with
     * addSessionRow.
     */
    protected View noEntryRow;
    /**
     * Shows the calendar name and opens the event in the calendar app; refreshCalendarRows makes
     * it visible only while addedToCalendar is true.
     */
    protected View calendarLinkRow;
    // the divider shown together with the calendar link row
    protected View separatorView;

    /**
     * Set once in restoreState; every other method assumes it is non-null.
     */
    public Reminder reminderItem; // the event (has the reminders attached)
    /**
     * Holds a minutes value taken from getReminderMinutes or reminderValues, not a list index, and
     * is compared against reminderValues entries in the adapter.
     */
    public int selectedReminder; // the reminder time for this event
    // the permission for writing to calendars
    private PermissionRequest writeCalendarPermission = new PermissionRequest(permission.WRITE_CALENDAR);
    // the permission for reading from calendars
    private PermissionRequest readCalendarPermission = new PermissionRequest(permission.READ_CALENDAR);
    /**
     * The global reminder from CalendarHelper; the row whose value equals it gets the apply-all
     * checkmark.
     */
    protected int savedReminder;
    // the pre-defined reminder values
    protected String[] reminderLabels;
    /**
     * Parallel to reminderLabels: label i describes value i, so it needs at least as many entries
     * as reminderLabels or getView indexes past its end.
     */
    protected int[] reminderValues;

    /**
     * Read from reminderItem in buildCalendarRows, then overwritten by each calendar add or remove
     * callback; refreshCalendarRows draws the rows from it.
     */
    protected boolean addedToCalendar;

    @Override
    protected void initialize() {
        screenName = "Reminder Picker";
        trackOnCreate = true;
    }
    /**
     * Sends SessionStateHolder so other subscribers learn the reminder changed; scheduleOnAll
     * tells them whether it was applied globally.
     */
    protected void postReminderToggle(boolean scheduleOnAll) {
        BusProvider.post(new SessionStateHolder(this.reminderItem, scheduleOnAll));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reminder, container, false);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        getDialog().setTitle(R.string.reminders);
        // now, reference session that was passed in some way
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();
        Bundle args = getArguments();
        // reminder_serial takes precedence over event_serial when both keys are present.
        if (args.containsKey("reminder_serial")) {
            reminderItem = new Meeting(args.getLong("reminder_serial")).getLayout();
        } else {
            reminderItem = new Event(args.getLong("event_serial")).getLayout();
        }
        // Must run before buildCalendarRows so the reminder section sits above the calendar
        // section.
        trackEvent(adapter);
        buildCalendarRows(adapter);
        // add a spacer at the end
        adapter.addView(ViewUtils.createSpacer(getActivity(), 100));
        setListAdapter(adapter);
    }

    /**
     * Builds the reminder section: the header, the current and global reminder values, and the
     * label and value arrays. The arrays must be loaded before createReminderAdapter, because the
     * adapter's getView reads them.
     */
    protected void trackEvent(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // setup the event information
        adapter.addView(ViewUtils.HeaderBuilder.create(getActivity(), reminderItem.getTitle()).build());
        // the current reminder value
        selectedReminder = reminderItem.getReminderMinutes();
        // the saved value for global reminders
        savedReminder = CalendarHelper.getGlobalReminder();
        // get the reminder time strings
        reminderLabels = getActivity().getResources().getStringArray(R.array.reminder_strings);
        // also get the values
        reminderValues = getActivity().getResources().getIntArray(R.array.reminder_values);
        // and fill in the list
        adapter.addAdapter(createReminderAdapter());
    }

    /**
     * Inflates the three calendar rows. Their checkmarks and the link row are filled in here only
     * when both permissions are already granted; otherwise a permission request is made and
     * refreshCalendarRows is not called, so the rows stay as inflated.
     */
    protected void buildCalendarRows(com.commonsware.cwac.merge.MergeAdapter adapter) {
        adapter.addView(ViewUtils.HeaderBuilder.create(getActivity(), R.string.add_to_calendar).build());
        // get if the event exists in Calendar
        addedToCalendar = reminderItem.isInCalendar();
        noEntryRow = View.inflate(getActivity(), R.layout.row_title_checkmark, null);
        ((TextView) noEntryRow.findViewById(R.id.title)).setText(R.string.no_entry_in_calendar);
        noEntryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog(false);
            }

        });
        addSessionRow = View.inflate(getActivity(), R.layout.row_title_checkmark, null);
        ((TextView) addSessionRow.findViewById(R.id.title)).setText(R.string.add_this_session_to_calendar);
        addSessionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog(true);
            }

        });
        calendarLinkRow = View.inflate(getActivity(), R.layout.row_calendar_link, null);
        separatorView = ViewUtils.createDivider(getActivity());
        // request permissions to read/write calendars
        boolean writePermission = writeCalendarPermission.isGranted();
        boolean readPermission = readCalendarPermission.isGranted();
        // Example: write granted and read denied gives requestCalendarPermission(true, false),
        // which asks for read.
        if (!(writePermission && readPermission)) {
            requestCalendarPermission(writePermission, readPermission);
        } else {
            refreshCalendarRows();
        }
        // Row order is no-entry, divider, add-session, separatorView, link row; separatorView is
        // separate from the first divider so that it can be hidden along with the link row.
        adapter.addView(noEntryRow);
        adapter.addView(ViewUtils.createDivider(getActivity()));
        adapter.addView(addSessionRow);
        adapter.addView(separatorView);
        adapter.addView(calendarLinkRow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView list = getListView();
        if (list != null) {
            // Padding values are in pixels, applied on all four sides.
            list.setPadding(10, 10, 10, 10);
        }
        View header = getView();
        if (header != null) {
            // Hides the clear button and turns the apply button into a Done button that only
            // dismisses the dialog, since every choice is already applied inside its own
            // confirmation dialog.
            header.findViewById(R.id.clear_btn).setVisibility(View.GONE);
            header.findViewById(R.id.separator).setBackgroundColor(8);
            Button btn = (Button) header.findViewById(R.id.apply_btn);
            btn.setText(R.string.done);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }

            });
        }
    }

    /**
     * the reminder row adapter
     */
    private ArrayAdapter<String> createReminderAdapter() {
        // Each label is put into R.id.title of a row_title_checkmark row; getView then sets that
        // row's checkmark from the shared reminder fields.
        return new ArrayAdapter<String>(getActivity(), R.layout.row_title_checkmark, R.id.title, reminderLabels) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ImageView checkmark = (ImageView) row.findViewById(R.id.checkmark);
                // A match with the global value takes priority over the selected value. Example:
                // savedReminder 15 and selectedReminder 30 give the 15 row a faded apply-all mark
                // and the 30 row a regular mark; when both are 15, only the 15 row is marked, and
                // no fade is applied.
                if (reminderValues[position] == savedReminder) {
                    checkmark.setVisibility(View.VISIBLE);
                    checkmark.setImageResource(R.drawable.checkmark_applyall);
                    if (selectedReminder != savedReminder) {
                        checkmark.setAlpha(40);
                    }
                } else if (reminderValues[position] == selectedReminder) {
                    checkmark.setVisibility(View.VISIBLE);
                    checkmark.setImageResource(R.drawable.checkmark_regular);
                } else {
                    checkmark.setVisibility(View.INVISIBLE);
                }
                // The listener is set again on every getView call because it captures this row's
                // position and rows can be reused.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReminderDialog(position);
                    }

                });
                return row;
            }
        };
    }

    /**
     * refresh the calendar part of the layout
     */
    protected void refreshCalendarRows() {
        // toggle the checkmarks based on what we found
        ImageView noEntryCheck = (ImageView) noEntryRow.findViewById(R.id.checkmark);
        ImageView addSessionCheck = (ImageView) addSessionRow.findViewById(R.id.checkmark);
        // check if we have saved global calendar settings
        Boolean globalCalendar = CalendarHelper.getGlobalCalendarSetting();
        // A null setting means no global calendar choice has been stored. Cases: global true and
        // not added gives a regular mark on no-entry and a faded apply-all mark on add-session;
        // global false and added is the mirror image; when they agree, the matching row gets a
        // full apply-all mark and the other row is hidden.
        if (globalCalendar != null) {
            if (globalCalendar && !this.addedToCalendar) {
                // the calendar settings are true but the event is not added to calendar
                showCheckedState(addSessionCheck, noEntryCheck);
            } else if (!globalCalendar && this.addedToCalendar) {
                // the calendar settings are false but the event is added to the calendar
                showCheckedState(noEntryCheck, addSessionCheck);
            } else if (globalCalendar) {
                // both states are true
                showSelectedState(addSessionCheck, noEntryCheck, true);
            } else {
                // both states are false
                showSelectedState(noEntryCheck, addSessionCheck, true);
            }
        } else {
            // With no global setting, only the event's own state decides, using the regular mark.
            if (this.addedToCalendar) {
                // the calendar value is true
                showSelectedState(addSessionCheck, noEntryCheck, false);
            } else {
                // the calendar value is false
                showSelectedState(noEntryCheck, addSessionCheck, false);
            }
        }
        // The link row and its separator appear only for an event that is in the calendar, with
        // the calendar name from CalendarHelper filled into the title string.
        if (this.addedToCalendar) {
            // now check for the calendar names
            String calendarName = CalendarHelper.getCalendarName(getActivity(), reminderItem);
            final TextView view = ((TextView) calendarLinkRow.findViewById(R.id.title));
            view.setText(getString(R.string.added_to_calendar, calendarName));
            calendarLinkRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarHelper.openCalendar(getActivity(), reminderItem);
                }
            });
            calendarLinkRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        } else {
            calendarLinkRow.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
    }

    /**
     * show the regular checkmark on rootCheck and the faded global checkmark on checkLocation
     */
    protected void showCheckedState(ImageView checkLocation, ImageView rootCheck) {
        // Used when the event's own state disagrees with the global setting: rootCheck marks where
        // the event actually is, and checkLocation marks the global choice.
        rootCheck.setVisibility(View.VISIBLE);
        rootCheck.setImageResource(R.drawable.checkmark_regular);
        checkLocation.setVisibility(View.VISIBLE);
        checkLocation.setImageResource(R.drawable.checkmark_applyall);
        checkLocation.setAlpha(40);
    }

    /**
     * toggle the selected checkbox on the correct location
     */
    protected void showSelectedState(ImageView checkLocation, ImageView otherCheck, boolean state) {
        // state true means the global setting agrees with the event, so the apply-all mark is
        // shown; false shows the regular mark. The alpha is reset to 255 to undo any earlier fade
        // from showCheckedState.
        checkLocation.setVisibility(View.VISIBLE);
        checkLocation.setImageResource(
                state ? R.drawable.checkmark_applyall : R.drawable.checkmark_regular
        );
        checkLocation.setAlpha(255);
        otherCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * The positive button applies the chosen reminder to all events and the neutral button to this
     * event only; cancelling changes nothing.
     */
    protected void showReminderDialog(final int index) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(reminderLabels[index]);
        b.setMessage(reminderItem.getApplyAllMessage());
        b.setCancelable(true);
        b.create();
        b.setPositiveButton(reminderItem.getAllEventsLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setReminder(index, true);
            }

        });
        b.setNeutralButton(reminderItem.getOnlyThisLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setReminder(index, false);
            }

        });
        b.show();
    }

    /**
     * toCalendar true means add and false means remove; only the title and message differ between
     * the two.
     */
    protected void showCalendarDialog(final boolean toCalendar) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        String message;
        if (toCalendar) {
            b.setTitle(reminderItem.getReminderTitle());
            message = reminderItem.getAddAllMessage();
        } else {
            b.setTitle(R.string.no_entry_in_calendar);
            message = reminderItem.getRemoveAllMessage();
        }
        b.setMessage(message);
        b.setCancelable(true);
        b.create();
        // One listener serves both buttons, and `which` tells them apart. Permissions are checked
        // again at click time; if one is missing, it is requested instead of acting, and the user
        // has to choose again after granting it.
        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean writePermission = writeCalendarPermission.isGranted();
                boolean readPermission = readCalendarPermission.isGranted();
                if (writePermission && readPermission) {
                    // The positive button means all events, the neutral button only this one.
                    addToCalendar(toCalendar, (which == DialogInterface.BUTTON_POSITIVE));
                } else {
                    requestCalendarPermission(writePermission, readPermission);
                }
            }

        };
        b.setPositiveButton(reminderItem.getAllEventsLabel(), buttonClickListener);
        b.setNeutralButton(reminderItem.getOnlyThisLabel(), buttonClickListener);
        b.show();
    }

    /**
     * set a reminder for this item, optionally add it to all items
     */
    protected void setReminder(int index, boolean scheduleOnAll) {
        trackAction("Set Reminder", null);
        reminderItem.onReminderAdded();
        // Stores the minutes value for the picked row, not the row index.
        selectedReminder = reminderValues[index];
        // The global path saves through CalendarHelper and posts only once its callback fires, but
        // savedReminder is updated at once so the redraw below marks the row as global. The local
        // path attaches the reminder to this item and posts immediately.
        if (scheduleOnAll) {
            // save it as a global
            CalendarHelper.setGlobalReminder(getActivity(), selectedReminder, new CalendarHelper.CalendarAddCallback() {
                @Override
                public void onComplete() {
                    postReminderToggle(true);
                }
            });
            savedReminder = selectedReminder;
        } else {
            reminderItem.addReminder(selectedReminder);
            postReminderToggle(false);
        }
        ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
    }

    /**
     * add this event to calendar
     */
    protected void addToCalendar(final boolean toCalendar, final boolean allEvents) {
        trackAction("Add to calendar", null);
        reminderItem.onReminderAdded();
        // A one-element list for the single-event add and remove calls; the all-events calls do
        // not use it.
        List<Reminder> reminders = new ArrayList<Reminder>();
        reminders.add(reminderItem);
        // Four outcomes: add all, add this, remove all, remove this. Each callback updates
        // addedToCalendar, redraws the calendar rows and posts a bus event.
        if (toCalendar) {
            if (allEvents) {
                // add all events to calendar
                CalendarHelper.addAllToCalendar(getActivity(), new CalendarHelper.CalendarAddDoneCallback() {
                    @Override
                    public void onComplete() {
                        // calendar add is done
                        addedToCalendar = true;
                        // Only the all-events paths change the global setting. A single-event
                        // change can therefore disagree with it; for example, global true followed
                        // by removing this event shows a regular mark on no-entry and a faded
                        // apply-all mark on add-session.
                        CalendarHelper.setGlobalCalendarSetting(true);
                        refreshCalendarRows();
                        postCalendarAdd(true);
                    }

                });
            } else {
                // add this event to calendar
                CalendarHelper.addToCalendar(getActivity(), new CalendarHelper.CalendarAddDoneCallback() {
                    @Override
                    public void onComplete() {
                        // calendar add is done
                        addedToCalendar = true;
                        refreshCalendarRows();
                        postCalendarAdd(false);
                    }

                }, reminders);
            }
        } else if (allEvents) {
            // remove all events from calendar
            CalendarHelper.removeAllFromCalendar(getActivity(), new CalendarHelper.CalendarRemoveCallback() {
                @Override
                public void onComplete() {
                    // calendar remove is done
                    addedToCalendar = false;
                    CalendarHelper.setGlobalCalendarSetting(false);
                    refreshCalendarRows();
                    postCalendarAdd(true);
                }

            });
        } else {
            // remove this event from calendar
            CalendarHelper.removeFromCalendar(getActivity(), new CalendarHelper.CalendarRemoveCallback() {
                @Override
                public void onComplete() {
                    // calendar remove is done
                    addedToCalendar = false;
                    refreshCalendarRows();
                    postCalendarAdd(false);
                }

            }, reminders);
        }
    }

    /**
     * Posted after both additions and removals; allEvents tells subscribers whether the change was
     * global.
     */
    private void postCalendarAdd(boolean allEvents) {
        BusProvider.post(new SessionState(reminderItem, allEvents));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the PermissionRequest that matches the request code; other
        // codes are ignored.
        switch (requestCode) {
            case 9:
                writeCalendarPermission.isGrantedResult(grantResults);
                break;
            case 10:
                readCalendarPermission.isGrantedResult(grantResults);
                break;
            default:
                break;
        }
    }

    /**
     * request permissions for read or write calendars
     */
    private void requestCalendarPermission(boolean writePermission, boolean readPermission) {
        // Asks for only one permission per call, write first. Example: with both missing, write is
        // requested now, and read is requested on a later call, such as the next calendar dialog
        // click, once write is granted.
        if (!(readPermission && writePermission)) {
            // getActivity() can be null when the fragment is detached; the request is skipped in that case.
            if (getActivity() != null) {
                String message;
                PermissionRequest permissionRequest;
                if (!writePermission) {
                    message = LocalizedStrings.getWriteCalendarRequestMessage();
                    permissionRequest = writeCalendarPermission;
                } else {
                    message = LocalizedStrings.getReadCalendarRequestMessage();
                    permissionRequest = readCalendarPermission;
                }
                permissionRequest.request(message, this, 9);
            }
        }
    }

}
