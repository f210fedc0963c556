/*
 * Decides whether a memory-raising action applies and what value it would set, comparing a current
 * amount in megabytes with a recommended amount in gigabytes; recommendedGb stays 0 until
 * setRecommendedGb is called.
 */
package com.fenvetro.tos.ui.user.bookmap.memory;

import org.jetbrains.annotations.Nullable;

public class BookMapMemoryActionModel {

    private static final int MB_PER_GB = 1024;

    private final int upperLimitMemory;
    @Nullable private final Integer currentMemory;
    private double recommendedGb;

    public BookMapMemoryActionModel(int upperLimitMemory, @Nullable Integer currentMemory) {
        this.upperLimitMemory = upperLimitMemory;
        this.currentMemory = currentMemory;
    }

    public boolean isActionEnabled() {
        // False when the current memory is unknown (null) or already at least the recommendation;
        // e.g. 1.5 GB gives 1536 MB, so a current 1024 enables the action.
        return currentMemory != null && currentMemory < convertGbToMb(recommendedGb);
    }

    public int calculateNewMemory() {
        // Caps the recommendation at the upper limit: recommending 4 GB (4096 MB) with a limit of
        // 3000 yields 3000.
        return Math.min(convertGbToMb(recommendedGb), upperLimitMemory);
    }

    @Nullable public Integer getCurrentMemory() {
        return currentMemory;
    }

    public int getUpperLimitMemory() {
        return upperLimitMemory;
    }

    public double getRecommendedGb() {
        return recommendedGb;
    }

    public void setRecommendedGb(double recommendedGb) {
        this.recommendedGb = recommendedGb;
    }

    public static int convertGbToMb(double gb) {
        // Rounds to the nearest megabyte rather than truncating: 0.0005 GB is 0.512 MB and becomes
        // 1.
        return (int)Math.round(gb * MB_PER_GB);
    }

    public static double convertMbToGb(int mb) {
        return (double)mb / MB_PER_GB;
    }

}
