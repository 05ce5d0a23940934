package com.selbero.azimov.providers;

/**
 * The default adapter mapper handed out by ProductBase.createDefaultMapper: it adds nothing to
 * the default mapping of rows, and products override createDefaultMapper to change it.
 */
public class DefaultMapper {
}
