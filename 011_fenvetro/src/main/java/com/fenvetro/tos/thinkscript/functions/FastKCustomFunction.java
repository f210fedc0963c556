/*
 * Computes a fast stochastic %K, the position of the current value between the lowest and highest
 * values of the last stochLength bars, scaled 0 to 100. The length lives in a field, so the
 * two-argument compute uses whatever setStochLength stored last, and 0 if it was never called.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

@SuppressWarnings("unused")
public class FastKCustomFunction {
    private HighestFunction hf;
    private LowestFunction lf;

    private int stochLength;

    public FastKCustomFunction(ArrayCreator study, ExpressionState state) {
        this.lf = new LowestFunction(study, state);
        this.hf = new HighestFunction(study, state);
    }

    public double compute(int current_bar, IDataHolder depends) throws ThinkScriptArgumentException {
        double hh = hf.computeHighest(current_bar, 0, depends, stochLength);
        double ll = lf.computeLowest(current_bar, 0, depends, stochLength);
        if (Double.isNaN(hh)) {
            return Double.NaN;
        }
        if (Double.isNaN(ll)) {
            return Double.NaN;
        }

        // With a high of 110, a low of 100 and a value of 105 this gives 5 / 10 * 100 = 50; a flat
        // range (den 0) returns 0 instead of dividing.
        double num = depends.takeValue(current_bar) - ll;
        double den = hh - ll;
        if (den > 0)
            return num / den * 100;
        else
            return 0;
    }

    /**
     * Script entry point: stores the length (14 when the script omits it), then evaluates at bar
     * current_bar + offset with no further shift.
     */
    public double compute(int current_bar, int offset,
                          @FunctionParameterName("data") IDataHolder depends,
                          @FunctionParameterName("length")
                          @DefaultIntValue(14)
                                  int stochLength) throws ThinkScriptArgumentException {
        setStochLength(stochLength);
        return compute(current_bar + offset, depends);
    }

    public void setStochLength(int stochLength) {
        this.stochLength = stochLength;
    }
}
