/*
 * Computes covariance over length bars as mean(x*y) minus mean(x)*mean(y), using three average
 * helpers, one of them fed a derived holder of the element-wise product of both series.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

/**
 * Calculates covariance on the given data sets.
 */
public class CovarianceFunction {

    private final AverageFCFunctionExt averageMultiplied;
    private final AverageFCFunctionExt averageFirst;
    private final AverageFCFunctionExt averageSecond;
    /**
     * Built lazily on the first compute call from that call's data1 and data2 and then reused, so
     * later calls average the first pair's product even if passed other holders.
     */
    private IDataHolder multipliedHolder;

    public CovarianceFunction(ArrayCreator arrayCreator, ExpressionState state) {
        averageFirst = new AverageFCFunctionExt(arrayCreator, state);
        averageSecond = new AverageFCFunctionExt(arrayCreator, state);
        averageMultiplied = new AverageFCFunctionExt(arrayCreator, state);
    }

    public double compute(int curBar, int offset, @FunctionParameterName("data1") IDataHolder data1,
        @FunctionParameterName("data2") IDataHolder data2,
        @FunctionParameterName("length") @DefaultIntValue(10) int length)
        throws ThinkScriptArgumentException
    {
        ThinkScriptArgumentException.validateLength(length);

        if (multipliedHolder == null)
            multipliedHolder = MergedDataHolder.createMultiplyDataHolder(data1, data2);
        double avgFirst = averageFirst.compute(curBar, offset, data1, length);
        double avgSecond = averageSecond.compute(curBar, offset, data2, length);
        double avgMultiplied = averageMultiplied.compute(curBar, offset, multipliedHolder, length);
        // With plain means, x = 1,2,3 and y = 2,4,6 give 28/3 - 2*4 = 4/3.
        return avgMultiplied - avgFirst * avgSecond;
    }
}
