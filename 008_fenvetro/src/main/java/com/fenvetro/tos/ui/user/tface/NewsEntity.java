/*
 * Base type for news items. It orders items by time, treats an item as expired ten minutes after
 * its time, and allows an optional termination time after which the item counts as terminated.
 */
package com.fenvetro.tos.ui.user.tface;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class NewsEntity implements Comparable<NewsEntity> {
    /**
     * Zero, the default, means unset; any value at or below zero is treated as unset by both
     * checks below.
     */
    private long terminationTime;

    @Nullable
    public abstract String getCode();
    public abstract String getTitle();
    public abstract String getBody();
    public abstract long getTime();
    public abstract boolean isComplete();
    public String getExternalUrl() { return null; }

    public void setTerminationTime(long terminationTime) {
        this.terminationTime = terminationTime;
    }

    public boolean isTerminationTimeSet() { return terminationTime > 0; }

    public boolean isTerminated() {
        return terminationTime > 0 && System.currentTimeMillis() > terminationTime;
    }

    /** 10 minutes */
    final public boolean isExpired() {
        // Example: an item timed 601,000 ms before now is expired, but one exactly 600,000 ms old
        // is not, because the test is strictly greater.
        return System.currentTimeMillis() - getTime() > 600000L;
    }

    @Override
    public int compareTo(NewsEntity ne) {
        // Orders by time only, oldest first; items with equal times compare as 0 here.
        if (ne.getTime() == getTime()) {
            return 0;
        }
        return getTime() > ne.getTime() ? 1 : -1;
    }

    @NonNls
    @Override
    public String toString() {
        return "ID: " + getCode() + ", TIME: " + getTime() + ", TITLE: " + getTitle();
    }
}
