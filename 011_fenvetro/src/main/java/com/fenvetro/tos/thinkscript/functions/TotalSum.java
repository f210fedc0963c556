/*
 * Keeps a running total of a data series from the first visible bar onward. Earlier bars give 0,
 * the first visible bar gives its own value, and each later bar adds its value to the previous
 * bar's total. Totals are stored per bar in a super array whose unfilled cells hold
 * NOT_CALCULATED. When the previous cell is unfilled, getPreviousValue calls findNotCalculated to
 * find where the gap begins and refills it oldest first before the current value is added.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class TotalSum {
    // marker for a value that has not been calculated yet
    protected static final double NOT_CALCULATED = -3.0023333917E08;
    private final IData temp;
    private final ArrayCreator study;

    public TotalSum(ArrayCreator study, ExpressionState state) {
        this.study = study;
        temp = study.createSuperArray("totalsum", state, NOT_CALCULATED);
    }

    public double compute(int index, int offset,
        @FunctionParameterName("data") IDataHolder depend)
        throws ThinkScriptArgumentException
    {
        // Absolute bar index; both the cache and firstVisibleBar use it.
        int current_bar = index + offset;
        int firstVisibleBar = study.getFirstVisibleBar();


        if (current_bar < firstVisibleBar) { // return 0 for data before the first visible bar
            return 0;
        } else {
            double result;
            if (current_bar == firstVisibleBar) {
                result = depend.takeValue(current_bar);
                temp.assignValue(current_bar, result);
            } else {
                double prevValue = getPreviousValue(depend, current_bar, firstVisibleBar);
                result = prevValue + depend.takeValue(current_bar);
            }
            temp.assignValue(current_bar, result);
            return temp.takeValue(current_bar);
        }
    }

    private double getPreviousValue(IDataHolder depend, int current_bar, int firstVisibleBar)
        throws ThinkScriptArgumentException
    {
        double prevValue = temp.takeValue2(current_bar, -1);
        if (prevValue != NOT_CALCULATED) {// calculated and cached
            return prevValue;
        }
        int firstNotCalculatedOffset = findNotCalculated(temp, current_bar, firstVisibleBar);
        // The loop bound in findNotCalculated keeps current_bar minus the offset at or after
        // firstVisibleBar. This check turns a violated bound into an IllegalStateException.
        if (current_bar - firstNotCalculatedOffset < firstVisibleBar) {
            throw new IllegalStateException("unexpected");
        }
        double result = Double.NaN;
        // Works oldest first, so each step reads the total written on the step before. Example:
        // current_bar 10, firstVisibleBar 5 and cells 6 to 9 unfilled give offset 5. Bar 5 then
        // takes its own value, and bars 6 to 9 add theirs.
        for (int o = firstNotCalculatedOffset; o > 0; o--) {
            if (current_bar - o == firstVisibleBar) {
                result = depend.takeValue2(current_bar, -o);
            } else {
                result = temp.takeValue2(current_bar, -o - 1);
                result += depend.takeValue2(current_bar, -o);
            }
            temp.assignValue(current_bar - o, result);
        }
        // Holds the total for current_bar - 1, written on the final step where o is 1.
        return result;
    }

    protected static int findNotCalculated(IData data,
        int current_bar, int firstVisibleBar) throws ThinkScriptArgumentException
    {
        // Only valid for bars after firstVisibleBar, since that bar has no earlier cell to look
        // back to.
        if (current_bar == firstVisibleBar) {
            throw new IllegalStateException();
        }
        // Stops at the first filled cell behind the gap, or at firstVisibleBar, and that cell is
        // recomputed too. Example: current_bar 10 with cells 9 and 8 unfilled and 7 filled returns
        // 3.
        int firstNotCalculatedOffset = 1;
        while (current_bar > firstNotCalculatedOffset + firstVisibleBar
            && data.takeValue2(current_bar, -firstNotCalculatedOffset) == NOT_CALCULATED)
        {
            firstNotCalculatedOffset++;
        }
        return firstNotCalculatedOffset;
    }
}
