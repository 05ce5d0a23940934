package com.pritelor.map;

import a.a.e.g;

import b.f.b.j;

import com.selbero.azimov.data.VenueMapRegions;

/**
 * Stateless mapper from a venue serial to the serial of its map region; use the shared INSTANCE.
 */
final class VenueToSerial<T, R> implements g<T, R> {
    public static final VenueToSerial INSTANCE = new VenueToSerial();

    VenueToSerial() {
    }

    public final long toSerial(Long it) {
        j.b(it, "it");
        return VenueMapRegions.getSerialFromVenueSerial(it.longValue());
    }

    @Override
    public Object apply(Object obj) {
        return Long.valueOf(toSerial((Long) obj));
    }
}
