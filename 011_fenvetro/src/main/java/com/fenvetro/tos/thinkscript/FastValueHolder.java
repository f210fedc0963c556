/*
 * Stores doubles by integer index, in two arrays: one for indices 0 and up, one for negative
 * indices, where -1 maps to slot 0, -2 to slot 1, and so on. Reads outside both arrays return
 * initialValue instead of failing. Writes outside them grow the matching array by doubling, but
 * only within ±REALISTIC_RANGE; writes beyond that are dropped. Fresh or grown slots always start
 * at initialValue, so callers can use it as an "unset" marker.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ISimpleHolder;

import java.util.Arrays;

/*
 * FastValueHolder uses double[] arrays for storing data and does not check any arguments.
 * Consider checking passed arguments if it is needed.
 */
public class FastValueHolder implements ISimpleHolder {
    public static final int DEFAULT_NEGATIVE_CAPACITY = 16;
    public static final int DEFAULT_POSITIVE_CAPACITY = 240;
    /**
     * Bound on auto-growth: assigning index 70000 grows nothing and stores nothing.
     */
    private static final int REALISTIC_RANGE = 65536;
    private final double initialValue;
    private double[] negativeValues;
    private double[] positiveValues;

    public FastValueHolder() {
        this(Double.NaN);
    }

    public FastValueHolder(double initialValue) {
        this.initialValue = initialValue;
        negativeValues = new double[DEFAULT_NEGATIVE_CAPACITY];
        positiveValues = new double[DEFAULT_POSITIVE_CAPACITY];
        // New double arrays are already zero, so filling is skipped only for 0; NaN compares
        // unequal to 0 and is filled.
        if (initialValue != 0) {
            Arrays.fill(negativeValues, initialValue);
            Arrays.fill(positiveValues, initialValue);
        }
    }

    /**
     * Takes value from inside holder
     *
     * @param index if index < 0, then it is accessed through negativeValues array
     *              otherwise it is accessed through positiveValues array.
     */
    @Override
    public double takeValue(int index) {
        if (index >= 0 && index < positiveValues.length)
            return positiveValues[index];
        // Index -1 maps to slot 0; a non-negative index past the positive array maps to a negative
        // slot, so it falls through to initialValue.
        if (negativeIndexToArrayIndex(index) >= 0 && negativeIndexToArrayIndex(index) < negativeValues.length)
            return negativeValues[negativeIndexToArrayIndex(index)];
        return initialValue;
    }

    /**
     * Assigns value to holder's internal array
     *
     * @param index if index < 0, then it is accessed through negativeValues array
     *              otherwise it is accessed through positiveValues array.
     */
    @Override
    public void assignValue(int index, double value) {
        if (index >= 0 && index < positiveValues.length) {
            positiveValues[index] = value;
        } else if (negativeIndexToArrayIndex(index) >= 0 && negativeIndexToArrayIndex(index) < negativeValues.length) {
            negativeValues[negativeIndexToArrayIndex(index)] = value;
        } else if (index >= -REALISTIC_RANGE && index <= REALISTIC_RANGE) {
            int newNegCapacity = negativeValues.length;
            int newPosCapacity = positiveValues.length;
            // Only one side grows per call. For index 500 with positive capacity 240: 240, then
            // 480, then 960. For index -40 with negative capacity 16: 32, then 64, and slot 39
            // fits.
            if (index > 0) {
                while (index >= newPosCapacity)
                    newPosCapacity = newPosCapacity * 2;
            } else
                while (index < -newNegCapacity)
                    newNegCapacity = newNegCapacity * 2;
            changeCapacity(newNegCapacity, newPosCapacity);
            if (index >= 0 && index < positiveValues.length) {
                positiveValues[index] = value;
            } else if (negativeIndexToArrayIndex(index) >= 0 && negativeIndexToArrayIndex(index) < negativeValues.length) {
                negativeValues[negativeIndexToArrayIndex(index)] = value;
            }
        }
    }

    @Override
    public void assignValue2(int indexPlot, int derOffset, double value) {
        assignValue(indexPlot + derOffset, value);
    }

    /**
     * Usable to shrink as well; shrinking truncates the stored values beyond the new size.
     */
    public void changeCapacity(int negativeCapacity, int positiveCapacity) {
        if (negativeCapacity < 0) {
            throw new IllegalArgumentException("Negative capacity should be >= 0");
        }
        if (positiveCapacity < 0) {
            throw new IllegalArgumentException("Positive capacity should be >= 0");
        }
        if (positiveValues.length != positiveCapacity) {
            positiveValues = createNewArrayAndMoveData(positiveValues, positiveCapacity, initialValue);
        }
        if (negativeValues.length != negativeCapacity) {
            negativeValues = createNewArrayAndMoveData(negativeValues, negativeCapacity, initialValue);
        }
    }

    // creates new array with fixed capacity
    private static double[] createNewArrayAndMoveData(double[] values, int newCapacity, double initialValue) {
        double[] newArray = new double[newCapacity];
        // Slots beyond the old length start at initialValue; the copy then keeps the overlapping
        // prefix.
        if (newCapacity > values.length) {
            Arrays.fill(newArray, values.length, newCapacity, initialValue);
        }
        if (newCapacity > 0)
            System.arraycopy(values, 0, newArray, 0, Math.min(values.length, newArray.length));
        return newArray;
    }

    /**
     * Doing reset in whole internal array
     *
     * @param fromIndex - index from which all data beyond positive
     *                  limit would be reset.
     */
    @Override
    public void reset(int fromIndex) {
        // A negative fromIndex clears every positive slot plus indices -1 down to fromIndex. For
        // example, reset(-3) fills slots 0 to 2. A non-negative fromIndex clears only positive
        // slots from fromIndex on.
        if (fromIndex < 0) {
            Arrays.fill(positiveValues, initialValue);
            Arrays.fill(negativeValues, 0, Math.min(negativeIndexToArrayIndex(fromIndex) + 1, negativeValues.length), initialValue);
            return;
        }
        if (fromIndex < positiveValues.length)
            Arrays.fill(positiveValues, fromIndex, positiveValues.length, initialValue);
    }

    public int getPositiveCapacity() {
        return positiveValues.length;
    }

    public int getNegativeCapacity() {
        return negativeValues.length;
    }

    private static int negativeIndexToArrayIndex(int index) {
        return -index - 1;
    }

    @Override
    public String toString() {
        return "FastValueHolder{" +
            "negCapacity=" + negativeValues.length + ", " +
            "positiveCapacity=" + positiveValues.length +
            '}';
    }

    @Override
    public void reset() {
        // -capacity maps to the last negative slot, so both arrays are cleared completely.
        reset(-getNegativeCapacity());
    }
}
