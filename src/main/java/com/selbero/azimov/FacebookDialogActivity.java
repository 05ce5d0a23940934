/*
 * Dispatches on the intent action, once per fresh start. Login hands off to LoginManager and waits
 * for onActivityResult. Invite and share build a plain-text ACTION_SEND chooser and finish
 * straight away, and any other action finishes at once. The login result is forwarded to
 * FacebookApi before the activity closes.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.selbero.azimov.services.FacebookApi;

import java.util.Arrays;
import java.util.Collection;

/**
 * Window-less activity that runs one Facebook dialog for FacebookApi, picked by the intent's
 * action: "login" (Facebook login; the result goes to FacebookApi's callback manager), "invite"
 * (extras url, message) and "share" (extras name, description, link, picture). Invites and shares
 * go through the system share sheet, since only Facebook's core and login SDKs are in the app.
 */
public class FacebookDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the dialog is already under way, so it is not started a second time. Its
        // result still arrives through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        if ("login".equals(action)) {
            logIn();
        } else if ("invite".equals(action)) {
            share(null, join(intent.getStringExtra("message"), intent.getStringExtra("url")));
        } else if ("share".equals(action)) {
            share(intent.getStringExtra("name"), join(intent.getStringExtra("description"), intent.getStringExtra("link")));
        } else {
            finish();
        }
    }

    /**
     * Opens the Facebook login for this activity. LoginManager's overloads also take the support
     * library's Fragment, which the app does not have, so the Activity form is called by name.
     */
    private void logIn() {
        try {
            // An exception thrown inside the login call itself arrives wrapped as
            // InvocationTargetException, a ReflectiveOperationException. It is logged, and the
            // activity closes just as it does when the method is missing.
            LoginManager.class.getMethod("logInWithReadPermissions", Activity.class, Collection.class)
                    .invoke(LoginManager.getInstance(), this, Arrays.asList("public_profile", "email", "user_friends"));
        } catch (ReflectiveOperationException e) {
            Log.e("FacebookDialogActivity", "Facebook login failed to open", e);
            finish();
        }
    }

    /**
     * Joins with a newline and drops an empty side: ("Join us", "x") gives "Join us\nx", ("", "x")
     * gives "x", and (null, null) gives "".
     */
    private static String join(String text, String link) {
        if (TextUtils.isEmpty(text)) {
            return link == null ? "" : link;
        }
        return TextUtils.isEmpty(link) ? text : text + "\n" + link;
    }

    private void share(String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The subject also serves as the chooser title, and invites pass null for it. The activity
        // finishes right after starting the chooser, so it does not stay on top.
        startActivity(Intent.createChooser(send, subject));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
