/*
 * Stores one fixed path and turns a tap into a Nav for that path, posted through ActionDispatcher.
 * The subclasses only choose the path.
 */
package com.selbero.azimov.data.tiles;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.GridItem;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

/**
 * A profile tile that opens a screen path when tapped.
 */
abstract class PathTile extends GridItem {

    private final String path;

    PathTile(String title, String path) {
        super(title);
        this.path = path;
    }

    /**
     * @return the path the tile opens
     */
    public String getPath() {
        return path;
    }

    @Override
    public View.OnClickListener getClickListener(FragmentActivity activity) {
        // Navigation goes through ActionDispatcher rather than through the activity, and each tap
        // posts a new Nav.
        return v -> ActionDispatcher.post(new Nav(path));
    }
}
