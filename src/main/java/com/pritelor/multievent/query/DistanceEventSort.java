/*
 * Sort request of type 1 that also carries the distance and maximum distance the distance
 * comparator reads.
 */
package com.pritelor.multievent.query;

/**
 * A query for sorting by distance.
 */
public class DistanceEventSort extends EventSort {
    final  double distance;
    final double maxDistance;
    public DistanceEventSort(double distance, double maxDistance) {
        super(1);

        this.distance = distance;
        this.maxDistance = maxDistance;
    }
}
