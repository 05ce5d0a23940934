/*
 * Gson-mapped server reply holding a message, a numeric error code and a single
 * RegistrationStatus; Gson sets the fields by reflection, and absent keys leave null or 0.
 */
package com.pritelor.proxy.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("msg")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("data")
    private RegistrationStatus data;

    public final String getMessage() {
        return message;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final RegistrationStatus getData() {
        return data;
    }

}
