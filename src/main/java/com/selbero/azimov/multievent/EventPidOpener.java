/*
 * Handles a tap on a catalog event. Outside demo mode, when the event has a two-element
 * credentials string array resource, a password dialog must be answered before the event opens.
 * Opening either starts the details screen or, when the tile style's isTitleShadowEnabled flag is
 * set, checks the active flag and login needs before handing the event to MultiEventNavigator. A
 * wrong entry or a cancel shows an error whose retry button brings the password dialog back, so
 * the prompt repeats until the right entry or Close.
 */
package com.selbero.azimov.multievent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.DebugSettings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.ContainerActivity;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.view.PasswordDialog;

public class EventPidOpener implements PidOpener {

    private androidx.fragment.app.FragmentActivity activity;

    /**
     * TileStyle built from the activity; its isTitleShadowEnabled flag chooses between the two
     * open paths in openPid2.
     */
    private TileStyle settings;

    public EventPidOpener(androidx.fragment.app.FragmentActivity activity) {
        this.activity = activity;
        this.settings = new TileStyle(this.activity);
    }

    @Override
    public void openPid(final CatalogEvent pid) {
        final String[] creds;

        // Demo mode skips the credential lookup, so no password is asked.
        if (ProductBase.getInstance().isDemoMode()) {
            creds = null;
        } else {
            // get credentials from a string array resource
            creds = ResourceHelper.getStringArrayResource(activity, "pid_" + pid.getPid() + "_credentials");
        }

        // No array, or an array whose length is not exactly 2, opens the event without a prompt.
        if (creds != null && creds.length == 2) {
            final String username = creds[0];
            final String password = creds[1];
            showPasswordDialog(username, password, pid);
        } else {
            openPid2(pid);
        }

    }

    protected void showPasswordDialog(final String username, final String password, final CatalogEvent pid) {

        final PasswordDialog passwordDialog = new PasswordDialog(activity, new PasswordDialog.Listener() {

            @Override
            public void onDismiss() {
            }

            @Override
            public void onSubmit(String enteredUsername, String enteredPassword, String organisationId) {
                // The entered username and password must both equal the resource values;
                // organisationId is not checked.
                if (enteredUsername.equals(username) && enteredPassword.equals(password)) {
                    openPid2(pid);
                } else {
                    showDefaultLoginError(username, password, pid);
                }
            }

            @Override
            public void onCancelled() {
                // Cancelling is treated as a failure and shows the password error with a retry
                // option.
                showPasswordError(username, password, pid);
            }
        });

        passwordDialog.setUsernameVisible(false);
        passwordDialog.setPasswordRequired(true);
        passwordDialog.setTitle(Settings.getString("app_password_title", ""));
        passwordDialog.setSubtitle(Settings.getString("app_password_subtitle", ""));
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    private void openPid2(CatalogEvent pid) {
        if (settings.isTitleShadowEnabled()) {
            // An inactive event is blocked unless the debug settings allow showing them, and the
            // stored database name is cleared before the notice appears.
            if (pid.getActive() == 0 && !DebugSettings.getInstance().isShowComingSoonPids()) {
                StorageManager.clearDbName();
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.multievent_coming_soon)
                        .setPositiveButton(R.string.ok, (dialog, which) -> ignoreClick(dialog, which))
                        .create().show();
            } else {
                // When the event needs login and no sync token exists for its id, the event's open
                // method runs first and the page opens from its completion callback.
                if (pid.needsLogin() && !SyncPrefs.hasSyncTokenFor(pid.getPid())) {
                    pid.open(activity, () -> openPidAfterLogin(pid));
                } else {
                    openPidPage(pid);
                }
            }
        } else {
            openDetails(pid);
        }
    }

    private static void ignoreClick(DialogInterface dialog, int which) {

    }

    protected void showDefaultLoginError(String username, String password, CatalogEvent pid) {
        showLoginDialog(username, password, pid, LocalizedStrings.getLoginFailureMessage());
    }

    protected void showPasswordError(String username, String password, CatalogEvent pid) {
        showLoginDialog(username, password, pid, activity.getString(R.string.login_password_error));
    }

    /**
     * Try again reopens the password dialog with the same expected values; Close only dismisses.
     */
    protected void showLoginDialog(final String username, final String password, final CatalogEvent pid, final String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.login_try_again, (dialog, which) -> retryLogin(username, password, pid, dialog, which));
        builder.setNegativeButton(R.string.close, null);
        builder.create().show();
    }

    private void retryLogin(String username, String password, CatalogEvent pid, DialogInterface dialog, int which) {
        showPasswordDialog(username, password, pid);
    }

    private void openPidAfterLogin(CatalogEvent pid) {
        openPidPage(pid);
    }

    private void openDetails(CatalogEvent pid) {
        final Bundle bundle = new Bundle();
        // The event is passed as a Serializable extra under this key, and the receiving screen has
        // to read the same key.
        bundle.putSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", pid);

        final Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void openPidPage(CatalogEvent pid) {
        MultiEventNavigator navigator = new MultiEventNavigator(activity);
        navigator.onPidSelected(pid);
    }
}
