package com.selbero.azimov.game;

/**
 * Holds a {@link GameTab}
 */
public class GameTabHolder {

    /**
     * Fixed at construction; the holder never replaces its section.
     */
    private final GameTab tab;

    public GameTabHolder(GameTab tab) {
        this.tab = tab;
    }

    /**
     * Get the tab
     *
     * @return tab
     */
    public GameTab getTab() {
        return tab;
    }
}
