/*
 * Holds one window of a shared double array and answers bar lookups into it, returning NaN for any
 * bar outside the window; setValuesArray must be called before lookups return data.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public class DoubleArrayHolder  implements IFundamentalDataHolder {

    private static final double[] EMPTY_ARRAY = new double[0];

    private double[] data = EMPTY_ARRAY;
    protected final double initial;

    private int size;
    private int offset;

    public DoubleArrayHolder() {
        this.initial = Double.NaN;
    }

    public String getName() {
        throw new UnsupportedOperationException();
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "ArrayHolder of " + (data == null ? " NO DATA" : getSize());
    }

    /**
     * The second argument is added to the index, not to the stored window offset, so takeValue2(2,
     * 1) reads the same bar as take(3).
     */
    public double takeValue2(int index, int offset) {
       return take(index + offset);
    }

    public double takeValue(int index) throws ThinkScriptArgumentException {
        return take(index);
    }

    @Override
    public double take(int curBar) {
        assert data != null : "ArrayHolder not initialized properly";
        // Example: with offset 5 and size 3, take(2) reads data[7], while take(3) and take(-1)
        // return NaN.
        if (curBar < 0 || curBar >= size) {
            return initial;
        }
        return data[offset + curBar];
    }

    /**
     * Stores the array itself, not a copy, so later writes to it show through take.
     */
    public void setValuesArray(int offset, int size, double... data) {
        this.offset = offset;
        this.size = size;
        this.data = data;
    }
}
