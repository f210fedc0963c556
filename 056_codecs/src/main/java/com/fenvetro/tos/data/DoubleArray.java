package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * An array of doubles carried as one value of a data record.
 */
public class DoubleArray implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double[] data;

    public DoubleArray(double[] data) {
        this.data = data;
    }

    public double[] getData() {
        return data;
    }
}
