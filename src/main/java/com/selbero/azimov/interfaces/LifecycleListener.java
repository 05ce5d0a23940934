/*
 * Gives fragment hosts one listener type that covers the lifecycle steps plus extra hooks for
 * detail sections, paged lists, event bus registration and back handling. Every method has a
 * default, so an implementation overrides only what it needs. Three bridging defaults forward the
 * platform-named calls to shorter names. A listener that overrides the platform name still reaches
 * the short name only if its override calls the default through super.
 */
package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * An object that follows the lifecycle of the fragment (or details screen) it is attached to. The
 * host calls each method as it passes the matching lifecycle step; a listener overrides only the
 * steps it needs. Some listeners name the steps differently (onCreateState, onSaveState,
 * onRestoreState): the host's calls reach those names through the default methods.
 */
public interface LifecycleListener {

    /** The lifecycle steps a fragment dispatches to its listeners. */
    enum LifecycleEvent {
        /**
         * The constants follow the usual lifecycle and then list save and restore after destroy,
         * so ordinal order is not the order of calls.
         */
        create,
        start,
        resume,
        pause,
        stop,
        destroy,
        save,
        restore
    }

    /**
     * Forwards to onCreateState, so a listener that overrides only onCreateState still sees
     * creation. Overriding this method without calling the default stops that forwarding.
     */
    default void onCreate(Bundle savedInstanceState) {
        onCreateState(savedInstanceState);
    }

    default void onCreateState(Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    /**
     * The same bridge as onCreate: the host's save call reaches onSaveState unless this method is
     * overridden.
     */
    default void onSaveInstanceState(Bundle outState) {
        onSaveState(outState);
    }

    default void onSaveState(Bundle outState) {
    }

    /**
     * Bridges to onRestoreState in the same way.
     */
    default void onRestoreInstanceState(Bundle savedInstanceState) {
        onRestoreState(savedInstanceState);
    }

    default void onRestoreState(Bundle savedInstanceState) {
    }

    /** A section of a details screen was shown. */
    default void onShow() {
    }

    /** A section of a details screen was hidden. */
    default void onHide() {
    }

    /** The screen asks for fresh data. */
    default void onRefresh() {
    }

    /** A section of a details screen is destroyed. */
    default void onSectionDestroy() {
    }

    /** @return whether a section may collapse (it can still scroll up); by default it cannot */
    default boolean canCollapse() {
        // The default of false keeps a section from collapsing unless a listener opts in.
        return false;
    }

    /** A paged list remembers its scroll position (before its pages are rebuilt). */
    default void rememberScrollPosition() {
    }

    /** A paged list goes back to its first state. */
    default void onReset() {
    }

    /** The listener's view has been added to the screen. */
    default void onViewAdded() {
    }

    /** The listener's view is laid out and ready. */
    default void onViewReady() {
    }

    /** The system is low on memory. */
    default void onLowMemory() {
    }

    /** The host's activity has been created. */
    default void onActivityCreated(Bundle savedInstanceState) {
    }

    /** Prepares the listener before its data is loaded. */
    default void onPrepare() {
    }

    /** The host stops loading data. */
    default void onStopLoading() {
    }

    /** The listener registers itself on the event bus. */
    default void registerBus() {
    }

    /** The listener unregisters itself from the event bus. */
    default void unregisterBus() {
    }

    /** @return whether the listener has its data; by default it has */
    default boolean isReady() {
        return true;
    }

    /** @return whether the listener is kept across configuration changes; by default it is not */
    default boolean shouldRetain() {
        return false;
    }

    /** @return whether the listener can reload its data; by default it cannot */
    default boolean canRefresh() {
        return false;
    }

    /** The hosting screen is finishing. */
    default void onFinish() {
    }

    /** @return true when the back key was consumed */
    default boolean onBackPressed() {
        // Returning false leaves the back key to the next handler.
        return false;
    }

    /** @return true while the listener is busy with something the back key should close first */
    default boolean isActive() {
        // PlayerLifecycle overrides this to report whether it is playing.
        return false;
    }
}
