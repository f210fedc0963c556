/*
 * Detects long white and long black candles for one bar. Both methods share one body-height series
 * (BasicFunctions.bodyHeight wrapped in a CalculatingDataSource) and one AverageFCFunctionExt over
 * it. A candle qualifies when its direction matches and its body is larger than both shadows and
 * than the average body over length bars. Only a missing open short-circuits to NaN.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.CalculatingDataSource;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class IsLongBlackWhiteFunction {
    private final AverageFCFunctionExt average;
    private final ScriptDataAccessApi core;
    private final IDataHolder bh;

    public IsLongBlackWhiteFunction(ArrayCreator study, ExpressionState state) {
        this.core = study.getScriptDataAccessApi();
        average = new AverageFCFunctionExt(study, state);
        // Each request to this series recomputes the body height for the asked bar from core. It
        // is the same series passed to the average, so the bar's body and the average are measured
        // alike.
        bh = new CalculatingDataSource() {
            @Override
            public double doCalc(int index, int offset) throws ThinkScriptArgumentException {
                return BasicFunctions.bodyHeight(index, offset, IsLongBlackWhiteFunction.this.core);
            }
        };
    }

    public double computeWhite(int curBar,
            int offset,
            @FunctionParameterName("length") @DefaultIntValue(20) int length)
            throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);

        double o = core.getSymbolPlot(FundamentalType.OPEN).takeValue2(curBar, offset);
        if (Double.isNaN(o)) {
            return Double.NaN;
        }
        // Close, high and low are not NaN-checked. A NaN among them makes every comparison it
        // enters false, so the method returns the false value, not NaN.
        double c = core.getSymbolPlot(FundamentalType.CLOSE).takeValue2(curBar, offset);
        double h = core.getSymbolPlot(FundamentalType.HIGH).takeValue2(curBar, offset);
        double l = core.getSymbolPlot(FundamentalType.LOW).takeValue2(curBar, offset);

        double bodyHeight = bh.takeValue2(curBar, offset);
        double average = this.average.compute(curBar, offset, bh, length);

        // For a rising bar the close is the top of the body, so the upper shadow is high minus
        // close and the lower shadow is open minus low. Example: o=10, c=12, h=12.5, l=9.8, a body
        // of 2 from bh and an average of 1.5 give 10<12, 2>0.5, 2>0.2 and 2>1.5, so the result is
        // true.
        boolean result = (o < c) && (bodyHeight > (h - c)) && (bodyHeight > (o - l)) && (bodyHeight > average);
        return InternalFunctions.boolean2double(result);
    }

    public double computeBlack(int curBar, int offset, @FunctionParameterName("length") @DefaultIntValue(20) int length)
            throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);

        double o = core.getSymbolPlot(FundamentalType.OPEN).takeValue2(curBar, offset);
        if (Double.isNaN(o)) {
            return Double.NaN;
        }
        double c = core.getSymbolPlot(FundamentalType.CLOSE).takeValue2(curBar, offset);
        double h = core.getSymbolPlot(FundamentalType.HIGH).takeValue2(curBar, offset);
        double l = core.getSymbolPlot(FundamentalType.LOW).takeValue2(curBar, offset);

        double bodyHeight = bh.takeValue2(curBar, offset);
        double average = this.average.compute(curBar, offset, bh, length);

        // For a falling bar the open is the top of the body, so the upper shadow is high minus
        // open and the lower shadow is close minus low. All four conditions must hold.
        boolean result = (o > c) && (bodyHeight > (h - o)) && (bodyHeight > (c - l)) && (bodyHeight > average);
        return InternalFunctions.boolean2double(result);
    }
}
