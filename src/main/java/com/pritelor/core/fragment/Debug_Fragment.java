/*
 * Builds a debug menu entirely in code: a ScrollView holding one vertical LinearLayout to which
 * switches, buttons and text sections are appended in a fixed order. Each switch writes one flag
 * to the DebugSettings singleton, and the date and time pickers store a debug datetime there, then
 * refresh the button labels through an UpdateHandler. When Util.isDataReady() is false the view is
 * hidden and UnlockDialogFragment asks for a password; a correct one calls back onActivityResult
 * with result 21342, which shows the view again. User roles are read off the main thread and
 * appended when the query returns.
 */
package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.account.Role;
import com.pritelor.core.account.SqlRoleStore;
import com.pritelor.core.app.AppInfo;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.DebugSettings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.pritelor.core.view.WeightedRowLayout;
import com.pritelor.push.PushComponents;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Debug menu fragment
 */
@SuppressLint("SetTextI18n")
public class Debug_Fragment extends BaseFragment {

    /**
     * Refreshes the date and time labels after a picker stores a value. The pickers call
     * dispatchMessage, which runs handleMessage at once on the calling thread instead of queuing
     * the message, and the handler keeps a strong reference to the fragment.
     */
    private static class UpdateHandler extends android.os.Handler {
        final Debug_Fragment fragment;

        UpdateHandler(Debug_Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fragment.updateDateTimeLabels();
        }
    }

    /**
     * Password prompt shown while the menu is hidden; it reports success through its target
     * fragment, which onViewCreated sets.
     */
    public static final class UnlockDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Password input
            final EditText text = new EditText(getContext());
            // Black text keeps the input readable on the dialog background regardless of the debug
            // text colour.
            text.setTextColor(Color.BLACK);

            // AlertDialog buttons close the dialog after their handler runs, so a wrong password
            // simply closes it and the menu stays hidden.
            return new AlertDialog.Builder(getActivity()).
                    setView(text).setPositiveButton(R.string.go, (dialog, which) -> this.checkPasswordAndUnlock(text, dialog, which)).
                    setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which)).
                    create();
        }

        private void checkPasswordAndUnlock(EditText text, DialogInterface dialog, int which) {
            final String password = text.getText().toString();
            // Any other input returns without calling back; a match calls the target's
            // onActivityResult with result 21342, the code Debug_Fragment checks for.
            if (!password.equals("<debug-password>"))
                return;

            // Tell the target fragment to unlock the debug menu
            getTargetFragment().onActivityResult(0, 21342, null);
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Picks the time of day for the debug datetime; handler is assigned by showTimePicker after
     * construction and may be null.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        android.os.Handler handler;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The dialog opens at the real current time, not at any stored debug datetime.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this,
                    hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Only hour and minute are replaced: day, seconds and milliseconds come from the stored
         * debug datetime, or from now when none is stored. Example: a stored value at 10:15 and a
         * pick of 18:30 keep that day and become 18:30.
         */
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            final Calendar c = Calendar.getInstance();

            // Start from the current debug date, if any
            final Date currentDebugDate = DebugSettings.getInstance().getDebugDatetime();
            if (currentDebugDate != null)
                c.setTime(currentDebugDate);

            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);

            final Date date = c.getTime();
            DebugSettings.getInstance().setDebugDatetime(date);
            // Without a handler the value is still stored; only the label refresh is skipped.
            if (handler != null)
                handler.dispatchMessage(new Message());
        }
    }

    /**
     * Date counterpart of TimePickerFragment; month is zero-based in both DatePicker and Calendar,
     * so it is passed through unchanged.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        android.os.Handler handler;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Like the time picker, it opens on today's date rather than on the stored debug date.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();

            final Date currentDebugDate = DebugSettings.getInstance().getDebugDatetime();
            // Starting from the stored debug datetime keeps its time of day when only the date
            // changes.
            if (currentDebugDate != null)
                c.setTime(currentDebugDate);
            else {
                // With no prior debug date, the time is set to noon on the Calendar.HOUR_OF_DAY
                // field.
                c.set(Calendar.HOUR_OF_DAY, 12);
                c.set(Calendar.MINUTE, 0);
            }

            // Year, month and day are written after the base time is chosen, so the picked date
            // replaces whatever date the base held.
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, day);

            final Date date = c.getTime();
            DebugSettings.getInstance().setDebugDatetime(date);
            if (handler != null)
                handler.dispatchMessage(new Message());
        }
    }

    /**
     * Last text typed in the open-nav dialog, used to prefill the next dialog for as long as this
     * fragment instance lives.
     */
    private String customUrl = "";

    /**
     * Assigned in onViewCreated and made visible by onActivityResult after a correct password.
     */
    private View rootView;

    /**
     * Created by addDateTimeSection and relabelled by updateDateTimeLabels; they stay null until
     * that section is built.
     */
    private Button dateButton;
    private Button timeButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        final ScrollView root = new ScrollView(context);

        // Provide some padding for ScrollView
        final int padding = Util.toDimensionPx(8);
        root.setPadding(padding, padding, padding, padding);

        // Scroll container
        final LinearLayout scrollContainer = new LinearLayout(context);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        // The container must be the ScrollView's first child, because showUserRoles finds it with
        // getChildAt(0).
        root.addView(scrollContainer);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The theme lookup may give null, hence the null check before each setTextColor.
        final Integer textColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.debug_text).getInteger();

        // Debug mode
        addDebugModeSwitch(scrollContainer, context, textColor, lp);

        // Views appear top to bottom in the order these calls add them.
        addComingSoonSwitch(scrollContainer, context, textColor, lp);
        addSslPinningSwitch(scrollContainer, context, textColor, lp);
        addHiddenFeedbackSwitch(scrollContainer, context, textColor, lp);
        addAnalyticsSyncSwitch(scrollContainer, context, textColor, lp);

        addOpenNavButton(scrollContainer);

        addDateTimeSection(scrollContainer, context, textColor, lp);
        // Must follow addDateTimeSection, which creates the buttons this writes to.
        updateDateTimeLabels();

        // The query completes after onCreateView returns, so the roles section is appended below
        // everything added here, including the Crash button.
        loadUserRoles();

        addConfigurationSection(scrollContainer, context, textColor, lp);

        addClearDbButton(scrollContainer);
        addCrashButton(scrollContainer);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes leave the view's visibility unchanged.
        if (resultCode == 21342)
            rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        // With data not ready the whole menu stays hidden until the password dialog succeeds.
        if (!Util.isDataReady()) {
            view.setVisibility(View.GONE);

            final UnlockDialogFragment f = new UnlockDialogFragment();
            // Setting the target lets the dialog reach this fragment's onActivityResult.
            f.setTargetFragment(this, 1);
            f.show(getFragmentManager(), null); // Pass null as the tag on fragment
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //
    // Private methods
    //

    // Date and time section

    private void addDateTimeSection(LinearLayout scrollContainer, Context context, Integer textColor, LinearLayout.LayoutParams lp) {
        TextView sectionHeader = new TextView(context);
        sectionHeader.setText("Date and Time");
        if (textColor != null) sectionHeader.setTextColor(textColor);

        scrollContainer.addView(sectionHeader, lp);

        // Date, time and Clear buttons share one WeightedRowLayout row.
        WeightedRowLayout layout = new WeightedRowLayout(context);
        scrollContainer.addView(layout, lp);

        dateButton = new Button(context);
        dateButton.setOnClickListener(this::onDateButtonClick);
        layout.addView(dateButton);

        timeButton = new Button(context);
        timeButton.setOnClickListener(this::onTimeButtonClick);
        layout.addView(timeButton);

        Button clearButton = new Button(context);
        clearButton.setText("Clear");
        clearButton.setOnClickListener(this::onClearDateClick);
        layout.addView(clearButton);
    }

    private void onDateButtonClick(View view) {
        showDatePicker();
    }

    private void onTimeButtonClick(View view) {
        showTimePicker();
    }

    private void onClearDateClick(View view) {
        // A null debug datetime shows as "Not set" on both buttons.
        DebugSettings.getInstance().setDebugDatetime(null);
        updateDateTimeLabels();
    }

    private void updateDateTimeLabels() {
        final Date currentDebugDate = DebugSettings.getInstance().getDebugDatetime();

        // Uses the default locale's date and time formats, so the two buttons show the date part
        // and the time part of the same stored value.
        dateButton.setText(currentDebugDate == null ? "Not set" :
                SimpleDateFormat.getDateInstance().format(currentDebugDate));

        timeButton.setText(currentDebugDate == null ? "Not set" :
                SimpleDateFormat.getTimeInstance().format(currentDebugDate));
    }

    private void showTimePicker() {
        // Create a new instance of TimePickerFragment and show it
        TimePickerFragment fragment = new TimePickerFragment();
        // A fresh handler for each picker ties that picker's callback to this fragment's labels.
        fragment.handler = new UpdateHandler(Debug_Fragment.this);
        fragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    private void showDatePicker() {
        // Create a new instance of DatePickerFragment and show it
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.handler = new UpdateHandler(Debug_Fragment.this);
        fragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    // Feedback

    private static void setHiddenFeedback(CompoundButton button, boolean isChecked) {
        // Static so it can serve as a method-reference listener; the button argument is not
        // needed.
        DebugSettings.getInstance().setShowHiddenFeedback(isChecked);
    }

    // User roles view setup

    private void loadUserRoles() {
        SqlRoleStore store = new SqlRoleStore(UserDataDatabase.getInstance().openDatabase());
        // Each Role becomes "id: name" and the list is joined with newlines, one role per line.
        // The query runs on the io scheduler and the text arrives on the main thread; an error
        // only logs its message, and no roles section is added.
        store.getRoles().map(Debug_Fragment::formatEntry).toList().map(Debug_Fragment::joinLines)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUserRoles, Debug_Fragment::logError);
    }

    private static String joinLines(List text) throws Exception {
        return TextUtils.join("\n", text);
    }

    private static String formatEntry(Role entry) throws Exception {
        return entry.getRoleId() + ": " + entry.getRoleName();
    }

    private static void logError(Throwable e) throws Exception {
        Logger.logDebug(Debug_Fragment.class.getSimpleName(), e.getMessage());
    }

    private void showUserRoles(String text) {
        View root = getView();

        // getView is null when the view is gone by the time the query returns, and the roles are
        // then dropped.
        if (root instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) root;
            // Relies on onCreateView having made the vertical LinearLayout the ScrollView's only
            // child.
            LinearLayout scrollContainer = (LinearLayout) scrollView.getChildAt(0);

            // Visual configuration
            Context context = getContext();
            // Colour and layout params are rebuilt because onCreateView kept them only as locals.
            Integer textColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.debug_text).getInteger();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            TextView roleLabel = new TextView(getContext());
            roleLabel.setText("User Roles");
            if (textColor != null) roleLabel.setTextColor(textColor);
            scrollContainer.addView(roleLabel, lp);

            TextView roles = new TextView(getContext());
            roles.setText(text);
            final int padding = Util.toDimensionPx(4);
            roles.setPadding(padding, padding, padding, padding);
            if (textColor != null) roles.setTextColor(textColor);
            scrollContainer.addView(roles, lp);
        }
    }

    private static void setComingSoonPids(CompoundButton button, boolean isChecked) {
        DebugSettings.getInstance().setShowComingSoonPids(isChecked);
    }

    private void addHiddenFeedbackSwitch(LinearLayout scrollContainer, Context context, Integer textColor, LinearLayout.LayoutParams lp) {
        Switch hiddenFeedbackSwitch = new Switch(context);
        hiddenFeedbackSwitch.setText("Show hidden feedback");
        if (textColor != null) hiddenFeedbackSwitch.setTextColor(textColor);
        // The saved state is set before the listener is attached, so restoring it does not write
        // the flag back; the other switches follow the same order.
        hiddenFeedbackSwitch.setChecked(DebugSettings.getInstance().isShowHiddenFeedback());
        hiddenFeedbackSwitch.setOnCheckedChangeListener(Debug_Fragment::setHiddenFeedback);
        scrollContainer.addView(hiddenFeedbackSwitch, lp);
    }

    private void addCrashButton(LinearLayout scrollContainer) {
        Button crashApp = new Button(scrollContainer.getContext());
        crashApp.setOnClickListener(Debug_Fragment::crashApp);
        crashApp.setText("Crash!");

        scrollContainer.addView(crashApp);
    }

    private void addClearDbButton(LinearLayout scrollContainer) {
        Button resetDbVersion = new Button(scrollContainer.getContext());
        resetDbVersion.setOnClickListener(Debug_Fragment::resetDbVersion);
        resetDbVersion.setText("Clear DB Version");

        scrollContainer.addView(resetDbVersion);
    }

    private void addConfigurationSection(LinearLayout scrollContainer, Context context, Integer textColor, LinearLayout.LayoutParams lp) {
        TextView configuration = new TextView(context);
        configuration.setText("Configuration");
        if (textColor != null) configuration.setTextColor(textColor);
        scrollContainer.addView(configuration, lp);

        // Actual version information
        TextView textData = new TextView(context);
        // The text is a snapshot taken while the view is built and is not refreshed later.
        AppInfoProvider provider = ProductBase.getInstance().getComponent(AppInfoProvider.class);
        AppInfo info = provider.buildInfo();

        StringBuilder appVersion = new StringBuilder();
        appVersion.append("Device: ").append(info.getBrand()).append(" ").append(info.getDevice()).append(" ").append(info.getModel()).append("\n");
        appVersion.append("OS: ").append(info.getOsVersion()).append("\n");
        appVersion.append("Event Code: ").append(info.getEventCode()).append("\n");
        appVersion.append("App Code: ").append(info.getAppCode()).append("\n");
        appVersion.append("Cluster Group: ").append(info.getClusterGroup()).append("\n");
        appVersion.append("Eventbase Product Version: ").append(info.getProductVersion()).append("\n");
        appVersion.append("App Version: ").append(info.getAppVersion()).append("\n");

        String scheduleDbVersion = Integer.toString(info.getScheduleDbVersion());
        // The prefix is "S " when Settings.isLiveApi() is true and "L " otherwise; the attendee
        // line below uses the same rule and is skipped when its version is blank.
        if (Util.isNotBlank(scheduleDbVersion))
            appVersion.append("Schedule DB Version: ").append(Settings.isLiveApi() ? "S " : "L ").append(scheduleDbVersion).append("\n");

        String attendeeDbVersion = info.getAttendeeDbVersion();
        if (Util.isNotBlank(attendeeDbVersion))
            appVersion.append("Attendee DB Version: ").append(Settings.isLiveApi() ? "S " : "L ").append(attendeeDbVersion).append("\n");

        final PushComponents pushComponents = ProductBase.getInstance().getComponent(PushComponents.class);
        final String tok = pushComponents.getStore().getAppKey();
        // The push token line appears only when the store holds a non-null, non-empty app key.
        if (tok != null && tok.length() > 0)
            appVersion.append("Push Device Token: ").append(tok).append("\n");

        // The cache folder line is likewise skipped when no path is returned.
        final String cacheLoc = StorageManager.getCacheDir(context);
        if (cacheLoc != null && cacheLoc.length() > 0)
            appVersion.append("Cache folder: ").append(cacheLoc).append("\n");

        appVersion.append("\n").append("Modules:").append("\n");

        // One indented line per settings map entry, written as "    key (value)".
        for (Map.Entry<String, String> entry : ProductBase.getInstance().getSettingsMap().entrySet())
            appVersion.append("    ").append(entry.getKey()).append(" (").append(entry.getValue()).append(")").append("\n");

        textData.setText(appVersion.toString());

        if (textColor != null)
            textData.setTextColor(textColor);

        final int padding = Util.toDimensionPx(4);
        textData.setPadding(padding, padding, padding, padding);

        scrollContainer.addView(textData, lp);
    }

    private void addDebugModeSwitch(LinearLayout scrollContainer, Context context, Integer textColor, LinearLayout.LayoutParams lp) {
        Switch debugMode = new Switch(context);
        debugMode.setText("Debug Mode");
        if (textColor != null) debugMode.setTextColor(textColor);
        // Each switch mirrors one DebugSettings getter on open and writes through the matching
        // setter on change.
        debugMode.setChecked(DebugSettings.getInstance().isDebugMode());
        debugMode.setOnCheckedChangeListener(Debug_Fragment::setDebugMode);
        scrollContainer.addView(debugMode, lp);
    }

    private void addComingSoonSwitch(LinearLayout scrollContainer, Context context, Integer textColor, LinearLayout.LayoutParams lp) {
        Switch comingSoonSwitch = new Switch(context);
        comingSoonSwitch.setText("Show Coming Soon PIDs");
        if (textColor != null) comingSoonSwitch.setTextColor(textColor);
        comingSoonSwitch.setChecked(DebugSettings.getInstance().isShowComingSoonPids());
        comingSoonSwitch.setOnCheckedChangeListener(Debug_Fragment::setComingSoonPids);
        scrollContainer.addView(comingSoonSwitch, lp);
    }

    private void addSslPinningSwitch(LinearLayout scrollContainer, Context context, Integer textColor, LinearLayout.LayoutParams lp) {
        Switch sslPinningSwitch = new Switch(context);
        sslPinningSwitch.setText("Disable SSL Pinning");
        if (textColor != null) sslPinningSwitch.setTextColor(textColor);
        sslPinningSwitch.setChecked(DebugSettings.getInstance().isDisableSslPinning());
        sslPinningSwitch.setOnCheckedChangeListener(Debug_Fragment::setSslPinning);
        scrollContainer.addView(sslPinningSwitch, lp);
    }

    private void addAnalyticsSyncSwitch(LinearLayout scrollContainer, Context context, Integer textColor, LinearLayout.LayoutParams lp) {
        Switch analyticsSyncSwitch = new Switch(context);
        analyticsSyncSwitch.setText("Enable instant sync to Analytics");
        if (textColor != null) analyticsSyncSwitch.setTextColor(textColor);
        analyticsSyncSwitch.setChecked(DebugSettings.getInstance().isInstantSync());
        analyticsSyncSwitch.setOnCheckedChangeListener(Debug_Fragment::setAnalyticsSync);
        scrollContainer.addView(analyticsSyncSwitch, lp);
    }

    // Custom open nav url section

    private void addOpenNavButton(LinearLayout scrollContainer) {
        Button openNav = new Button(scrollContainer.getContext());
        openNav.setText(R.string.debug_open_nav);
        openNav.setOnClickListener(this::showUrlDialog);
        // Uses its own full-width params rather than lp, with the same width and height rules.
        scrollContainer.addView(openNav, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void showUrlDialog(View view) {
        // Prefilled with the previous entry so a URL can be edited and retried.
        final EditText text = new EditText(getContext());
        text.setTextColor(Color.BLACK);
        text.setText(customUrl);

        new AlertDialog.Builder(getActivity()).
                setView(text).setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is saved even when it is not a valid URI, so the next dialog shows it
                // again.
                customUrl = String.valueOf(text.getText());
                // An invalid URI makes URI.create throw IllegalArgumentException, which is logged
                // and ignored.
                try {
                    URI uri = URI.create(customUrl);
                    // Navigation is posted through ActionDispatcher as a Nav built from the parsed
                    // URI.
                    ActionDispatcher.post(new Nav(uri));
                } catch (IllegalArgumentException e) {
                    Logger.logDebug(Debug_Fragment.class.getSimpleName(), e.getMessage());
                }
            }
        }).setNegativeButton(android.R.string.cancel, Debug_Fragment::dismissDialog).
                create().show();
    }

    // Shared

    private static void setDebugMode(CompoundButton button, boolean isChecked) {
        // These static setters only forward the new checked state to DebugSettings.
        DebugSettings.getInstance().setDebugMode(isChecked);
    }

    private static void setAnalyticsSync(CompoundButton button, boolean isChecked) {
        DebugSettings.getInstance().setInstantSync(isChecked);
    }

    private static void setSslPinning(CompoundButton button, boolean isChecked) {
        DebugSettings.getInstance().setDisableSslPinning(isChecked);
    }

    private static void crashApp(View view) {
        // The exception is not caught, so it propagates out of the click handler and ends the app.
        throw new IllegalStateException("Crashed!");
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void resetDbVersion(View view) {
        final String TABLE_INFO = "info";
        final String DB_VERSION = "db_version";

        final ContentValues values = new ContentValues();
        // Sets db_version to 1 in every row of the info table, since the update passes no where
        // clause; nothing happens when no database is open or it exposes no SQLiteDatabase.
        values.put(DB_VERSION, 1);

        /* DATABASE ACCESS */

        SqliteDB db = DatabaseManager.getOpenDatabase();
        if (db != null) {
            SQLiteDatabase sdb = db.getDatabase();
            if (sdb != null) {
                sdb.update(TABLE_INFO, values, null, null);
            }
        }
    }
}
