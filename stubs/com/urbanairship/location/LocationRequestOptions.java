/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

/**
 * How location updates are requested.
 */
public class LocationRequestOptions {
    private final int priority;
    private final float minDistance;
    private final long minTimeMillis;

    private LocationRequestOptions(Builder builder) {
        priority = builder.priority;
        minDistance = builder.minDistance;
        minTimeMillis = builder.minTimeMillis;
    }

    public int getPriority() {
        return priority;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public long getMinTime() {
        return minTimeMillis;
    }

    public static class Builder {
        private int priority = 2;
        private float minDistance;
        private long minTimeMillis;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMinDistance(float meters) {
            this.minDistance = meters;
            return this;
        }

        public Builder setMinTime(long time, TimeUnit unit) {
            this.minTimeMillis = unit.toMillis(time);
            return this;
        }

        public LocationRequestOptions build() {
            return new LocationRequestOptions(this);
        }
    }
}
