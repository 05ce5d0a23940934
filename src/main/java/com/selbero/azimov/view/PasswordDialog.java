/*
 * Builds a dialog window in code, with a title, a subtitle, username, password and email fields
 * and a row of cancel and OK buttons, and reports every outcome to an optional Listener. The
 * constructor creates all views up front, so the setters can be called before the dialog is shown,
 * and onCreate only installs the prebuilt layout. On submit the fields are checked against the
 * usernameVisible and passwordRequired flags that the setters keep. The dialog then either reports
 * an error and stays open, or closes and hands over the three strings. Every dismissal, whatever
 * its cause, also reaches the listener's onDismiss.
 */
package com.selbero.azimov.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * The app password dialog: a title, a subtitle and username / password / email fields, with
 * submit and cancel buttons. What the entered values unlock is decided by the listener.
 */
public class PasswordDialog extends Dialog {

    /**
     * Receives the dialog's outcome.
     */
    public abstract static class Listener {
        /** The user submitted the entered values. */
        public abstract void onSubmit(String username, String password, String email);

        /** The user pressed cancel. */
        public void onCancelled() {
        }

        /** A required field was left empty on submit. */
        public void onLoginError() {
        }

        /** The dialog was closed. */
        public void onDismiss() {
        }
    }

    /**
     * May be null. Every callback is guarded, so a null listener just makes the dialog silent.
     */
    private final Listener listener;

    private final TextView titleView;
    private final TextView subtitleView;
    private final EditText usernameField;
    private final EditText passwordField;
    private final EditText emailField;
    private final LinearLayout content;

    /**
     * Drives the check in submit: while true, an empty username is rejected. The default of true
     * matches the field starting out visible.
     */
    private boolean usernameVisible = true;
    /**
     * While true, submit rejects an empty password. The default of false lets an empty password
     * through.
     */
    private boolean passwordRequired = false;

    public PasswordDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;

        // 16 dp converted to pixels for the current screen density, e.g. 32 px at a density of 2.
        // It is used as the inner padding on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        titleView = new AzimovTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        content.addView(titleView);

        subtitleView = new AzimovTextView(context);
        content.addView(subtitleView);

        usernameField = new AzimovEditText(context);
        usernameField.setHint(R.string.password_dialog_username);
        usernameField.setSingleLine();
        content.addView(usernameField);

        passwordField = new AzimovEditText(context);
        passwordField.setHint(R.string.password_dialog_password);
        passwordField.setSingleLine();
        // Combining the text class with the password variation masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(passwordField);

        emailField = new AzimovEditText(context);
        emailField.setHint(R.string.email);
        emailField.setSingleLine();
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        content.addView(emailField);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new AzimovButton(context);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and then reports onCancelled. The dismiss listener set
                // below also fires, so a cancel produces both callbacks.
                dismiss();
                if (PasswordDialog.this.listener != null) {
                    PasswordDialog.this.listener.onCancelled();
                }
            }
        });
        Button submitButton = new AzimovButton(context);
        submitButton.setText(R.string.ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // A zero width with weight 1 splits the row evenly between the two buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(cancelButton, lp);
        buttons.addView(submitButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(buttons);

        // Registered on the dialog itself, so cancel, a successful submit and any other dismissal
        // all end in onDismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PasswordDialog.this.listener != null) {
                    PasswordDialog.this.listener.onDismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView. The dialog draws its own
        // title view instead of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(content);
    }

    private void submit() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        String email = emailField.getText().toString();
        // A failed check keeps the dialog open and only signals onLoginError, so the user can
        // correct the input. With the default flags, an empty username fails and an empty password
        // passes. The email is never checked.
        if ((passwordRequired && TextUtils.isEmpty(password))
                || (usernameVisible && TextUtils.isEmpty(username))) {
            if (listener != null) {
                listener.onLoginError();
            }
            return;
        }
        // The dialog closes only after the checks pass. The email text is passed on even when its
        // field is hidden.
        dismiss();
        if (listener != null) {
            listener.onSubmit(username, password, email);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the view with GONE, so it takes no space in the layout.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setUsernameVisible(boolean visible) {
        usernameVisible = visible;
        // Hiding the field also switches off its empty check in submit.
        usernameField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEmailVisible(boolean visible) {
        // Only visibility changes here; submit still reads the email field and passes its text on.
        emailField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPasswordRequired(boolean required) {
        // Affects only the check in submit; the password field stays visible either way.
        passwordRequired = required;
    }
}
