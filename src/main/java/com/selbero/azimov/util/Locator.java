/*
 * Reads the map feature switches, the default pin distance and the camera layers from Settings
 * once, in the constructor, and keeps them in a lazily built singleton. getInstance creates it on
 * first use and reset discards it, so new setting values appear only after a reset followed by
 * another getInstance call; a caller still holding the old instance keeps the old values. The
 * layer list holds one MapScale for each JSON object in CONFIG_map_scales.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.Settings;
import com.selbero.azimov.data.MapScale;
import com.selbero.azimov.database.MapCameraLayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The event's map features, read once from the settings: deep maps, Meridian maps, the camera
 * layers (map scales, setting CONFIG_map_scales: a JSON array of scales) and the default pin
 * distance. {@link #reset()} drops the cached values when the event database changes.
 */
public class Locator {

    /**
     * Read and written only under the class lock, through the synchronized getInstance and reset.
     */
    private static Locator instance;

    private final boolean deepMapEnabled;
    private final boolean meridianEnabled;
    private final float defaultDistance;
    private final List<MapCameraLayer> cameraLayers;

    private Locator() {
        deepMapEnabled = Settings.getBoolean("CONFIG_deep_map_enabled", false);
        meridianEnabled = Settings.getBoolean("CONFIG_meridian_enabled", false);
        // A missing setting gives a default distance of 0.
        defaultDistance = Settings.getFloat("CONFIG_pin_default_distance", 0f);
        List<MapCameraLayer> layers = new ArrayList<>();
        JSONArray scales = Settings.getJSONArray("CONFIG_map_scales");
        if (scales != null) {
            for (int i = 0; i < scales.length(); i++) {
                // Entries that are not JSON objects come back as null and are skipped, so a mixed
                // array can yield fewer layers than its length.
                JSONObject scale = scales.optJSONObject(i);
                if (scale != null) {
                    layers.add(new MapScale(scale));
                }
            }
        }
        // Wrapped read-only so getCameraLayers can hand out the list itself; an absent setting
        // leaves it empty, never null.
        cameraLayers = Collections.unmodifiableList(layers);
    }

    public static synchronized Locator getInstance() {
        if (instance == null) {
            instance = new Locator();
        }
        return instance;
    }

    /** Drops the values read from the settings; they are read again on the next use. */
    public static synchronized void reset() {
        instance = null;
    }

    public boolean isDeepMapEnabled() {
        return deepMapEnabled;
    }

    public boolean isMeridianEnabled() {
        return meridianEnabled;
    }

    public float getDefaultDistance() {
        return defaultDistance;
    }

    public boolean hasCameraLayers() {
        // False when the setting is missing or holds no object entries.
        return !cameraLayers.isEmpty();
    }

    public List<MapCameraLayer> getCameraLayers() {
        return cameraLayers;
    }
}
