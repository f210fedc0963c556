/*
 * Computes for scripts a rolling sum of the last length values of a data series. It keeps each
 * bar's sum in an array tied to the expression state, so the next bar can update that sum instead
 * of adding up the whole window again. The constructor creates the array through the ArrayCreator
 * under the name "summation". compute reads the previous bar's sum from it, then either adjusts
 * that sum by the values leaving and entering the window or adds up the whole window, and finally
 * stores the result and returns it.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistry;

public class SummationFCFunction {

    private static final Logging log = Logging.getLogging(SummationFCFunction.class);

    /**
     * Sums already computed, indexed like the input series; compute reads index - 1 and writes
     * index.
     */
    private final IData calc;

    private final ExpressionState state;
    
    public SummationFCFunction(ArrayCreator study, ExpressionState state) {
        this.state = state;
        calc = study.createSuperArray("summation", state);
    }

    /**
     * Example with length 3: the sum at index 9 covers indexes 7, 8 and 9, so at index 10 the
     * incremental branch subtracts the value at 7 and adds the value at 10. length is validated
     * before any data is read.
     */
    public double compute(int currentIndex, int index, @FunctionParameterName("data") IDataHolder depend, @DefaultIntValue(12) @FunctionParameterName("length") int length) throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);
        double base = calc.takeValue2(currentIndex, index - 1);
        double older = depend.takeValue2(currentIndex, index - length);

        // A full sum is used when there is no previous sum (NaN) or the value leaving the window
        // is infinite, because subtracting an infinity from the stored sum cannot recover the sum
        // of the values that remain.
        if (Double.isNaN(base) || Double.isInfinite(older)) {
            // No usable previous sum: add up the whole window
            double val;
            // Only the oldest value in the window is tested. NaN makes the whole sum NaN, an
            // infinity becomes the sum itself, and otherwise the loop adds the values from index -
            // length + 1 through index.
            double oldest = depend.takeValue2(currentIndex, index - length + 1);
            if (Double.isNaN(oldest)) {
                val = Double.NaN;
            } else if (Double.isInfinite(oldest)) {
                val = oldest;
            } else {
                val = 0.0;
                for (int v = length ; v > 0; v--)
                    val += depend.takeValue2(currentIndex, index - v + 1);
            }
    
            if (ExternalRegistry.needDebug(currentIndex, index)) {
                log.info(state + " Initial " + currentIndex + "/" + index + ": " + val);
            }
            // A secondary index of Integer.MIN_VALUE makes the method return NaN before anything
            // is stored for this index.
            int secondaryIndex = state.shifter.getSecondaryIndex(currentIndex, index);
            if (secondaryIndex == Integer.MIN_VALUE)
                return Double.NaN;

            calc.assignValue2(currentIndex, index, val);
            // The result is read back from calc instead of returning val directly, so the caller
            // sees what the array holds.
            return calc.takeValue2(currentIndex, index);
        } else {
            double current = depend.takeValue2(currentIndex, index);
            double val = base - older + current;
            if (ExternalRegistry.needDebug(currentIndex, index)) {
                log.info(state + " Incremental " + currentIndex + "/" + index + ": (" + base + "-" + older + "+" + current + "): " + val);
            }
            int secondaryIndex = state.shifter.getSecondaryIndex(currentIndex, index);
            if (secondaryIndex == Integer.MIN_VALUE)
                return Double.NaN;
            calc.assignValue2(currentIndex, index, val);
            return calc.takeValue2(currentIndex, index);
        }
    }

}
