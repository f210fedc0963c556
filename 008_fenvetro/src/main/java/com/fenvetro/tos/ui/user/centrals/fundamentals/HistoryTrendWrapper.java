package com.fenvetro.tos.ui.user.centrals.fundamentals;

import java.util.Arrays;

/**
 * For being able to check whether content of data array
 * is the same with EMPTY_DOUBLE_ARRAY
 */
public class HistoryTrendWrapper {
    private final double[] data;

    private static final double[] EMPTY_DOUBLE_ARRAY = new double[0];

    public HistoryTrendWrapper(double[] data) {
        this.data = data;
    }

    public double[] getData() {
        return data;
    }

    /**
     * True only for a zero-length array; a null array is not empty.
     */
    public boolean isEmpty() {
        return Arrays.equals(data, EMPTY_DOUBLE_ARRAY);
    }
}
