package com.pritelor.beacon;

import android.os.Parcelable;

public interface Proximity extends Parcelable, Comparable<Proximity> {

    /**
     * an integer value to compare values
     */
    int getProximity();
}
