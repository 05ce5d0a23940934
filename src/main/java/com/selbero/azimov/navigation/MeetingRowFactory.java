/*
 * Builds and fills the list row view for one meeting and implements MeetingRowSource, so a list
 * can ask each source for its view and its date. The activity is held weakly, and getView returns
 * a blank View once the activity is gone. getView fills in the favorite control, the time range,
 * name and location, the thumbnail and registration image, the highlight background and the
 * reminder button. The reminder button opens ReminderFragment through the static
 * showReminderDialog. A subclass can supply another row layout through getLayoutId.
 */
package com.selbero.azimov.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.MeetingRowSource;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.fragments.ReminderFragment;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;
import java.util.Date;
import androidx.fragment.app.FragmentActivity;

/**
 * Standard util for creating meeting rows
 */
public class MeetingRowFactory implements MeetingRowSource {

    /**
     * Weak, so a row kept by an adapter does not stop the activity from being garbage collected.
     */
    private final WeakReference<FragmentActivity> activityRef;
    private final Meeting meeting;
    /**
     * Computed once in the constructor from two config switches; it only decides whether the
     * favorite control shows its separator.
     */
    private boolean canRemind;

    public MeetingRowFactory(Meeting meeting, FragmentActivity activity) {
        this.meeting = meeting;
        this.activityRef = new WeakReference<>(activity);
        this.canRemind = AppConfig.isEnableEventLeftImageInSchedule() || AppConfig.isEnableCategoryColorInSchedule();
    }

    /**
     * Show reminder dialog
     */
    public static void showReminderDialog(FragmentActivity activityRef, long serial) {
        // The fragment receives the serial under "reminder_serial" in its arguments and is shown
        // with the tag "dialog" on the activity's support fragment manager.
        ReminderFragment reminderDialog = new ReminderFragment();
        Bundle b = new Bundle();
        b.putLong("reminder_serial", serial);
        reminderDialog.setArguments(b);
        reminderDialog.show(activityRef.getSupportFragmentManager(), "dialog");
    }


    /**
     * Show a reminder for this item
     */
    private void showReminder(FragmentActivity activity, View clickedView) {
        // The meeting's serial is used as the reminder serial.
        showReminderDialog(activity, meeting.getSerial());
    }

    /**
     * Handle a click on the row
     */
    private void openDetail(View clickedView) {
        // A row click opens no screen from here; it passes the meeting to
        // ActionDispatcher.refreshEntity.
        ActionDispatcher.refreshEntity(meeting);
    }

    /**
     * Format the time
     */
    private String getTimeText() {
        return Event.formatTimeRange(meeting.getStartTime(), meeting.getEndTime(), null);
    }


    @Override
    public View getView(View view) {
        FragmentActivity activity = activityRef.get();

        // The activity has been collected, so an empty View on the application context is returned
        // and the caller still gets a non-null view.
        if (activity == null) {
            return new View(Controller.getContext());
        }

        final String dateString = getTimeText();

        // Recycled views are reused as given. Anything set conditionally below, such as the
        // separator color, the thumbnail visibility and the registration image, is not reset
        // when the condition fails, so old state can carry over.
        if (view == null) {
            // Only a null view is inflated. A recycled view must come from getLayoutId's layout,
            // because every lookup below except img_registration is used without a null check.
            view = View.inflate(activity, getLayoutId(), null);
        }

        final FavoriteView favorite = view.findViewById(R.id.favorite);
        favorite.bind(meeting, "", activity);
        // A non-empty color must be a form Color.parseColor accepts, such as "#FF0000"; any other
        // string throws IllegalArgumentException.
        if (!TextUtils.isEmpty(meeting.getColor())) {
            favorite.setSeparatorColor(Color.parseColor(meeting.getColor()));
        }
        favorite.setSeparatorVisible(canRemind);

        ((TextView) view.findViewById(R.id.date)).setText(dateString);
        ((TextView) view.findViewById(R.id.name)).setText(meeting.getName());
        ((TextView) view.findViewById(R.id.subtitle)).setText(meeting.getLocation());

        // Each bind sets a new listener, which replaces the one left on a recycled view.
        view.setOnClickListener(v -> openDetail(v));

        final View thumbnailLayout = view.findViewById(R.id.thumbnail_layout);

        if (!AppConfig.isShowMeetingRowThumbnail()) {
            thumbnailLayout.setVisibility(View.GONE);
        }

        final ImageView registrationImageView = view.findViewById(R.id.img_registration);
        String topRightImageName = meeting.getTopRightImage();
        // This is the only lookup that is null-checked, so the layout may leave this image view
        // out.
        if (registrationImageView != null && !TextUtils.isEmpty(topRightImageName)) {
            registrationImageView.setImageDrawable(ThemeLookup.getDrawable(topRightImageName, true));
        }

        ResourceHelper.setBackground(view.findViewById(R.id.content_layout),
                ThemeLookup.DrawableBuilder.create(activity)
                        .withResId(R.color.meeting_row_highlight).getDrawable());

        final ImageButton reminder = view.findViewById(R.id.reminder);
        final View reminderSeparator = view.findViewById(R.id.reminder_separator);
        Reminder rem = meeting.getLayout();
        // Both branches set visibility and the listener, so the reminder state is always reset on
        // a recycled view. The button shows only when reminders are enabled and the meeting has a
        // reminder that is not in the past.
        if (AppConfig.isEnableReminders()
                && rem != null
                && !rem.isPast()) {
            reminder.setVisibility(View.VISIBLE);
            reminderSeparator.setVisibility(View.VISIBLE);
            reminder.setOnClickListener(v -> showReminder(activity, v));
            CalendarHelper.bindReminderButton(rem, reminder);
        } else {
            reminder.setVisibility(View.GONE);
            reminderSeparator.setVisibility(View.GONE);
            reminder.setOnClickListener(null);
        }

        return view;
    }

    @Override
    public Date getDate() {
        // The row's date is the meeting's start time.
        return meeting.getStartTime();
    }

    /**
     * A subclass can return another layout; it must contain the same view ids used in getView.
     */
    protected int getLayoutId() {
        return R.layout.event_row;
    }
}
