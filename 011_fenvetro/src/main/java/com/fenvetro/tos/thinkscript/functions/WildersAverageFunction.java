package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

/**
 * TOS compatible Wilders Average.
 */
public class WildersAverageFunction {
    /**
     * The sentinel marks bars not calculated yet. NaN marks bars with no value, such as the start
     * of the series.
     */
    private final IData cache;
    private final AverageFCFunctionExt average;

    private final ExpressionState state;
    private final ArrayCreator parent;

    /**
     * Set on every compute call before calculateWildersAverage reads it.
     */
    private double smoothingFactor;

    public WildersAverageFunction(ArrayCreator parent, ExpressionState state) {
        super();
        this.parent = parent;
        this.state = state;
        // -3.0023333917E08 marks a cache value that has not been calculated yet
        cache = parent.createSuperArray("Wilders", state, -3.0023333917E08);
        average = new AverageFCFunctionExt(parent, state);
    }

    public double compute(int bar, int offset,
        @FunctionParameterName("data") IDataHolder depends,
        @FunctionParameterName("length") @DefaultIntValue(12) int length)
        throws ThinkScriptArgumentException
    {
        ThinkScriptArgumentException.validateLength(length);

        // calc smoothing factor
        smoothingFactor = 1 / (double) length;
        double currentCacheValue = cache.takeValue2(bar, offset);

        // check if we already calculated this
        if (currentCacheValue != -3.0023333917E08) {
            // The cached value is returned as is, even when it is NaN.
            return currentCacheValue;
        }

        // get a current dependency value
        double currentValue = depends.takeValue2(bar, offset);

        // get previous wilder average (cache value) to calculate new one
        double prevCacheValue = cache.takeValue2(bar, offset - 1);
        /*
        * This is a global algorithm of this computing with cache using:
        * if prev cache value NaN => it is the first value, so store average value
        * calculated by average function
        * if prev cache value is real number then Next Average = Prev Average + Alpha * (Current Value - Prev Average)
        * where Alpha = 1 / Len
        * In other cases we should to find and correct value
        */
        if (Double.isNaN(prevCacheValue)) {
            // A bar whose predecessor is NaN starts the series from the plain average over length
            // bars.
            double currentInit = average.compute(bar, offset, depends, length);
            cache.assignValue2(bar, offset, currentInit);
            return currentInit;
        }

        // calculate
        if (prevCacheValue != -3.0023333917E08) {
            // Example: length 12, previous 10 and current 22 give 10 + 12 / 12 = 11.
            double calculatedValue = calculateWildersAverage(currentValue, prevCacheValue);
            cache.assignValue2(bar, offset, calculatedValue);
            return calculatedValue;

        }

        // the previous value is not calculated yet: recalculate the chain up to the current bar
        int secondaryIndex = state.shifter.getSecondaryIndex(bar, offset);
        int firstCalculationBar = parent.getFirstCalculationBar();
        int firstCalcBarInSecondary = state.shifter.getSecondaryIndex(firstCalculationBar);
        // Integer.MIN_VALUE means the shifter has no matching bar.
        if (secondaryIndex == Integer.MIN_VALUE) {
            // There is no such previous bar for shifted. Just return nan
            assert Double.isNaN(currentValue);
            cache.assignValue2(bar, offset, Double.NaN);
        } else {
            int depth;
            if (firstCalcBarInSecondary == Integer.MIN_VALUE) {
                // Special case - there is no such previous bar for shifted
                depth = bar - firstCalculationBar + offset;
            } else {
                // Depth counts bars back to the first calculation bar, measured in the shifter's
                // secondary index.
                depth = secondaryIndex - firstCalcBarInSecondary + offset;
            }
            // Scans up to 8 * length bars past that depth. Example: length 12 and depth 30 allow
            // 126 bars.
            correctPreCalculation(bar, offset, depends, 8 * length + depth, length);
        }
        // return current computed value in cache from corrected cache values
        return cache.takeValue2(bar, offset);

    }

    /**
     * Recalculates cached wilder average values over the run of non-NaN data ending at the current bar,
     * including the current bar.
     */
    private void correctPreCalculation(int bar, int offset, IDataHolder dep, int depth, int length)
        throws ThinkScriptArgumentException
    {
        int nonNanOffset = 0;
        double vv = Double.NaN;
        // Counts consecutive non-NaN values going back from the current bar, stopping at depth.
        while (nonNanOffset < depth && !Double.isNaN(vv = dep.takeValue2(bar, offset - nonNanOffset))) {
            nonNanOffset++;
        }
        // When the current value is NaN, no chain exists and only the plain average is stored.
        if (nonNanOffset == depth && Double.isNaN(vv) || nonNanOffset == 0) {
            // no usable history: just calculate average and assign it
            cache.assignValue2(bar, offset, average.compute(bar, offset, dep, length));
        } else {
            // Starts one bar before the non-NaN run, which gets the average seed, then steps
            // forward so each bar reads the value written just before it.
            for (int i = nonNanOffset; i >= 0; i--) {
                double val = dep.takeValue2(bar, offset - i);
                double prev = cache.takeValue2(bar, offset - i - 1);

                // The chain restarts from the average when the value is NaN or the previous bar
                // has no usable result.
                if (Double.isNaN(val) || prev == -3.0023333917E08 || Double.isNaN(prev)) {
                    // it should be the first calculation
                    cache.assignValue2(bar, offset - i, average.compute(bar, offset - i, dep, length));
                } else {
                    // next step of wilders average
                    cache.assignValue2(bar, offset - i, calculateWildersAverage(val, prev));
                }
            }
        }
    }

    private double calculateWildersAverage(double currentValue, double prevCacheValue) {
        // An infinite input is returned directly. Otherwise, infinity minus infinity in the
        // formula below would give NaN.
        if (Double.isInfinite(currentValue)) {
            return currentValue;
        }
        if (Double.isInfinite(prevCacheValue)) {
            return prevCacheValue;
        }
        return prevCacheValue + (currentValue - prevCacheValue) * smoothingFactor;
    }
}
