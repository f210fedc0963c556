/*
 * Collects one batch of sampled points together with the smallest and largest y seen; Curve's
 * supplier fills it and its consumer merges the points and reads the range. The range is updated
 * apart from insert, so it may include values that were never inserted.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

public class CurveRangeInsertionData {
    /**
     * Start at the infinities so the first update sets both; they stay infinite if no update
     * happens.
     */
    private double minY = Double.POSITIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;

    /**
     * Capacity, not count: only the first icount entries are valid, so getIx and getIy are read
     * together with getIcount.
     */
    private double[] ix = new double[10];
    private double[] iy = new double[10];
    private int icount = 0;

    public void insert(double x, double y) {
        if (ix.length != iy.length)
            throw new IllegalStateException("arrays not synchronized");

        if (icount >= ix.length) {
            // Grows to twice the count plus one: 10, 21, 43.
            int newLength = 1 + icount * 2;
            double[] newX = new double[newLength];
            System.arraycopy(ix, 0, newX, 0, icount);
            ix = newX;

            double[] newY = new double[newLength];
            System.arraycopy(iy, 0, newY, 0, icount);
            iy = newY;
        }

        ix[icount] = x;
        iy[icount] = y;
        icount++;
    }

    public double[] getIx() {
        return ix;
    }

    public double[] getIy() {
        return iy;
    }

    public int getIcount() {
        return icount;
    }

    public void updateMinMaxY(double y) {
        this.minY = Math.min(this.minY, y);
        this.maxY = Math.max(this.maxY, y);
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }
}
