/*
 * Computes a money flow ratio. For each bar it stores high + low + close, that sum times volume,
 * and that flow again when the sum rose from the previous bar (otherwise 0). It returns 100 times
 * the length-bar sum of rising flow divided by the length-bar sum of all flow. Separate
 * SummationFCFunction instances compute the two sums.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class MoneyFlowFunction {

    private final IData hlc;
    private final IData moneyFlow;
    private final IData plusFlow;
    private final SummationFCFunction totalFlowSum;
    private final SummationFCFunction plusFlowSum;

    public MoneyFlowFunction(ArrayCreator study, ExpressionState state) {
        hlc = study.createSuperArray("money.hlc", state);
        moneyFlow = study.createSuperArray("money.flow", state);
        plusFlow = study.createSuperArray("money.total", state);
        totalFlowSum = new SummationFCFunction(study, state);
        plusFlowSum = new SummationFCFunction(study, state);
    }

    public double compute(int curBar, int offset,
                          @FunctionParameterName("high") IDataHolder high,
                          @FunctionParameterName("close") IDataHolder close,
                          @FunctionParameterName("low") IDataHolder low,
                          @FunctionParameterName("volume") IDataHolder volume,
                          @FunctionParameterName("length") @DefaultIntValue(12) int length)
            throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);

        // A NaN at the previous position means earlier bars were never stored, so the length bars
        // before the current one are filled first, oldest first; length 3 fills offset - 3, - 2
        // and - 1. Starting one bar before the window gives its first bar a previous sum to
        // compare against.
        if (Double.isNaN(hlc.takeValue2(curBar, offset - 1))) {
            for (int v = length; v > 0; v--) {
                computeBar(curBar, offset - v, high, close, low, volume);
            }
        }

        computeBar(curBar, offset, high, close, low, volume);

        double plusMFsum = plusFlowSum.compute(curBar, offset, plusFlow, length);
        double totalMFsum = totalFlowSum.compute(curBar, offset, moneyFlow, length);

        // For example, rising flow 30 over total flow 120 gives 25, and a zero total returns 0
        // instead of dividing.
        return totalMFsum != 0 ? 100 * plusMFsum / totalMFsum : 0;
    }

    private void computeBar(int currentBar, int offset, IDataHolder high, IDataHolder close,
                            IDataHolder low, IDataHolder volume)
            throws ThinkScriptArgumentException {
        // Using the sum instead of its third changes neither the rise comparison nor the final
        // ratio, since both sums scale alike.
        double price = high.takeValue2(currentBar, offset) + low.takeValue2(currentBar, offset)
                + close.takeValue2(currentBar, offset);
        hlc.assignValue2(currentBar, offset, price);

        double curMf = price * volume.takeValue2(currentBar, offset);
        moneyFlow.assignValue2(currentBar, offset, curMf);

        // Reads the previous position only, so writing hlc at the current position first does not
        // affect the comparison.
        plusFlow.assignValue2(currentBar, offset,
                TosMath.compare(price, hlc.takeValue2(currentBar, offset - 1)) > 0 ? curMf : 0);
    }
}
