/*
 * Single-method contract reporting whether something is currently available.
 */
package com.selbero.azimov.favorite;

public interface AvailabilityCheck
{

    boolean isAvailable();

}
