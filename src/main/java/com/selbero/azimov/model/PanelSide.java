/*
 * Identifies a panel; right is the detail panel and left is the other one.
 */
package com.selbero.azimov.model;

/**
 * The two panels of the dual-panel layout.
 */
public enum PanelSide {
    left,
    right
}
