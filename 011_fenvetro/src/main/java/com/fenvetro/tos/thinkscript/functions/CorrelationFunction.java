/*
 * Computes a correlation coefficient over length bars by dividing the covariance of the two series
 * by each series' standard deviation. The covariance and the two deviation helpers are created
 * once in the constructor and reused on every compute call.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

/**
 * Calculates correlation coefficient on the given data sets.
 */
public class CorrelationFunction {

    private final IncrementalStDevFunction stddev1;
    private final IncrementalStDevFunction stddev2;
    private final CovarianceFunction covar;

    public CorrelationFunction(ArrayCreator arrayCreator, ExpressionState state) {
        covar = new CovarianceFunction(arrayCreator, state);
        stddev1 = new IncrementalStDevFunction(arrayCreator, state);
        stddev2 = new IncrementalStDevFunction(arrayCreator, state);
    }

    public double compute(int index, int offset, @FunctionParameterName("data1") IDataHolder data1,
        @FunctionParameterName("data2") IDataHolder data2,
        @FunctionParameterName("length") @DefaultIntValue(10) int length)
        throws ThinkScriptArgumentException
    {
        ThinkScriptArgumentException.validateLength(length);

        // Evaluated left to right as cov / sd1 / sd2; a flat series has zero deviation, so the
        // result becomes infinite or NaN by IEEE rules.
        return covar.compute(index, offset, data1, data2, length) /
            stddev1.compute(index, offset, data1, length) /
            stddev2.compute(index, offset, data2, length);
    }
}
