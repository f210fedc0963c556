/*
 * Flags a bar as a doji when its candle body is small compared with recent bodies. A
 * CalculatingDataSource turns BasicFunctions.bodyHeight into a per-bar series, and an
 * AverageFCFunctionExt averages that series over length bars. compute returns NaN for a bar
 * without a high or low; otherwise it compares the bar's body with bodyFactor times that average.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.CalculatingDataSource;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultDoubleValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class IsDojiFunction {
    private final AverageFCFunctionExt average;
    private final ScriptDataAccessApi core;
    private final IDataHolder bh;

    public IsDojiFunction(ArrayCreator study, ExpressionState state) {
        this.core = study.getScriptDataAccessApi();
        average = new AverageFCFunctionExt(study, state);
        // The anonymous source reads core through the outer instance each time a bar is requested.
        // The body series and the average therefore both follow this instance's data access api.
        bh = new CalculatingDataSource() {
            @Override
            public double doCalc(int index, int offset) throws ThinkScriptArgumentException {
                return BasicFunctions.bodyHeight(index, offset, IsDojiFunction.this.core);
            }
        };
    }

    public double compute(int curBar,
            int offset,
            @FunctionParameterName("length") @DefaultIntValue(20) int length,
            @FunctionParameterName("bodyFactor") @DefaultDoubleValue(0.05) double bodyFactor)
            throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);

        double h = core.getSymbolPlot(FundamentalType.HIGH).takeValue2(curBar, offset);
        double l = core.getSymbolPlot(FundamentalType.LOW).takeValue2(curBar, offset);
        // Only high and low are checked here. A NaN body or average makes the comparison below
        // false, so the result is the false value rather than NaN.
        if (Double.isNaN(h) || Double.isNaN(l)) {
            return Double.NaN;
        }

        // With an average body of 2.0 and the default factor 0.05, the threshold is 0.1. A body of
        // 0.08 gives true and 0.12 gives false.
        boolean result = bh.takeValue2(curBar, offset) < bodyFactor * average.compute(curBar, offset, bh, length);
        return InternalFunctions.boolean2double(result);
    }
}
