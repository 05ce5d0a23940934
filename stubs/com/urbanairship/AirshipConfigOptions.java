/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship;

/**
 * Airship configuration (keys, transports, production flag).
 */
public class AirshipConfigOptions {

    public final String productionAppKey;
    public final String productionAppSecret;
    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String[] allowedTransports;
    public final String fcmSenderId;
    public final boolean inProduction;
    public final boolean analyticsEnabled;

    private AirshipConfigOptions(Builder builder) {
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        developmentAppKey = builder.developmentAppKey;
        developmentAppSecret = builder.developmentAppSecret;
        allowedTransports = builder.allowedTransports;
        fcmSenderId = builder.fcmSenderId;
        inProduction = builder.inProduction;
        analyticsEnabled = builder.analyticsEnabled;
    }

    public static final class Builder {
        private String productionAppKey;
        private String productionAppSecret;
        private String developmentAppKey;
        private String developmentAppSecret;
        /**
         * Left null when never set, unlike the SDK, whose builder defaults to its ADM and FCM
         * transports.
         */
        private String[] allowedTransports;
        private String fcmSenderId;
        private boolean inProduction;
        private boolean analyticsEnabled = true;

        public Builder setProductionAppKey(String key) {
            productionAppKey = key;
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            productionAppSecret = secret;
            return this;
        }

        public Builder setDevelopmentAppKey(String key) {
            developmentAppKey = key;
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            developmentAppSecret = secret;
            return this;
        }

        public Builder setAllowedTransports(String[] transports) {
            allowedTransports = transports;
            return this;
        }

        public Builder setFcmSenderId(String senderId) {
            fcmSenderId = senderId;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            analyticsEnabled = enabled;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
