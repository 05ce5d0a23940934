/*
 * Gson model for the proxy recommendations reply: an envelope with message and error code around a
 * data object listing entries, each with an object id, type, subtype and phrase. The envelope adds
 * value equality, hashing and a readable toString over its three fields, while the nested classes
 * keep Object's identity equality.
 */
package com.pritelor.h.proxyrecommendations;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProxyRecommendationsResponse {

    @SerializedName("data")
    private ProxyRecommendationsData data;

    @SerializedName("msg")
    private String msg;

    /**
     * Boxed, so a reply without error_code gives null; the API listener treats any non-null value
     * as a failure.
     */
    @SerializedName("error_code")
    private Integer errorCode;

    public final ProxyRecommendationsData getData() {
        return this.data;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final Integer getErrorCode() {
        return this.errorCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProxyRecommendationsResponse) {
                ProxyRecommendationsResponse response = (ProxyRecommendationsResponse) other;
                if (Intrinsics.areEqual(this.data, response.data) && Intrinsics.areEqual(this.msg, response.msg) && Intrinsics.areEqual(this.errorCode, response.errorCode)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as (data * 31 + msg) * 31 + errorCode, counting null as 0; with only
        // errorCode 5 set, the result is 5.
        int errorCodeHash = 0;
        int hashCode = (this.data != null ? this.data.hashCode() : 0) * 31;
        String msg = this.msg;
        int hashCode2 = ((msg != null ? msg.hashCode() : 0) + hashCode) * 31;
        Integer errorCode = this.errorCode;
        if (errorCode != null) {
            errorCodeHash = errorCode.hashCode();
        }
        return hashCode2 + errorCodeHash;
    }

    @Override
    public String toString() {
        return "ProxyRecommendationsResponse(data=" + this.data + ", msg=" + this.msg + ", errorCode=" + this.errorCode + ")";
    }

    
    public static final class ProxyRecommendationsData {
        
        /**
         * Null when the data object has no recommendations key; the API listener then reports an
         * error.
         */
        @SerializedName("recommendations")
        private List<ProxyRecommendation> recommendations;

        public final List<ProxyRecommendation> getRecommendations() {
            return this.recommendations;
        }

        
        public static final class ProxyRecommendation {
            @SerializedName("object_id")
            private String objectId;
            @SerializedName("type")
            private String type;
            @SerializedName("subtype")
            private String subtype;
            @SerializedName("phrase")
            private String phrase;

            
            public final String getObjectId() {
                return this.objectId;
            }

            public final String getType() {
                return this.type;
            }

            public final String getSubtype() {
                return this.subtype;
            }

            public final String getPhrase() {
                return this.phrase;
            }
        }
    }
}
