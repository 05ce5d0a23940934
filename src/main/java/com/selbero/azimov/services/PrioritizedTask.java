/*
 * Base for runnable requests that a priority queue can order and that are identified by a key. Two
 * tasks are equal when their keys match, and hashCode uses the same key, so hash sets and maps
 * treat tasks with one key as one. Ordering compares the timestamp field.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.model.Priority;

public abstract class PrioritizedTask implements Comparable, Runnable {

    private String tag;
    private Integer resultCode;
    private Integer priorityValue;
    private long timestamp;

    private Priority priority = Priority.NONE;

    public PrioritizedTask() {
        this(0);
    }

    public PrioritizedTask(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    /**
     * A negative result puts this task first; for example timestamps 100 and 250 give -150. A null
     * other task sorts after this one.
     */
    public int compareTimestamp(PrioritizedTask other) {
        if (other == null) return -1;
        return (int) (timestamp - other.timestamp);
    }

    protected abstract void onFinished(boolean success);

    protected final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns 0 when no code was set.
     */
    public final int getResultCode() {
        return resultCode == null ? 0 : resultCode;
    }

    protected final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrioritizedTask)) {
            return false;
        }
        PrioritizedTask other = (PrioritizedTask) o;
        String key = getKey();
        // A task whose key is null equals only itself.
        return key != null && key.equals(other.getKey());
    }

    @Override
    public int compareTo(Object another) {
        return compareTimestamp((PrioritizedTask) another);
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public abstract String getKey();
}
