/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A received push: its bundle.
 */
public class PushMessage implements Parcelable {

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle == null ? new Bundle() : pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getRichPushMessageId() {
        return pushBundle.getString("_uamid");
    }

    public String getAlert() {
        return pushBundle.getString("com.urbanairship.push.ALERT");
    }

    public String getTitle() {
        return pushBundle.getString("com.urbanairship.title");
    }

    public String getSendId() {
        return pushBundle.getString("com.urbanairship.push.PUSH_ID");
    }

    /**
     * @return the actions of the push by name (with their JSON values).
     */
    public Map<String, String> getActions() {
        // The values here are the raw JSON text of each action, where the SDK's getActions gives
        // ActionValue objects.
        Map<String, String> actions = new HashMap<>();
        String json = pushBundle.getString("com.urbanairship.actions");
        if (json != null) {
            try {
                org.json.JSONObject object = new org.json.JSONObject(json);
                java.util.Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    actions.put(key, object.optString(key));
                }
            } catch (org.json.JSONException e) {
                // no actions
            }
        }
        return actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(pushBundle);
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source.readBundle(PushMessage.class.getClassLoader()));
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
