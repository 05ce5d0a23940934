package com.selbero.azimov.interfaces;

/**
 * The map screen that a deep map reports its pin selections to. It marks the host that a deep
 * map component is handed (see the map fragment's DeepMapHost.onPinSelected).
 */
public interface MapSelectionListener {
}
