/*
 * Gson-mapped reply to a registration call, like BaseResponse but with a list of registration
 * statuses under "data". A missing error_code reads as 0, and a missing message or data reads as
 * null.
 */
package com.pritelor.proxy.response;

import com.google.gson.annotations.SerializedName;

public final class ProxyRegistrationResponse {

    @SerializedName("msg")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("data")
    private RegistrationList data;

    public final String getMessage() {
        return message;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final RegistrationList getData() {
        return data;
    }

    /**
     * Wrapper for the "registrations" array; the getter returns null when the key is absent.
     */
    final public static class RegistrationList {

        @SerializedName("registrations")
        private RegistrationStatus[] registrations;

        public final RegistrationStatus[] getRegistrations() {
            return registrations;
        }
    }

}
