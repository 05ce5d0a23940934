/*
 * Sends a passwordless-login request: setEmail stores the address, and send wraps it with the
 * callback in a Request and hands that to the RequestDispatcher; the Request supplies a JSON body
 * of pid and email.
 */
package com.selbero.azimov.tasks;

import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.JsonSuccessRequest;
import com.selbero.azimov.services.RequestDispatcher;
import com.selbero.azimov.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to mail a login link (passwordless login) to an address: posts the email to
 * the magic-link endpoint; the callback hears whether the server accepted it.
 */
public class LoginLinkRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }

    /** Sends the request in the background; callback gets true when the link was sent. */
    public void send(FinishCallback callback) {
        // The email is copied into the Request now, so a later setEmail does not change a request
        // already sent.
        RequestDispatcher.dispatch(new Request(callback, email));
    }

    private static class Request extends JsonSuccessRequest {

        private final String email;

        Request(FinishCallback callback, String email) {
            super(Controller.getContext(), ApiEndpoint.magic_link.getUrl(), callback);
            this.email = email;
        }

        @Override
        protected JSONObject buildJsonBody() {
            JSONObject body = new JSONObject();
            try {
                body.put("pid", StorageManager.getDbName());
                body.put("email", email);
            } catch (JSONException e) {
                // On JSONException the error is logged, and the body built so far is still
                // returned and sent.
                Logger.error(this, "buildJsonBody", e);
            }
            return body;
        }
    }
}
