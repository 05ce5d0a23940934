package com.selbero.azimov.navigation;

/**
 * Has no members.
 */
public class Placeholder {
}
