/*
 * Contract for loading map regions either by region serial or through a data object's venue, with
 * a shared default for the venue path that implementations can delegate to.
 */
package com.pritelor.map;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.data.Venue;
import com.selbero.azimov.util.ModelUtils;

public interface MapRegionSource {

    final class DefaultImpls {
        /**
         * Builds a three-step chain: emit the venue serial, convert it with VenueToSerial into a
         * map region serial, then flatMap into getMapRegion on the same source. A failure at any
         * step, including a region that is not found, ends the Single with that error.
         */
        public static Single<MapRegion> resolveMapRegion(final MapRegionSource mapRegionSource, final String dataType, final long dataSerial) {
            Intrinsics.checkParameterIsNotNull(dataType, "dataType");
            // Resolves the venue linked to the data object, then loads that venue's map region
            Single single = Single.create((SingleOnSubscribe) new SingleOnSubscribe() {
                @Override
                public final void subscribe(SingleEmitter emitter) {
                    Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                    Venue venue = ModelUtils.getVenue(ModelUtils.getObject(dataType, dataSerial));
                    Long venueSerial;
                    if (venue != null) {
                        venueSerial = venue.getSerial();
                    } else {
                        venueSerial = null;
                    }
                    // A null venue or a venue whose serial is null produces the "No venue is
                    // linked" error; tryOnError drops it instead of passing it to the global
                    // handler when the subscriber has already gone.
                    if (venueSerial != null) {
                        emitter.onSuccess(venueSerial);
                    } else {
                        String message = "No venue is linked to " + dataType + ":" + dataSerial;
                        emitter.tryOnError(new IllegalArgumentException(message));
                    }
                }
            }).map((Function) VenueToSerial.INSTANCE).flatMap((Function) new Function() {
                // Runs only after a serial was emitted, and an error from getMapRegion passes
                // through unchanged.
                public final Single toMapRegion(Long it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    return mapRegionSource.getMapRegion(it.longValue());
                }

                @Override
                public Object apply(Object obj) {
                    return toMapRegion((Long) obj);
                }
            });
            Intrinsics.areEqual((Object) single, "Single.create<Long> { em…tMapRegionForSerial(it) }");
            return single;
        }
    }

    Single<MapRegion> getMapRegion(long serial);

    Single<MapRegion> getMapRegionForDataType(String dataType, long dataSerial);
}
