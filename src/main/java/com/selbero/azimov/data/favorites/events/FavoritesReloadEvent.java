package com.selbero.azimov.data.favorites.events;

/**
 * Posted on the event bus when the favorites were reloaded (e.g. after a favorites sync), so
 * that screens listing favorites refresh.
 */
public class FavoritesReloadEvent {
}
