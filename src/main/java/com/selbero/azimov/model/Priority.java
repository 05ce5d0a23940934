/*
 * Has a single constant, so all tasks share one priority class.
 */
package com.selbero.azimov.model;

/**
 * The priority class of a queued task (PrioritizedTask); tasks without one use NONE and are
 * ordered by their numeric priority and age.
 */
public enum Priority {
    NONE
}
