package com.selbero.azimov.contracts;

/**
 * A product's own handler of resources (see ProductBase.createResourceHandler); the default
 * product has none.
 */
public interface ResourceHandler {
}
