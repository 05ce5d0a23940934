/*
 * Request body for registering an object with the proxy; Gson serializes it under the snake_case
 * names given by the annotations. It carries the SSO credentials and one RegistrationData item.
 * The constructor rejects null credentials or data, and equals, hashCode and toString are built
 * from those three fields.
 */
package com.pritelor.proxy.registration;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final public class ProxyRegistrationRequest {

    @SerializedName("sso_id")
    private final String ssoId;

    @SerializedName("sso_token")
    private final String ssoToken;

    @SerializedName("data")
    private final RegistrationData data;

    /**
     * The Kotlin intrinsic throws as soon as any argument is null, so a half-built request can
     * never be created.
     */
    public ProxyRegistrationRequest(String sso_id, String sso_token, RegistrationData data) {
        Intrinsics.checkParameterIsNotNull(sso_id, "sso_id");
        Intrinsics.checkParameterIsNotNull(sso_token, "sso_token");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.ssoId = sso_id;
        this.ssoToken = sso_token;
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof ProxyRegistrationRequest) {
            ProxyRegistrationRequest proxyRegistrationRequest = (ProxyRegistrationRequest) other;
            // RegistrationData does not override equals, so two requests are equal only when they
            // share the same data instance, even if their field values match.
            if (Intrinsics.areEqual(this.ssoId, proxyRegistrationRequest.ssoId) && Intrinsics.areEqual(this.ssoToken, proxyRegistrationRequest.ssoToken) && Intrinsics.areEqual(this.data, proxyRegistrationRequest.data)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        String ssoId = this.ssoId;
        int dataHash = 0;
        // Same 31-multiplier scheme as equals' fields: (hash(ssoId) * 31 + hash(ssoToken)) * 31 +
        // hash(data); for example 1, 2 and 3 give (31 + 2) * 31 + 3 = 1026.
        int hashCode = (ssoId != null ? ssoId.hashCode() : 0) * 31;
        String ssoToken = this.ssoToken;
        int hashCode2 = (hashCode + (ssoToken != null ? ssoToken.hashCode() : 0)) * 31;
        RegistrationData registrationData = this.data;
        if (registrationData != null) {
            dataHash = registrationData.hashCode();
        }
        return hashCode2 + dataHash;
    }

    @Override
    public String toString() {
        return "ProxyRegistrationRequest(sso_id=" + this.ssoId + ", sso_token=" + this.ssoToken + ", data=" + this.data + ")";
    }

    /**
     * Payload describing the registered object; timestamp is the only field allowed to be null.
     */
    final public static class RegistrationData {

        @SerializedName("object_id")
        private final String objectId;

        @SerializedName("type")
        private final String type;

        @SerializedName("subtype")
        private final String subtype;

        @SerializedName("timestamp")
        private final String timestamp;

        /**
         * Only objectId, type and subtype are null-checked; a null timestamp is stored as is.
         */
        public RegistrationData(String objectId, String type, String subtype, String timestamp) {
            Intrinsics.checkParameterIsNotNull(objectId, "objectId");
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intrinsics.checkParameterIsNotNull(subtype, "subtype");
            this.objectId = objectId;
            this.type = type;
            this.subtype = subtype;
            this.timestamp = timestamp;
        }

        // Default-argument constructor: bit 8 of the mask leaves the timestamp unset.
        public RegistrationData(String objectId, String type, String subtype, String timestamp, int mask, DefaultConstructorMarker marker) {
            this(objectId, type, subtype, (mask & 8) != 0 ? null : timestamp);
        }

    }
}
