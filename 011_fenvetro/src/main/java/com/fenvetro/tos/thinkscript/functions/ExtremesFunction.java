/*
 * Finds the highest or lowest value of a series over the last length bars and remembers, for each
 * bar and offset, how many bars back that extremum lies. A call first reuses the cached distance
 * of the position one step earlier, then that of the position one step later, and rescans the
 * whole window only when neither applies. Either way the new distance is stored, so neighbouring
 * positions computed afterwards can skip the scan.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistry;

class ExtremesFunction {
    private static final Logging log = Logging.getLogging(ExtremesFunction.class);

    /**
     * Cache of distances back to the extremum, indexed like the series; NaN where nothing has been
     * computed yet.
     */
    private final IData knownExtremumOffsets;
    private final ExpressionState state;

    protected ExtremesFunction(ArrayCreator study, ExpressionState state) {
        this.state = state;
        this.knownExtremumOffsets = study.createSuperArray("extreme", state);
    }

    /**
     * Finds the highest or lowest value of the expression over the last {@code length} bars.
     *
     * @param currentBar        Current bar
     * @param offset            shift from current bar
     * @param depend            IDataHolder expression
     * @param length            range
     * @param hiLo              1 == highest, -1 == lowest
     * @return Lowest/Highest
     * @throws ThinkScriptArgumentException Exception
     */
    public double compute(int currentBar, int offset, IDataHolder depend, int length, int hiLo) throws ThinkScriptArgumentException {
        int newExtremumOffset = 0;
        boolean needFullScan = true;

        double prevExtremumOffset = knownExtremumOffsets.takeValue2(currentBar, offset - 1);
        if (!Double.isNaN(prevExtremumOffset)) {
            int prevOffset = (int) prevExtremumOffset;
            assert prevOffset >= 0 && prevOffset < length;

            // prevOffset == length - 1 means the old extremum was the bar now leaving the window,
            // so it cannot be reused. Otherwise it sits prevOffset + 1 bars back here, for example
            // 3 with length 5 and prevOffset 2, and only the new current bar can beat it; a tie
            // keeps the older bar because the comparison is strict.
            if (prevOffset < length - 1) {
                needFullScan = false;
                double prevValue = depend.takeValue2(currentBar, offset - 1 - prevOffset);
                double curValue = depend.takeValue2(currentBar, offset);

                if (isNewExtreme(hiLo, prevValue, curValue)) {
                    newExtremumOffset = 0;
                } else {
                    newExtremumOffset = prevOffset + 1;
                }
            }
        }

        if (needFullScan) {
            double nextExtremumOffset = knownExtremumOffsets.takeValue2(currentBar, offset + 1);
            if (!Double.isNaN(nextExtremumOffset)) {
                int nextOffset = (int) nextExtremumOffset;
                // The next position's window drops the bar length - 1 back and adds the next bar.
                // If its extremum was not that next bar (nextOffset > 0), it lies nextOffset - 1
                // bars back here, and only the dropped bar can beat it.
                if (nextOffset > 0) {
                    needFullScan = false;
                    int backOffset = length - 1;

                    double nextValue = depend.takeValue2(currentBar, offset - nextOffset + 1);
                    double backValue = depend.takeValue2(currentBar, offset - backOffset);

                    if (isNewExtreme(hiLo, nextValue, backValue)) {
                        newExtremumOffset = backOffset;
                    } else {
                        newExtremumOffset = nextOffset - 1;
                    }
                }
            }
        }

        if (needFullScan) {
            newExtremumOffset = scanLength(currentBar, offset, depend, length, hiLo);
            if (ExternalRegistry.needDebug(currentBar, offset)) log.info(state + " scanLength " + currentBar + "/" + offset + ": " + newExtremumOffset);
        }

        knownExtremumOffsets.assignValue2(currentBar, offset, newExtremumOffset);

        double result = depend.takeValue2(currentBar, offset - newExtremumOffset);
        if (ExternalRegistry.needDebug(currentBar, offset)) log.info(state + " result " + currentBar + "/" + offset + ": " + result);
        return result;
    }

    /**
     * Walks from the current bar back length - 1 bars, keeping the offset of the most extreme
     * value; ties keep the nearer bar, and a length of 0 or less yields 0.
     */
    private static int scanLength(int currentBar, int offset, IDataHolder depend, int length, int hiLo) throws ThinkScriptArgumentException {
        double myVal = depend.takeValue2(currentBar, offset);
        int myOffset = 0;
        for (int v = 0; v < length; v++) {
            double newValue = depend.takeValue2(currentBar, offset - v);
            boolean isNewExtreme = isNewExtreme(hiLo, myVal, newValue);
            if (isNewExtreme) {
                myVal = newValue;
                myOffset = v;
            }
        }
        return myOffset;
    }

    /**
     * The comparison is strict: hiLo 1 seeks larger values and -1 smaller ones, and a NaN old
     * value is never replaced.
     */
    private static boolean isNewExtreme(int hiLo, double oldValue, double newValue) {
        if (Double.isNaN(oldValue)) {
            return false;
        } else if (Double.isNaN(newValue)) {
            return true;
        } else {
            return (hiLo == 1 && newValue > oldValue) || (hiLo == -1 && newValue < oldValue);
        }
    }

    /**
     * Evaluates at offset 0.
     */
    public double compute(int currentBar, IDataHolder depend, int length, int hiLo) throws ThinkScriptArgumentException {
        return compute(currentBar, 0, depend, length, hiLo);
    }
}
