/*
 * Holds -1 as the shared index meaning "no entry", read through getIndexNone().
 */
package com.pritelor.core.navigation.menu;

public final class NavigationDefaults {
    private static final int INDEX_NONE = -1;

    public static final int getIndexNone() {
        return INDEX_NONE;
    }
}
