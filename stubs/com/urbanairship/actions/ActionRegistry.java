/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Actions by name.
 */
public class ActionRegistry {

    /** The actions registered under one name. */
    public static class Entry {
        private Action defaultAction;

        public void setDefaultAction(Action action) {
            defaultAction = action;
        }

        public Action getDefaultAction() {
            return defaultAction;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    /** Short names that pushes use for the same entries. */
    private static final Map<String, String> SHORT_NAMES = new HashMap<>();

    static {
        SHORT_NAMES.put("^mc", "open_mc_action");
        SHORT_NAMES.put("^d", "deep_link_action");
    }

    public synchronized Entry getEntry(String name) {
        if (SHORT_NAMES.containsKey(name)) {
            name = SHORT_NAMES.get(name);
        }
        // An unknown name gets a new, empty entry here, while the SDK's registry returns null for
        // a name nobody registered.
        Entry entry = entries.get(name);
        if (entry == null) {
            entry = new Entry();
            entries.put(name, entry);
        }
        return entry;
    }
}
