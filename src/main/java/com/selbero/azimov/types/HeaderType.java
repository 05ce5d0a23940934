/*
 * Only names and declaration order are defined here; no values are attached.
 */
package com.selbero.azimov.types;

/**
 * The look of a details header, from the header row's style options ("type"): the default
 * header, a wide (or extra wide) picture header, a title-only header, or a centered one.
 */
public enum HeaderType {
    DEFAULT,
    WIDE,
    WIDE_XL,
    TITLE,
    CENTERED
}
