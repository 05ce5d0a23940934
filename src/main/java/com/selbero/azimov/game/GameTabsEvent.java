package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Triggered when the game tabs are updated
 */
public class GameTabsEvent {

    /**
     * The posted list is stored as given; getTabs returns that same reference.
     */
    private final ArrayList<GameTab> tabs;

    public GameTabsEvent(ArrayList<GameTab> tabs) {
        this.tabs = tabs;
    }

    /**
     * Get the tabs
     *
     * @return tabs
     */
    public ArrayList<GameTab> getTabs() {
        return tabs;
    }
}
