/*
 * Predicate deciding whether a requested int value is accepted.
 */
package com.selbero.azimov.favorite;

public interface ValueFilter
{
    boolean accepts(int requested);
}
