package com.pritelor.map;

import a.a.aa;
import a.a.ac;
import a.a.e.g;
import a.a.z;

import b.f.b.j;

import com.selbero.azimov.data.Venue;
import com.selbero.azimov.util.ModelUtils;

public interface MapRegionSource {

    final class DefaultImpls {
        /**
         * Chains data object to venue serial to region serial to MapRegion; any missing link ends
         * in an error, not an empty result.
         */
        public static z<MapRegion> resolveMapRegion(final MapRegionSource mapRegionSource, final String dataType, final long dataSerial) {
            j.b(dataType, "dataType");
            // Resolves the venue linked to the data object, then loads that venue's map region
            z single = z.a((ac) new ac() {
                @Override
                public final void a(aa emitter) {
                    j.b(emitter, "emitter");
                    Venue venue = ModelUtils.getVenue(ModelUtils.getObject(dataType, dataSerial));
                    Long venueSerial;
                    if (venue != null) {
                        venueSerial = venue.getSerial();
                    } else {
                        venueSerial = null;
                    }
                    if (venueSerial != null) {
                        emitter.a(venueSerial);
                    } else {
                        String message = "No venue is linked to " + dataType + ":" + dataSerial;
                        // Reached when the object or its venue cannot be found.
                        emitter.b((Throwable) new IllegalArgumentException(message));
                    }
                }
            }).b((g) VenueToSerial.INSTANCE).a((g) new g() {
                public final z toMapRegion(Long it) {
                    j.b(it, "it");
                    return mapRegionSource.getMapRegion(it.longValue());
                }

                @Override
                public Object apply(Object obj) {
                    return toMapRegion((Long) obj);
                }
            });
            j.a((Object) single, "Single.create<Long> { em…tMapRegionForSerial(it) }");
            return single;
        }
    }

    z<MapRegion> getMapRegion(long serial);

    z<MapRegion> getMapRegionForDataType(String dataType, long dataSerial);
}
