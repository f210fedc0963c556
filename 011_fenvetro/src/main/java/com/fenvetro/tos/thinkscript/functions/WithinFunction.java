/*
 * Keeps, per bar, a rolling sum of absolute values over the last length bars in a super array. The
 * result is that sum converted to a boolean and back to a double through InternalFunctions. When
 * the previous bar's sum is NaN, the whole window is summed. Otherwise the value leaving the
 * window is subtracted and the newest one added.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class WithinFunction {
    /**
     * Indexed by absolute bar; a NaN cell counts as not yet computed.
     */
    private final IData calc;

    public WithinFunction(ArrayCreator study, ExpressionState state) {
        calc = study.createSuperArray("summation", state);
    }

    public double compute(int currentBar, int offset,
        @FunctionParameterName("data") IDataHolder depend,
        @FunctionParameterName("length") @DefaultIntValue(1) int length)
        throws ThinkScriptArgumentException
    {
        ThinkScriptArgumentException.validateLength(length);

        // Absolute bar used to index calc, while depend is read relative to currentBar with
        // offset.
        int current_bar = currentBar + offset;

        if (Double.isNaN(calc.takeValue2(current_bar, -1))) {
            // A NaN oldest value, as with short history, makes the stored sum NaN.
            double oldest = depend.takeValue2(currentBar, offset - length + 1);
            double val;
            if (Double.isNaN(oldest)) {
                val = Double.NaN;
            } else {
                val = 0;
                // For length 3 this reads offsets offset - 2, offset - 1 and offset.
                for (int v = length; v > 0; v--) {
                    val += Math.abs(depend.takeValue2(currentBar, offset - v + 1));
                }
            }
            calc.assignValue(current_bar, val);
            return InternalFunctions.boolean2double(InternalFunctions.double2boolean(calc.takeValue(current_bar)));
        } else {
            // Example: previous sum 5, leaving value -2, entering value 4 gives 5 - 2 + 4 = 7.
            calc.assignValue(current_bar,
                calc.takeValue2(current_bar, -1)
                    - Math.abs(depend.takeValue2(currentBar, offset - length))
                    + Math.abs(depend.takeValue2(currentBar, offset)));
            return InternalFunctions.boolean2double(InternalFunctions.double2boolean(calc.takeValue(current_bar)));
        }
    }
}
