package com.selbero.azimov.contracts;

/**
 * The session component a product may open (see ProductBase.createSessionHandler); the default
 * product has none.
 */
public interface SessionHandler {
}
