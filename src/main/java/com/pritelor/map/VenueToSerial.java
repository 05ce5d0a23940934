/*
 * Stateless RxJava mapping function, shared through INSTANCE, that turns a venue serial into the
 * map region serial which MapRegionSource then hands to getMapRegion, using the library
 * MapRegion's conversion.
 */
package com.pritelor.map;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.data.MapRegion;

final class VenueToSerial<T, R> implements Function<T, R> {
    public static final VenueToSerial INSTANCE = new VenueToSerial();

    VenueToSerial() {
    }

    public final long toSerial(Long it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return MapRegion.getSerialFromVenueSerial(it.longValue());
    }

    @Override
    public Object apply(Object obj) {
        return Long.valueOf(toSerial((Long) obj));
    }
}
