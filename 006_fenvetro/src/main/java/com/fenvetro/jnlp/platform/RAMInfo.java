/*
 * Pairs an amount of physical memory with a free-text description; both are fixed at construction.
 */
package com.fenvetro.jnlp.platform;

public class RAMInfo {
    private final long mbAmount;
    private final String description;

    public RAMInfo(long mbAmount, String description) {
        this.mbAmount = mbAmount;
        this.description = description;
    }

    /**
     * Physical memory in megabytes.
     */
    public long getMbAmount() {
        return mbAmount;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // For example, 8192 and "DDR4" give "8192Mb DDR4".
        return mbAmount + "Mb " + description;
    }
}
