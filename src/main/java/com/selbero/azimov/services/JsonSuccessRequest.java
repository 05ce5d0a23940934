/*
 * Posts a JSON body built by the subclass and reports one true or false to a FinishCallback. The
 * response is read as a JSON object whose success member decides the outcome; a missing member, an
 * error member or unparseable text all report false. Failures flagged by the base cycle are
 * reported from onFinished, while completed reads are reported from onResponse.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class JsonSuccessRequest extends JsonRequest {

    protected FinishCallback callback;
    protected String requestUrl;
    protected Context context;

    protected JsonSuccessRequest(Context context, String url,
                                 FinishCallback callback) {
        this.context = context;
        this.callback = callback;
        this.requestUrl = url;
    }

    protected abstract JSONObject buildJsonBody();

    @Override
    protected void onFinished(boolean success) {
        if (!success) {
            this.callback.onFinish(false);
            Logger.error(this, getTag());
        }
    }

    @Override
    protected Object getBody() throws IOException {
        // buildJsonBody is called again each time the body is requested.
        return buildJsonBody().toString();
    }

    @Override
    public String getUrl() {
        return requestUrl;
    }

    @Override
    protected void onResponse(HttpURLConnection conn) throws IOException {
        String data = readResponse(conn);

        try {
            JSONObject msg = new JSONObject(data);
            if (msg.has("success")) {
                // Boolean.parseBoolean ignores case: true or TRUE give true, while yes or 1 give
                // false.
                String success = msg.getString("success");
                this.callback.onFinish(!TextUtils.isEmpty(success) && Boolean.parseBoolean(success));
            } else {
                if (msg.has("error")) {
                    Logger.error(this, "Error: " + msg.getString("error"));
                }
                this.callback.onFinish(false);
            }

        } catch (JSONException e) {
            // Unparseable text reports false, the same as a missing success member.
            Logger.error(this, "onRead", e);
            this.callback.onFinish(false);
        }

    }
}
