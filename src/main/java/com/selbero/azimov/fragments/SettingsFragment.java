/*
 * Builds a settings screen in code from AppConfig flags and feature checks, then binds each row to
 * the SDK components fetched in onCreate. onCreateView creates a row only when its is...Enabled
 * predicate holds and leaves the field null otherwise. onViewCreated then runs every refresh
 * method, and each one returns early on a null row. Rows are configured through RowBuilder, whose
 * apply pushes text, state and listeners in one step. Listeners write straight to a component, go
 * through the location permission with request codes 1 and 2, or run a server call behind a
 * progress dialog and undo the switch on failure.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.bus.EventBus;
import com.pritelor.analytics.model.BusSettings;
import com.pritelor.analytics.model.EventResult;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.account.UserSyncManager;
import com.pritelor.core.app.ProductBase;
import com.pritelor.push.PushComponents;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.interfaces.ChangeGate;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.LogoutHelper;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.SettingsItemView;
import com.selbero.azimov.view.SettingsSectionView;

/**
 * Settings fragment
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Component references obtained in onCreate; the refresh and listener methods read them
     * without null checks, so they rely on onCreate having run first.
     */
    private EventBus eventBus;
    private PushComponents pushComponents;
    private BeaconComponent beaconComponent;

    /**
     * Each row field stays null unless onCreateView added the row, and every refresh method treats
     * that null as meaning the row is hidden.
     */
    private SettingsItemView attendeeListToggle;
    private SettingsItemView proximityToggle;
    private SettingsItemView locationToggle;
    private SettingsItemView sharingToggle;
    private SettingsItemView pushAlertToggle;
    private SettingsItemView pushToggle;
    private SettingsItemView messagingToggle;
    private SettingsItemView chatToggle;

    private Button logoutButton;

    /**
     * One ACCESS_FINE_LOCATION request shared by the push-location and proximity rows; both rows
     * show as checked only while it is granted.
     */
    private PermissionRequest locationPermission = new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION);


    /**
     * Checked only when location permission is granted and the beacon manager is enabled, so a
     * revoked permission shows the row off even if beacons were left on.
     */
    private void refreshProximityToggle() {
        if (proximityToggle == null) {
            return;
        }

        RowBuilder row = new RowBuilder(proximityToggle)
                .setTitle(LocalizedStrings.getBeaconsSettingText())
                .setSubtitle(LocalizedStrings.getBeaconsSettingSubtitle());

        boolean canProximity = locationPermission.isGranted() && beaconComponent.getBeaconDelegateManager().isEnabled();

        row.setChecked(canProximity)
                .setCheckListener(this::onLocationToggled)
                .apply();
    }

    private void refreshChatToggle() {
        if (chatToggle == null) {
            return;
        }

        // This row is checked when the analytics settings are not suppressed; its listener passes
        // the inverse of the new checked state to applyChatSettings as the suppression flag.
        boolean isEnabled = !eventBus.getSettings().isSuppressed();

        new RowBuilder(chatToggle)
                .setTitle(LocalizedStrings.getUserTrackingOptInTitle())
                .setChecked(isEnabled)
                .setCheckListener(this::onSharingToggled)
                .apply();
    }

    private void refreshPushAlertToggle() {
        if (pushAlertToggle == null) {
            return;
        }

        RowBuilder row = new RowBuilder(pushAlertToggle)
                .setTitle(LocalizedStrings.getPushLocationText())
                .setSubtitle(LocalizedStrings.getPushLocationSubtitle());

        // Same rule as the proximity row: both the location permission and the push store's opt-in
        // must hold for the row to show checked.
        boolean isEnabled = locationPermission.isGranted() && pushComponents.getStore().isOptedIn();

        row.setChecked(isEnabled)
                .setCheckListener(this::onPushToggled)
                .apply();
    }

    private void refreshMessagingToggle() {
        if (messagingToggle == null) {
            return;
        }

        boolean isEnabled = eventBus.getSettings().isEnabled();
        new RowBuilder(messagingToggle)
                .setTitle(LocalizedStrings.getAnalyticsOptInTitle())
                .setChecked(isEnabled)
                .setCheckListener(this::onMessagingToggled)
                .apply();

    }

    /**
     * Re-applies only the direct-message and email rows, whose enabled state depends on guest
     * status, which the attendee-list change can alter.
     */
    private void refreshAllToggles() {
        refreshSharingToggle();
        refreshLocationToggle();
    }

    private void refreshPushToggle() {
        if (pushToggle == null) {
            return;
        }

        // Looks up the push component from ProductBase on each call rather than using the cached
        // field; the static listener onPushAlertToggled writes the same store flag this reads.
        boolean isEnabled = ProductBase.getInstance().getComponent(PushComponents.class).getStore().isPushEnabled();
        new RowBuilder(pushToggle)
                .setTitle(LocalizedStrings.getPushOptInText())
                .setSubtitle(LocalizedStrings.getPushOptInSubtitle())
                .setChecked(isEnabled)
                .setCheckListener(SettingsFragment::onPushAlertToggled)
                .apply();

    }

    /**
     * Each is...Enabled predicate decides whether one row exists: a config flag, plus a runtime
     * capability check for most rows.
     */
    private static Boolean isAttendeeListEnabled() {
        return AppConfig.isSettingsShowAttendeeOptin() &&
                FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_list);
    }


    private static boolean isPushEnabled() {
        return AppConfig.isSettingsShowPushNotifOptin() &&
                ProductBase.getInstance().getComponent(PushComponents.class).getStrings().isEnabled();
    }

    private static boolean isMessagingEnabled() {
        return AppConfig.isSettingsShowAnalyticsOptin();
    }

    private static boolean isSocialEnabled() {
        return AppConfig.isSettingsShowAnalyticsTrackUserId();
    }

    private static boolean isPushAlertEnabled() {
        return AppConfig.isSettingsShowPushLocation() &&
                ProductBase.getInstance().getComponent(PushComponents.class).getStrings().isVisible();
    }

    private static boolean isProximityEnabled() {
        return AppConfig.isSettingsShowIbeacon() && ProductBase.getInstance().getComponent(BeaconComponent.class).getBeaconDelegateManager().isAvailable();
    }

    /**
     * Decides whether the direct-message row, stored in sharingToggle, is created.
     */
    private static Boolean isBluetoothEnabled(Context context) {
        return AppConfig.isSettingsShowDirectMessageOptin() && AttendeeMessagingApi.canSendInstant(context);
    }

    /**
     * Decides whether the email row, stored in locationToggle, is created.
     */
    private static Boolean isLocationEnabled(Context context) {
        return AppConfig.isSettingsShowEmailOptin() && AttendeeMessagingApi.canSendEmail(context);
    }

    /**
     * True when onCreateView would add at least one of the eight toggle rows; the logout button is
     * not counted. Being static, it needs no fragment instance.
     */
    public static boolean hasAnySetting(Context context) {
        return isAttendeeListEnabled() ||
                isBluetoothEnabled(context) ||
                isLocationEnabled(context) ||
                isPushEnabled() ||
                isMessagingEnabled() ||
                isSocialEnabled() ||
                isPushAlertEnabled() ||
                isProximityEnabled();
    }

    /**
     * Section headers are added only if at least one row of that section will appear, so an empty
     * section shows no header.
     */
    private boolean hasAccountSettings() {
        return isAttendeeListEnabled() ||
                isBluetoothEnabled(getAppContext()) ||
                isLocationEnabled(getAppContext());
    }

    private boolean hasPushFeatures() {
        return isPushEnabled() ||
                isProximityEnabled() ||
                isPushAlertEnabled();
    }

    private boolean hasChatFeatures() {
        return isMessagingEnabled() || isSocialEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built in code: a padded ScrollView holding one vertical LinearLayout, to which
        // section headers and rows are appended in display order.
        FragmentActivity activity = getActivity();
        ScrollView scrollView = new ScrollView(activity);
        // Top and bottom padding use Util.toDimensionPx(8).
        int pad = Util.toDimensionPx(8);
        scrollView.setPadding(0, pad, 0, pad);

        LinearLayout rowContainer = new LinearLayout(activity);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowContainer);


        LinearLayout.LayoutParams matchXContentY = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams matchXWrapY = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);


        if (hasAccountSettings()) {
            SettingsSectionView sectionHeader = new SettingsSectionView(getActivity());
            sectionHeader.setTitle(LocalizedStrings.getAttendeeSettingsSectionTitle());
            sectionHeader.setSubtitle(LocalizedStrings.getAttendeeSettingsSectionSubtitle());
            rowContainer.addView(sectionHeader,
                    matchXContentY);
        }

        if (isAttendeeListEnabled()) {
            attendeeListToggle = new SettingsItemView(getActivity());
            rowContainer.addView(attendeeListToggle, matchXWrapY);
        }

        if (isBluetoothEnabled(getAppContext())) {
            sharingToggle = new SettingsItemView(getActivity());
            rowContainer.addView(sharingToggle, matchXWrapY);
        }

        if (isLocationEnabled(getAppContext())) {
            locationToggle = new SettingsItemView(getActivity());
            rowContainer.addView(locationToggle, matchXWrapY);
        }

        if (hasPushFeatures()) {
            SettingsSectionView sectionHeader = new SettingsSectionView(getActivity());
            sectionHeader.setTitle(LocalizedStrings.getNotificationSettingsSectionTitle());
            sectionHeader.setSubtitle(LocalizedStrings.getNotificationSettingsSectionSubtitle());
            rowContainer.addView(sectionHeader,
                    matchXContentY);
        }

        if (isPushEnabled()) {
            pushToggle = new SettingsItemView(getActivity());
            rowContainer.addView(pushToggle, matchXWrapY);
        }

        if (isProximityEnabled()) {
            proximityToggle = new SettingsItemView(getActivity());
            rowContainer.addView(proximityToggle, matchXWrapY);
        }

        if (isPushAlertEnabled()) {
            pushAlertToggle = new SettingsItemView(getActivity());
            rowContainer.addView(pushAlertToggle, matchXWrapY);
        }


        if (hasChatFeatures()) {
            SettingsSectionView sectionHeader = new SettingsSectionView(getActivity());
            sectionHeader.setTitle(LocalizedStrings.getAnalyticsSettingsSectionTitle());
            rowContainer.addView(sectionHeader,
                    matchXContentY);
        }

        if (isMessagingEnabled()) {
            messagingToggle = new SettingsItemView(getActivity());
            rowContainer.addView(messagingToggle, matchXWrapY);
        }

        if (isSocialEnabled()) {
            chatToggle = new SettingsItemView(getActivity());
            rowContainer.addView(chatToggle, matchXWrapY);
        }

        // The logout button is shown only to a logged-in attendee, and only when config allows it.
        if (AttendeeApi.getInstance().isLoggedIn() && AppConfig.isSettingsShowLogout()) {
            logoutButton = new AzimovButton(getActivity());
            // One-shot layout listener: on the first layout pass it removes itself and replaces
            // the margins set in refreshLogoutButton with equal side and top margins from
            // Util.toDimensionPx(8).
            logoutButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    logoutButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                    int margin = Util.toDimensionPx(8);
                    lp.setMargins(margin, margin, margin, 0);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowContainer.addView(logoutButton, params);
        }

        return scrollView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 comes from onPushToggled and code 2 from onLocationToggled; any other code
        // returns at once.
        switch (requestCode) {
            case 1:
                // On grant the row is checked here, because the listener unchecked it before
                // asking for the permission.
                if (locationPermission.isGrantedResult(grantResults)) {
                    pushAlertToggle.setChecked(true);
                    return;
                }
                break;
            case 2:
                if (locationPermission.isGrantedResult(grantResults)) {
                    proximityToggle.setChecked(true);
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only when code 1 or 2 came back denied; the permission is then requested again
        // through requestWithDefaultMessage.
        locationPermission.requestWithDefaultMessage(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every refresh method runs here after onCreateView has created the rows; each one skips a
        // row that was not created.
        super.onViewCreated(view, savedInstanceState);

        refreshAttendeeToggle();

        refreshSharingToggle();

        refreshLocationToggle();

        refreshPushToggle();

        refreshMessagingToggle();

        refreshChatToggle();

        refreshPushAlertToggle();

        refreshProximityToggle();


        refreshLogoutButton();
    }

    private void refreshLogoutButton() {
        if (logoutButton == null) {
            return;
        }
        // Styles the logout button; the margins set here come before the first layout and are then
        // replaced by the layout listener from onCreateView.
        Drawable background = ContextCompat.getDrawable(
                getActivity(), R.drawable.btn_default_secondary_normal);
        ResourceHelper.setBackground(logoutButton, background);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
        int margin = Util.toDimensionPx(8);
        lp.setMargins(0, margin, 0, 0);

        logoutButton.setText(R.string.logout);
        // The theme color may be missing, in which case the button keeps its default text color.
        Integer textColor = ThemeLookup.IntBuilder.create(getContext())
                .withResId(R.color.default_btn_secondary_text_color)
                .getInteger();
        if (textColor != null) {
            logoutButton.setTextColor(textColor);
        }

        // Logout goes through a confirmation dialog; only OK reaches performLogout, and Cancel
        // just closes the dialog.
        logoutButton.setOnClickListener(this::confirmLogout);
    }

    private void confirmLogout(View view) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_prompt)

                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    performLogout(dialog, which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Logs the attendee out through AttendeeApi first, then hands the activity to
     * LogoutHelper.restart.
     */
    private void performLogout(DialogInterface dialog, int which) {
        AttendeeApi.getInstance().logout(getActivity());
        LogoutHelper.restart(getActivity());
    }

    /**
     * Direct-message row: a guest gets a disabled row, which RowBuilder.apply also forces
     * unchecked. Others get a click listener rather than a check listener, and toggleWithPrompt
     * reads the row's checked state at click time as the requested value.
     */
    private void refreshSharingToggle() {

        if (sharingToggle == null) {
            return;
        }

        String title = LocalizedStrings.getDirectMessageOptInText();

        RowBuilder row = new RowBuilder(sharingToggle)
                .setTitle(title)
                .setSubtitle(LocalizedStrings.getDirectMessageOptInSubtitle());

        if (AttendeeApi.getInstance().isGuest()) {
            row.setEnabled(false);
        } else {
            row.setChecked(AttendeeMessagingApi.isInstantAllowed())
                    .setClickListener(view -> {
                        toggleWithPrompt(title, view);
                    });
        }
        row.apply();
    }

    /**
     * Email row with the same guest rule as the direct-message row; clicks go to
     * toggleWithProgress.
     */
    private void refreshLocationToggle() {

        if (locationToggle == null) {
            return;
        }

        String title = LocalizedStrings.getEmailOptInText();

        RowBuilder row = new RowBuilder(locationToggle)
                .setTitle(title)
                .setSubtitle(LocalizedStrings.getEmailOptInSubtitle());

        if (AttendeeApi.getInstance().isGuest()) {
            row.setEnabled(false);
        } else {
            row.setChecked(AttendeeMessagingApi.isEmailAllowed(getAppContext()))
                    .setClickListener(view -> {
                        toggleWithProgress(title, view);
                    });
        }
        row.apply();

    }

    /**
     * Shown checked for every attendee who is not a guest; toggling goes through
     * setSharingEnabled.
     */
    private void refreshAttendeeToggle() {
        if (attendeeListToggle == null) {
            return;
        }

        new RowBuilder(attendeeListToggle)
                .setTitle(LocalizedStrings.getAttendeeOptInText())
                .setSubtitle(LocalizedStrings.getAttendeeOptInSubtitle())
                .setChecked(!AttendeeApi.getInstance().isGuest())
                .setCheckListener(this::onAttendeeListToggled)
                .apply();

    }

    /**
     * Util.runIfAlive guards the UI update in case the fragment is gone by the time the email call
     * returns.
     */
    private void finishToggleOnUi(View view, boolean on, DialogFragment dialogFragment, Boolean success) {
        Util.runIfAlive(this, () -> applyToggleResult(success, view, on, dialogFragment));
    }

    /**
     * Any result other than true, null included, shows a generic error and flips the row back. For
     * example, turning email on (on=true) and getting false leaves the row unchecked. The progress
     * dialog is dismissed in every case.
     */
    private static void applyToggleResult(Boolean success, View view, boolean on, DialogFragment dialogFragment) {
        if (success == null || !success) { // null or false
            MessageFactory.createToast()
                    .setTextRes(R.string.generic_error_msg).show();
            ((SettingsItemView) view).setChecked(!on);
        }
        dialogFragment.dismiss();
    }

    /**
     * The requested value is the row's current checked state; the dialog shows the row title when
     * enabling and the opt-out text when disabling.
     */
    private void toggleWithProgress(String title, View view) {
        boolean on = ((SettingsItemView) view).isChecked();

        DialogFragment progressDialog = DialogController.showProgressDialog(
                on ? title : LocalizedStrings.getEmailOptOutText(), 0);

        AttendeeMessagingApi.getInstance().setEmailAllowed(
                on, success -> finishToggleOnUi(view, on, progressDialog, success));

    }

    private void finishChatToggleOnUi(View view, boolean on, DialogFragment dialogFragment, Boolean success) {
        Util.runIfAlive(this, () -> applyChatToggleResult(success, view, on, dialogFragment));
    }

    /**
     * Same failure rule as applyToggleResult, applied to the direct-message row.
     */
    private static void applyChatToggleResult(Boolean success, View view, boolean on, DialogFragment dialogFragment) {
        if (success == null || !success) { // null or false
            MessageFactory.createToast()
                    .setTextRes(R.string.generic_error_msg).show();
            ((SettingsItemView) view).setChecked(!on);
        }
        dialogFragment.dismiss();
    }

    /**
     * Direct-message counterpart of toggleWithProgress, calling setInstantAllowed and finishing
     * through finishChatToggleOnUi.
     */
    private void toggleWithPrompt(String title, View view) {
        boolean on = ((SettingsItemView) view).isChecked();

        DialogFragment progressDialog = DialogController.showProgressDialog(
                on ? title : LocalizedStrings.getDirectMessageOptOutText(), 0);

        AttendeeMessagingApi.getInstance().setInstantAllowed(
                on, success -> finishChatToggleOnUi(view, on, progressDialog, success));
    }

    /**
     * Static, so it can run without a fragment; r runs once the change finishes. The
     * non-cancelable progress dialog stays up until dismissAndRun. When ProductBase supplies a
     * ChangeGate, the action is handed to it along with the requested value; otherwise the action
     * runs at once.
     */
    public static void setSharingEnabled(boolean enabled, Runnable r) {

        DialogFragment progressDialog = DialogController.showProgressDialog(
                enabled ? LocalizedStrings.getAttendeeOptInText() : LocalizedStrings.getAttendeeOptOutText(),
                0);
        progressDialog.setCancelable(false);

        ProductBase base = ProductBase.getInstance();
        FinishCallback complete = (Boolean result) -> {
            onPermissionResult(enabled, progressDialog, r, result);
        };

        Runnable action = () -> {
            updateServiceState(enabled, complete);
        };
        ChangeGate changeGate = base.getChangeGate();
        if (changeGate == null) {
            action.run();
        } else {
            changeGate.requestChange(enabled, action);
        }
    }

    /**
     * Enabling makes the profile visible and disabling hides it; both paths report back through
     * complete.
     */
    private static void updateServiceState(boolean enabled, FinishCallback complete) {

        AttendeeApi api = AttendeeApi.getInstance();
        if (enabled) {
            api.makeProfileVisible(complete);
        } else {
            api.hideProfile(Controller.getContext(), complete);
        }

    }

    /**
     * The opt-out preference is written only on success; disabling with success true, for example,
     * stores opt-out true. Dismissal and r run on the main thread, and ProfileChangedEvent is
     * posted whatever the outcome.
     */
    private static void onPermissionResult(boolean enabled, DialogFragment progressDialog, Runnable r, Boolean success) {
        if (success != null && success) { // true
            SyncPrefs.setAttendeeListOptOut(!enabled); // if we enable, opt out in negative
        }
        Util.runOnMainThread(() -> {
            dismissAndRun(progressDialog, r);
        });
        EventHub.BusProvider.getBus().post(new AttendeeApi.ProfileChangedEvent());
    }

    private static void dismissAndRun(DialogFragment progressDialog, Runnable r) {
        // The dialog is dismissed only if it still has a Dialog; r runs either way.
        if (progressDialog.getDialog() != null) {
            progressDialog.dismiss();
        }
        r.run();
    }

    /**
     * After the change finishes, the dependent rows are refreshed. The attendee row's listener is
     * cleared before it is re-applied, because apply sets the checked state before it installs the
     * new listener, and the old listener would otherwise receive that change.
     */
    private void onAttendeeListToggled(CompoundButton compoundButton, boolean enabled) {

        setSharingEnabled(enabled, () -> {
            refreshAllToggles();
            attendeeListToggle.setOnCheckedChangeListener(null);
            refreshAttendeeToggle();
        });

    }

    /**
     * Writes analytics enable or disable straight to the bus settings, with no confirmation and no
     * rollback.
     */
    private void onMessagingToggled(CompoundButton compoundButton, boolean enabled) {
        BusSettings busSettings = eventBus.getSettings();
        if (enabled) {
            busSettings.enable();
        } else {
            busSettings.disable();
        }
    }

    private void onSharingToggled(CompoundButton compoundButton, boolean enabled) {
        applyChatSettings(!enabled);
    }

    /**
     * wasSuppressed is read before setEnabled changes the settings, so the published event carries
     * both the old and the new state. For example, unchecking the row gives isSuppressed true; if
     * it was false before, the event is (false, true). The sync state is refreshed from
     * UserSyncManager afterwards.
     */
    private void applyChatSettings(boolean isSuppressed) {
        boolean wasSuppressed = eventBus.getSettings().isSuppressed();

        PrivacySettingUpdateEvent event = new PrivacySettingUpdateEvent(wasSuppressed, isSuppressed);
        eventBus.getPublisher().publish(event, SettingsFragment::identityEvent);

        eventBus.getSettings().setEnabled(!isSuppressed);

        eventBus.getSyncHandler().setSyncState(
                ProductBase.getInstance().getComponent(UserSyncManager.class).currentState());

    }

    /**
     * Passed as the result mapper to publish; it returns the result unchanged.
     */
    private static EventResult identityEvent(EventResult result) {
        return result;
    }

    /**
     * Enabling without location permission unchecks the row and requests the permission with code
     * 1, and onRequestPermissionsResult checks the row again on grant. Disabling needs no
     * permission.
     */
    private void onPushToggled(CompoundButton compoundButton, boolean enabled) {
        if (enabled) {
            if (locationPermission.isGranted()) {
                pushComponents.getStore().setOptedIn(true);
            } else {
                compoundButton.setChecked(false);
                locationPermission.request(
                        R.string.error_message_location_require_push,
                        this,
                        1);
            }
        } else {
            pushComponents.getStore().setOptedIn(false);
        }
    }

    /**
     * Same flow as onPushToggled, but with request code 2 and the beacon manager in place of the
     * push store.
     */
    private void onLocationToggled(CompoundButton compoundButton, boolean enabled) {
        if (enabled) {
            if (locationPermission.isGranted()) {
                applyProximityToggle(compoundButton, true);
            } else {
                compoundButton.setChecked(false);
                locationPermission.request(
                        R.string.error_message_location_required_bluetooth,
                        this,
                        2);
            }
        } else {
            applyProximityToggle(compoundButton, false);
        }
    }

    private void applyProximityToggle(CompoundButton compoundButton, boolean on) {

        // The manager's callback is compoundButton::setChecked, so the row ends up in whatever
        // state the manager reports back.
        beaconComponent.getBeaconDelegateManager().setEnabled(on, compoundButton::setChecked);
    }

    /**
     * Static because it uses only the ProductBase lookup.
     */
    private static void onPushAlertToggled(CompoundButton compoundButton, boolean enabled) {
        ProductBase.getInstance().getComponent(PushComponents.class).getStore().setPushEnabled(enabled);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Component lookups happen here, which comes before onCreateView and onViewCreated in the
        // fragment lifecycle, so the refresh methods can use them.
        super.onCreate(savedInstanceState);
        ProductBase productBase = ProductBase.getInstance();
        eventBus = productBase.getComponent(EventBus.class);
        pushComponents = productBase.getComponent(PushComponents.class);
        beaconComponent = productBase.getComponent(BeaconComponent.class);


    }

    /**
     * Collects one row's settings and writes them together in apply. Unset fields keep their
     * defaults, so a row given no listener gets null listeners, which replaces any listener set
     * earlier.
     */
    private static class RowBuilder {

        private final SettingsItemView toggle;
        private String title = null;
        private String subtitle = null;
        private boolean checked = false;
        private boolean enabled = true;
        private CompoundButton.OnCheckedChangeListener checkListener = null;
        private View.OnClickListener clickListener = null;

        RowBuilder(SettingsItemView toggle) {
            this.toggle = toggle;
        }

        public RowBuilder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;

            return this;
        }

        public RowBuilder setCheckListener(CompoundButton.OnCheckedChangeListener checkListener) {
            this.checkListener = checkListener;

            return this;
        }

        public RowBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RowBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public RowBuilder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public RowBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Checked is combined with enabled, so a disabled row always shows unchecked; a guest's
         * rows with enabled false show off whatever checked says. Listeners are installed after
         * setChecked.
         */
        public void apply() {
            toggle.setTitle(title);
            toggle.setSubtitle(subtitle);
            toggle.setEnabled(enabled);
            toggle.setChecked(enabled && checked);
            toggle.setOnCheckedChangeListener(checkListener);
            toggle.setOnClickListener(clickListener);
        }
    }
}
