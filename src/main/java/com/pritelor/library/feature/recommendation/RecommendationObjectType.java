/*
 * Value pairing a required type string with an optional subtype, comparable by both fields and
 * passable through Android Parcels. writeToParcel writes type then subtype, and ObjectTypeCreator
 * reads the two strings back in that same order, so the order in both places must change together.
 */
package com.pritelor.library.feature.recommendation;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class RecommendationObjectType implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name when unparcelling, so it must stay public
     * and keep this name.
     */
    public static final Parcelable.Creator CREATOR = new ObjectTypeCreator();
    private final String type;
    private final String subtype;

    public final String getType() {
        return this.type;
    }

    public final String getSubtype() {
        return this.subtype;
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof RecommendationObjectType) {
                RecommendationObjectType other = (RecommendationObjectType) o;
                if (Intrinsics.areEqual(this.type, other.type) && Intrinsics.areEqual(this.subtype, other.subtype)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String typeValue = this.type;
        // Example: type "event" with a null subtype hashes to "event".hashCode() * 31 + 0.
        int result = (typeValue != null ? typeValue.hashCode() : 0) * 31;
        String subtypeValue = this.subtype;
        return result + (subtypeValue != null ? subtypeValue.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RecommendationObjectType(type=" + this.type + ", subtype=" + this.subtype + ")";
    }

    public RecommendationObjectType(String type, String subtype) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
        this.subtype = subtype;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.type);
        parcel.writeString(this.subtype);
    }

    public static final class ObjectTypeCreator implements Parcelable.Creator {
        @Override
        public final RecommendationObjectType createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // The first readString is the type and the second is the subtype; a null type here
            // makes the constructor's check throw.
            return new RecommendationObjectType(in.readString(), in.readString());
        }

        @Override
        public final RecommendationObjectType[] newArray(int size) {
            return new RecommendationObjectType[size];
        }
    }
}
