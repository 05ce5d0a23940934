package com.pritelor.multievent.sorting;

import com.pritelor.multievent.provider.EventItem;

import java.util.Comparator;

/**
 * Orders events nearest first by great-circle distance from the point given at construction, in
 * degrees.
 */
public class DistanceComparator implements Comparator<EventItem> {

    private final double latitude;
    private final double longitude;

    public DistanceComparator(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private static double haversineDistance(double lat1, double lon1,
                                            double lat2, double lon2) {
        // Mean Earth radius in kilometres, so distances come out in kilometres.
        final double R = 6371.0;

        double latDiff = Math.toRadians(lat2 - lat1);
        double lonDiff = Math.toRadians(lon2 - lon1);
        // Only the endpoint latitudes go to radians here; the deltas were converted from degree
        // differences above.
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.pow(Math.sin(latDiff / 2.0), 2.0) +
                Math.pow(Math.sin(lonDiff / 2.0), 2.0) *
                        Math.cos(lat1) * Math.cos(lat2);
        // Uses asin of the root of a, which stays valid while a is within 0 to 1.
        double c = 2.0 * Math.asin(Math.sqrt(a));
        return R * c;
    }

    public int compareByDistance(EventItem e1, EventItem e2) {
        double d1 = haversineDistance(latitude, longitude,
                e1.getLatitude(), e1.getLongitude());
        double d2 = haversineDistance(latitude, longitude,
                e2.getLatitude(), e2.getLongitude());
        // Double.compare keeps NaN distances in a consistent order instead of breaking the
        // comparator contract.
        return Double.compare(d1, d2);
    }

    @Override
    public int compare(EventItem o1, EventItem o2) {
        return compareByDistance(o1, o2);
    }
}
