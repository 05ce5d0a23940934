/*
 * Plain enum of three constants with no fields or methods; their declared order fixes the ordinal
 * values.
 */
package com.selbero.azimov.screen;

/**
 * The role a screen plays in the dual-panel layout: a list that drives a detail panel (MASTER),
 * a detail shown beside a master (SLAVE), or a screen that stands on its own (INDEPENDENT).
 */
public enum ScreenMode {
    INDEPENDENT,
    MASTER,
    SLAVE
}
