/*
 * Runs the attendee login. promptLogin first tries finishFalse, which replays stored Sync
 * credentials. Only when none are stored does it save the callback and show LoginDialogFragment on
 * the main thread. The dialog form is built by createView and setupLoginView. Its button and IME
 * action lead to attemptLogin, which validates the trimmed fields, shows progress and calls
 * SyncLoginRequest.login, storing the credentials on success. The static loginInProgress flag and
 * the stored callback let the dismiss handler report null when the user leaves without trying.
 * LoginOption subclasses turn the configured support, signup and passwordless settings into help
 * actions.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.fragments.AttendeeScanCodeFragment;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginService extends AttendeeApi {

    /**
     * Set to true by the login button or the IME action, and reset to false each time
     * showLoginDialog runs. LoginDialogFragment.onDismiss reports null only while this is false,
     * so closing the dialog after a login attempt does not also report a cancellation.
     */
    protected static boolean loginInProgress = false;//tracks if user is in the login process

    /**
     * A help entry whose value is a link opened through Util.LinkOpener. Subclasses override
     * execute to use the value in other ways.
     */
    protected static class LoginOption {
        protected final String label;
        protected final String value;
        private boolean confirmRequired;

        public LoginOption(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        /**
         * When confirmRequired is true it calls setExternalOnly(false); otherwise it opens the
         * link as a dialog fragment. Both paths keep the screen on.
         */
        public void execute(final androidx.fragment.app.FragmentActivity activity) {
            final Util.LinkOpener opener = Util.LinkOpener.forActivity(activity, value);
            if (confirmRequired) {
                opener.setExternalOnly(false);
            } else {
                opener.asDialogFragment();
            }

            opener.withKeepScreenOn().open();
        }

        public void setConfirmRequired(boolean confirm) {
            this.confirmRequired = confirm;
        }
    }

    /**
     * Treats value as a single email recipient and leaves every other sendEmail argument null.
     */
    protected static class EmailLoginOption extends LoginOption {

        public EmailLoginOption(String label, String value) {
            super(label, value);
        }

        @Override
        public void execute(final androidx.fragment.app.FragmentActivity activity) {
            Util.sendEmail(activity, new String[]{value}, null, null, null, null);
        }
    }

    /**
     * Created with a null value, which execute never reads. It asks for an address in a dialog
     * instead.
     */
    protected static class PasswordlessLoginOption extends LoginOption {

        public PasswordlessLoginOption(String label, String value) {
            super(label, value);
        }

        /**
         * The loading dialog is closed first whatever the outcome, then a long toast is shown.
         * request and response are not read.
         */
        private static void onPasswordlessResult(androidx.fragment.app.DialogFragment loading, boolean success, ApiRequest request, JSONObject response) {
            loading.dismissAllowingStateLoss();

            MessageBuilder message = MessageFactory.createToast().setDuration(MessageBuilder.Duration.LONG);
            if (success) {
                // Success
                message.setText(LocalizedStrings.getPasswordlessLoginSentMessage());
            } else {
                // Always display the same generic error
                message.setTextRes(R.string.api_generic_failure_message);
            }
            message.show();
        }

        /**
         * The address is saved before the request, then posted as the email field of a JSON body
         * to ApiEndpoint.magic_link. A loading dialog is shown meanwhile, and the result callback
         * closes it.
         */
        private void sendMagicLink(String sendBlueAddress) {
            // Retain the entered email address
            SyncPrefs.getSharedPrefs().putString("Sync_passwordless_email", sendBlueAddress);

            Map<String, Object> params = new HashMap<>();
            params.put("email", sendBlueAddress);

            final androidx.fragment.app.DialogFragment loading = DialogController.showLoadingDialog();
            EbApiRequest.create(ApiEndpoint.magic_link)
                .setParams(params)
                .setJsonContentType()
                .setJsonObjectCallback(
                    (success, request, response) -> onPasswordlessResult(loading, success, request, response))
                .send();
        }

        /**
         * Both buttons share this handler. A link is sent only for the positive button, when the
         * view is still reachable and holds et_email; the text is sent as typed, even if empty.
         * Every click, including cancel, dismisses the dialog.
         */
        private void onEmailDialogClick(WeakReference<View> reference, DialogInterface dialogInterface, int which) {
            View view = reference.get();
            if (DialogInterface.BUTTON_POSITIVE == which && (view != null)) {
                EditText email = (EditText) view.findViewById(R.id.et_email);
                if (email != null) {
                    sendMagicLink(email.getText().toString());
                }
            }

            dialogInterface.dismiss();
        }

        @Override
        public void execute(final androidx.fragment.app.FragmentActivity activity) {
            View view = LayoutInflater.from(activity).inflate(R.layout.fragment_passwordless_request, null);

            // The click lambdas hold only a weak reference to the form. If the view has been
            // collected, a click on send acts like cancel.
            WeakReference<View> weakReference = new WeakReference<>(view);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.enter_email)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> onEmailDialogClick(weakReference, dialogInterface, which))
                .setPositiveButton(R.string.send, (dialogInterface, which) -> onEmailDialogClick(weakReference, dialogInterface, which));
            builder.show();
        }
    }

    /**
     * The FinishCallback waiting on the manual login dialog. It is set in promptLogin, read
     * through detachAttendeesDb and never cleared here, so later reads return the same callback.
     */
    protected FinishCallback callback;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterLogout() {
        // Removes only the stored Sync credentials. After this, finishFalse finds nothing and the
        // next promptLogin shows the dialog.
        final Preferences preferences = SyncPrefs.getExternalPrefs();
        preferences.remove(KEY_SYNC_USER);
        preferences.remove(KEY_SYNC_PASS);
    }

    /**
     * Builds the help options in a fixed order: support URL, support email, signup URL, then the
     * passwordless link, each added only when LoginSupport reports it. setupLoginView uses the
     * list size. For example, a support email plus passwordless gives two entries and a chooser,
     * one entry binds the button directly, and none hides it.
     */
    protected List<LoginOption> getPendingDbFile() {
        final List<LoginOption> list = new ArrayList<>();

        final LoginSupport network = new LoginSupport();

        if (network.hasSupportUrl()) {
            final LoginOption login = new LoginOption(LocalizedStrings.getLoginSupportText(), network.getSupportUrl());
            // This config flag decides whether LoginOption.execute takes the
            // setExternalOnly(false) path or the dialog-fragment path.
            login.setConfirmRequired(AppConfig.isLoginSupportOpenExternal());
            list.add(login);
        }

        if (network.hasSupportEmail()) {
            final EmailLoginOption login = new EmailLoginOption(LocalizedStrings.getLoginSupportText(), network.getSupportEmail());
            list.add(login);
        }

        if (network.hasSignupUrl()) {
            final LoginOption signup = new LoginOption(LocalizedStrings.getLoginSignUpText(), network.getSignupUrl());
            signup.setConfirmRequired(AppConfig.isSignupOpenExternal());
            list.add(signup);
        }

        if (network.isPasswordlessEnabled()) {
            final PasswordlessLoginOption login = new PasswordlessLoginOption(LocalizedStrings.getPasswordlessLoginButtonText(), null);
            list.add(login);
        }

        return list;
    }

    /**
     * Returns the callback stored by promptLogin without clearing it. It is null until one is
     * stored.
     */
    public FinishCallback detachAttendeesDb() {
        return callback;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_attendee_authentication, container, false);
    }

    /**
     * A missing field gives an empty string. Otherwise surrounding whitespace is trimmed, so " bob
     * " becomes "bob" and whitespace-only input fails validateFields.
     */
    protected String getTrimmedText(View rootView, EditText edittext) {
        if (null == edittext) {
            return "";
        }

        return edittext.getText().toString().trim();
    }

    /**
     * attemptLogin uses this overload for the password, so a password's leading and trailing
     * spaces are dropped before it is sent.
     */
    protected String getTrimmedText(EditText edittext) {
        if (null == edittext) {
            return "";
        }

        return edittext.getText().toString().trim();
    }

    /**
     * Passes an empty, immutable parameter map straight to the onSuccess of the callback built by
     * createLoginCallback.
     */
    @Override
    protected void performLoginWith(final Activity activity, final FinishCallback finishCallback) {
        final Map<String, String> params = Collections.emptyMap();
        createLoginCallback(activity, finishCallback).onSuccess(params);
    }

    /**
     * Default credential login; CredentialLoginService overrides it. Credentials are saved only
     * after a successful completion, which is what later lets finishFalse auto-login. An
     * unsuccessful completion reports false quietly, while an error also shows a generic toast.
     */
    protected void loginWithCredentials(final Context context, final String username, final String password, final FinishCallback finishCallback) {
        SyncLoginRequest.login(context, new SyncLoginRequest.LoginCallback() {

            @Override
            public void onComplete(boolean success, int responseCode) {
                if (success) {
                    // Successfully logged-in.
                    // Persist the credentials for future auto-login
                    saveSyncCredentials(username, password);
                }
                finishCallback.onFinish(success);
            }

            @Override
            public void onError() {
                MessageFactory.createToast().setText(LocalizedStrings.getGenericLoginErrorMessage()).setDuration(MessageBuilder.Duration.LONG).show();
                finishCallback.onFinish(false);
            }
        }, username, password, false);
    }

    private static final String KEY_SYNC_USER = "Sync_username";

    private static final String KEY_SYNC_PASS = "Sync_password";

    /**
     * Writes under the same keys that finishFalse checks and onAfterLogout removes.
     */
    private void saveSyncCredentials(final String username, final String password) {
        final Preferences preferences = SyncPrefs.getExternalPrefs();
        preferences.putString(KEY_SYNC_USER, username);
        preferences.putString(KEY_SYNC_PASS, password);
    }

    /**
     * Copies the code stored under pref_scanner_code into one field. It goes to the password when
     * password scanning is enabled and that field exists, and to the username otherwise. With no
     * stored code an empty string is written, which clears that field. This runs during setup and
     * on every LoginDialogFragment.onResume.
     */
    protected void fillScannedCode(View rootView) {
        if (AppConfig.isEnableLoginScanner() || AppConfig.isLoginScannerScanPassword()) {
            // If using the scanner please pre-populate the field
            final String code = UserPrefs.getDefault().getString("pref_scanner_code", "");

            // The form must contain til_username and til_password; only their inner EditText may
            // be missing.
            final TextInputLayout passwordInputLayout = (TextInputLayout) rootView.findViewById(R.id.til_password);
            final TextInputLayout usernameInputLayout = (TextInputLayout) rootView.findViewById(R.id.til_username);
            final EditText passwordInput = passwordInputLayout.getEditText();
            final EditText usernameInput = usernameInputLayout.getEditText();

            if (null != passwordInput && AppConfig.isLoginScannerScanPassword()) {
                passwordInput.setText(code);
            } else if (null != usernameInput) {
                usernameInput.setText(code);
            }
        }
    }

    /**
     * Returns at once when ApiAuth.requireInternet fails. If validation fails, only error hints
     * are set and nothing is sent. Otherwise a progress dialog is shown and loginWithCredentials
     * runs, and finishLogin closes that dialog before passing the result to finishCallback.
     */
    protected void attemptLogin(final androidx.fragment.app.FragmentActivity activity, final View rootView, final TextInputLayout usernameInputLayout, final TextInputLayout passwordInputLayout, final FinishCallback finishCallback) {
        // Stop here if no Internet connection is available
        if (!ApiAuth.requireInternet()) {
            return;
        }

        final String username = getTrimmedText(rootView, usernameInputLayout.getEditText());
        final String password = getTrimmedText(passwordInputLayout.getEditText());

        if (validateFields(rootView, usernameInputLayout, passwordInputLayout, username, password)) {
            final androidx.fragment.app.DialogFragment loading = DialogController.createProgressDialog(activity.getString(R.string.loading), 0);
            loading.show(activity.getSupportFragmentManager(), null);

            loginWithCredentials(activity, username, password, result -> finishLogin(loading, activity, finishCallback, result));
        }
    }

    /**
     * Only the dismissal goes through Util.runOnMainThread. finishCallback is called directly on
     * the thread that delivered the result.
     */
    private static void finishLogin(final androidx.fragment.app.DialogFragment loading, final androidx.fragment.app.FragmentActivity activity, final FinishCallback finishCallback, final Boolean result) {
        // always close dialog on UI thread
        Util.runOnMainThread(() -> LoginService.dismissLoading(loading, activity));

        finishCallback.onFinish(result);
    }

    /**
     * Skips the dismissal when the fragment is no longer added or the activity is finishing.
     */
    private static void dismissLoading(final androidx.fragment.app.DialogFragment loading, final androidx.fragment.app.FragmentActivity activity) {
        if (loading.isAdded() && !activity.isFinishing()) {
            loading.dismissAllowingStateLoss();
        }
    }

    /**
     * Fills the form from localized strings and config, wires the listeners and picks the button
     * layout. rootView must contain sign_in, til_username, til_password, account_help, login, scan
     * and login_buttons_layout. fillScannedCode runs after the debug values are set, so a stored
     * scanner code replaces the debug value in the field it targets.
     */
    public void setupLoginView(final androidx.fragment.app.FragmentActivity activity, final View rootView, final FinishCallback finishCallback) {
        final TextView titleText = (TextView) rootView.findViewById(R.id.sign_in);
        titleText.setText(LocalizedStrings.getLoginTitle());

        final TextInputLayout usernameInputLayout = (TextInputLayout) rootView.findViewById(R.id.til_username);
        final TextInputLayout passwordInputLayout = (TextInputLayout) rootView.findViewById(R.id.til_password);
        final EditText usernameInput = usernameInputLayout.getEditText();
        final EditText passwordInput = passwordInputLayout.getEditText();

        // Debug values are set only when their resource string is not blank. Otherwise the field
        // keeps whatever it held.
        if (Util.isDataReady()) {
            // Allow automatic filling of debug details
            String username = Controller.getContext().getString(R.string.debug_login_username);
            String password = Controller.getContext().getString(R.string.debug_login_password);
            if (null != usernameInput && Util.isNotBlank(username)) {
                usernameInput.setText(username);
            }
            if (null != passwordInput && Util.isNotBlank(password)) {
                passwordInput.setText(password);
            }
        }

        if (null != passwordInput) {
            if (AppConfig.isShowPasswordInputText()) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // onEditorAction always returns false, so the editor's default handling of the action
            // still runs after a login attempt.
            passwordInput.setOnEditorActionListener((textView, sendingId, event) -> onEditorAction(activity, rootView, usernameInputLayout, passwordInputLayout, finishCallback, textView, sendingId, event));
        }

        usernameInputLayout.setHint(LocalizedStrings.getUsernameHint());
        passwordInputLayout.setHint(LocalizedStrings.getPasswordHint());

        final Button accountHelpButton = (Button) rootView.findViewById(R.id.account_help);
        final List<LoginOption> pendingDbFile = getPendingDbFile();
        // Button labels are upper-cased. With several options, a click opens showAccountOptions
        // with this same list.
        if (pendingDbFile.size() > 1) {
            accountHelpButton.setText(LocalizedStrings.getLoginAccountHelpText().toUpperCase());
            View.OnClickListener clickListener = view -> onAccountHelpClicked(activity, pendingDbFile, view);
            accountHelpButton.setOnClickListener(clickListener);
        } else if (pendingDbFile.size() == 1) {
            final LoginOption option = pendingDbFile.get(0);
            accountHelpButton.setText(option.getLabel().toUpperCase());
            View.OnClickListener clickListener = view -> onLoginOptionClicked(activity, option, view);
            accountHelpButton.setOnClickListener(clickListener);
        } else {
            // Hide button (option list is empty)
            accountHelpButton.setVisibility(View.GONE);
        }

        final Button loginButton = (Button) rootView.findViewById(R.id.login);
        View.OnClickListener clickListener = view -> onLoginClicked(activity, rootView, usernameInputLayout, passwordInputLayout, finishCallback, view);
        loginButton.setOnClickListener(clickListener);

        fillScannedCode(rootView);

        // Show buttons based on config options
        final Button scanButton = rootView.findViewById(R.id.scan);
        // Uses the same condition as fillScannedCode, so the scan button appears exactly when a
        // scanned code would be copied into a field.
        if (AppConfig.isEnableLoginScanner() || AppConfig.isLoginScannerScanPassword()) {
            scanButton.setText(LocalizedStrings.getScannerLoginMethodText());
            scanButton.setVisibility(View.VISIBLE);
            clickListener = view -> showLoginFragment(activity, view);
            scanButton.setOnClickListener(clickListener);
        } else {
            scanButton.setVisibility(View.GONE);
        }

        // If login options are hidden, lay the remaining buttons out side by side
        if (accountHelpButton.getVisibility() == View.GONE) {
            final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.login_buttons_layout);

            final ViewGroup.LayoutParams scanLayoutParams = scanButton.getLayoutParams();
            scanLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            scanLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scanButton.setLayoutParams(scanLayoutParams);

            final ViewGroup.LayoutParams loginLayoutParams = loginButton.getLayoutParams();
            loginLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            loginLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            loginButton.setLayoutParams(loginLayoutParams);

            layout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Any fragment tagged login is removed, and AttendeeScanCodeFragment is shown full-screen
     * under the same tag in one back-stack transaction. LoginDialogFragment also uses that tag, so
     * opening the scanner from the dialog removes the dialog, and going back restores it.
     */
    private static void showLoginFragment(final androidx.fragment.app.FragmentActivity activity, final View view) {
        final androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        final androidx.fragment.app.Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("login");

        if (previous != null) {
            ft.remove(previous);
        }

        ft.addToBackStack(null);

        AttendeeScanCodeFragment dialogFragment = new AttendeeScanCodeFragment();
        dialogFragment.setStyle(1, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // Show the dialog fragment.
        dialogFragment.show(ft, "login");
    }

    /**
     * Resets loginInProgress so that closing this new dialog without a login attempt reports null
     * through the stored callback.
     */
    private static void showLoginDialog(final androidx.fragment.app.FragmentActivity activity) {
        loginInProgress = false;
        new LoginDialogFragment()
                .showFragment(activity.getSupportFragmentManager(), "login");
    }

    protected void login(final androidx.fragment.app.FragmentActivity activity, LoginOption option) {
        option.execute(activity);
    }

    /**
     * Both old errors are cleared first, then each field is checked on its own so both can be
     * flagged at once. For example, an empty username with password "x" flags only the username
     * and returns false.
     */
    protected boolean validateFields(final View rootView, final TextInputLayout usernameInputLayout, final TextInputLayout passwordInputLayout, final String username, final String password) {
        boolean validated = true;
        // Reset error states
        usernameInputLayout.setErrorEnabled(false);
        passwordInputLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(username)) {
            usernameInputLayout.setError(LocalizedStrings.getMandatoryUsernameError());
            validated = false;
        }

        if (TextUtils.isEmpty(password)) {
            passwordInputLayout.setError(LocalizedStrings.getMandatoryPasswordError());
            validated = false;
        }
        return validated;
    }

    /**
     * notifyOnFailure is false so the callback is not told false before the dialog is shown. When
     * stored credentials exist, the auto-login result goes straight to finishCallback and no
     * dialog appears.
     */
    @Override
    public void promptLogin(final androidx.fragment.app.FragmentActivity activity, final FinishCallback finishCallback) {
        if (!finishFalse(finishCallback, false)) {
            // Store and attempt load manually
            callback = finishCallback;

            // show dialog immediately, on UI thread
            Util.runOnMainThread(() -> showLoginDialog(activity));
        }
    }

    /**
     * Returns true once a stored-credential login has started; its result arrives later through
     * finishCallback. Returns false when either key is missing, and reports false only when asked
     * to and a callback was given.
     */
    @Override
    public boolean finishFalse(final FinishCallback finishCallback, final boolean notifyOnFailure) {
        final Preferences preferences = SyncPrefs.getExternalPrefs();
        if (preferences.contains(KEY_SYNC_USER) && preferences.contains(KEY_SYNC_PASS)) {
            // auto-login with the stored credentials
            loginWithCredentials(Controller.getContext(), preferences.getString(KEY_SYNC_USER, ""), preferences.getString(KEY_SYNC_PASS, ""), finishCallback);
            return true;
        }
        if (null != finishCallback && notifyOnFailure) {
            finishCallback.onFinish(false);
        }
        return false;
    }

    private void onLoginOptionClicked(androidx.fragment.app.FragmentActivity activity, LoginOption option, View view) {
        this.login(activity, option);
    }

    private void onLoginClicked(androidx.fragment.app.FragmentActivity activity, View rootView, TextInputLayout usernameInputLayout, TextInputLayout passwordInputLayout, FinishCallback finishCallback, View view) {
        loginInProgress = true;
        attemptLogin(activity, rootView, usernameInputLayout, passwordInputLayout, finishCallback);
    }

    private boolean onEditorAction(androidx.fragment.app.FragmentActivity activity, final View rootView, final TextInputLayout usernameInputLayout, final TextInputLayout passwordInputLayout, final FinishCallback finishCallback, TextView textView, int sendingId, KeyEvent event) {
        // Only the IME Go action or an Enter key event starts a login; other action ids do nothing
        // here.
        if (sendingId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            loginInProgress = true;
            attemptLogin(activity, rootView, usernameInputLayout, passwordInputLayout, finishCallback);
        }
        return false;
    }

    private void onAccountHelpClicked(androidx.fragment.app.FragmentActivity activity, List<LoginOption> pendingDbFile, View view) {
        showAccountOptions(activity, pendingDbFile);
    }

    /**
     * Labels keep the list's order, so the tapped index maps directly to the option that runs.
     */
    private void showAccountOptions(androidx.fragment.app.FragmentActivity activity, final List<LoginOption> options) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sync_account_help);
        final List<String> items = new ArrayList<>(3);
        for (LoginOption option : options) {
            items.add(option.getLabel());
        }
        builder.setItems(items.toArray(new String[items.size()]), (dialog, which) -> onAccountOptionSelected(options, activity, dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void onAccountOptionSelected(List<LoginOption> options, androidx.fragment.app.FragmentActivity activity, DialogInterface dialog, int index) {
        this.login(activity, options.get(index));
    }

    /**
     * Shows the setupLoginView form as a cancelable AlertDialog and passes its results to the
     * callback stored on AttendeeApi.getInstance(), which must be a LoginService for the casts to
     * succeed.
     */
    public static class LoginDialogFragment extends androidx.fragment.app.DialogFragment {

        /**
         * Kept so that onResume can refill the scanned code. It stays null when onCreateDialog has
         * no activity.
         */
        View formView;

        private static void onDialogCancelled(LoginService login, final DialogInterface dialog) {
            login.detachAttendeesDb().onFinish(null);
        }

        /**
         * A true result dismisses the dialog before the stored callback is told. false or null
         * leaves the dialog open and is still passed on. loginInProgress is true on this path, so
         * the later onDismiss does not also report null.
         */
        private void handleLoginResult(LoginService login, Boolean result) {
            if (null != result && result) {//dismiss dialog if login was successful
                dismissAllowingStateLoss();//dismiss before notifying attendee_api
            }
            FinishCallback cb = login.detachAttendeesDb();
            if (null != cb) {
                cb.onFinish(result);
            }
        }

        @Override
        public void onResume() {
            // Runs each time the dialog returns to the foreground, so a code stored meanwhile is
            // copied into the form.
            super.onResume();

            // Update view with latest data
            final LoginService login = (LoginService) AttendeeApi.getInstance();
            login.fillScannedCode(formView);

            if (login.isLoggedIn()) {// Automatically complete the login flow
                this.dismissAllowingStateLoss();
            }
        }

        /**
         * Adds this dialog to the given fragment manager and commits the transaction.
         *
         * @param fragmentManager The fragment manager to add the dialog to.
         * @param tag             A tag to identify the dialog on the Fragment manager.
         */
        public void showFragment(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final androidx.fragment.app.FragmentActivity activity = getActivity();

            if (null == activity) {
                // Without an attached activity, the default dialog is returned and formView stays
                // null.
                return super.onCreateDialog(savedInstanceState);
            }

            final LoginService login = (LoginService) AttendeeApi.getInstance();

            final LayoutInflater inflater = LayoutInflater.from(activity);

            formView = login.createView(inflater, null);

            final Context dialogContext;

            androidx.appcompat.app.ActionBar actionBar;
            // The action bar's themed context is used when an AppCompatActivity has a support
            // action bar; otherwise the activity itself is the dialog context.
            if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
                androidx.appcompat.app.AppCompatActivity ac = (androidx.appcompat.app.AppCompatActivity) activity;
                actionBar = ac.getSupportActionBar();
            } else {
                actionBar = null;
            }

            if (actionBar != null) {
                dialogContext = actionBar.getThemedContext();
            } else {
                dialogContext = activity;
            }

            // Results go through handleLoginResult, so the callback stored by promptLogin is
            // reached from the dialog and not directly.
            login.setupLoginView(activity, formView, result -> handleLoginResult(login, result));


            final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext)
                .setCancelable(true)
                .setView(formView);
            final AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(di -> onDialogCancelled(login, di));
            return dialog;
        }

        /**
         * Make sure callback is notified on dismiss
         */
        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);

            //clear scanner (filled through camera) because it could contain a password
            UserPrefs.getDefault().remove("pref_scanner_code");

            // After a login attempt, reporting is left to handleLoginResult. Otherwise, for
            // example when the dialog is closed without trying, the stored callback receives null.
            if (!LoginService.loginInProgress) {
                final FinishCallback callback = ((LoginService) AttendeeApi.getInstance()).detachAttendeesDb();
                if (null != callback) {
                    callback.onFinish(null);//dismiss without notifying success
                }
            }
        }
    }
}
