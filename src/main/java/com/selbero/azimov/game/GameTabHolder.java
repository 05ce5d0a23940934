package com.selbero.azimov.game;

/**
 * Holds a {@link Section}
 */
public class GameTabHolder {

    /**
     * Fixed at construction; the holder never replaces its section.
     */
    private final Section tab;

    public GameTabHolder(Section tab) {
        this.tab = tab;
    }

    /**
     * Get the tab
     *
     * @return tab
     */
    public Section getTab() {
        return tab;
    }
}
