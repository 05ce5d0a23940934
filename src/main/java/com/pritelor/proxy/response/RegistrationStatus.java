/*
 * Status of one registered object as the server reports it; Gson fills every field, and each
 * getter returns null when its key is absent.
 */
package com.pritelor.proxy.response;

import com.google.gson.annotations.SerializedName;

public final class RegistrationStatus {

    @SerializedName("object_id")
    private String objectId;

    @SerializedName("status")
    private String status;

    @SerializedName("timestamp")
    private String timestamp;

    public final String getObjectId() {
        return objectId;
    }

    public final String getStatus() {
        return status;
    }

    public final String getTimestamp() {
        return timestamp;
    }
}
