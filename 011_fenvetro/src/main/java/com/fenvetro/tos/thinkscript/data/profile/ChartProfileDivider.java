/*
 * Splits the chart's bars into periods using a condition holder that marks period start bars. Bar
 * 0 always starts a period. The last real bar always ends one, and other bars end one when the
 * condition read with offset 1 is true. periodFirstBar scans backward through start checks, and
 * periodLastBar scans forward through end checks. Argument errors from the condition are wrapped
 * as UnexpectedThinkScriptException.
 */
package com.fenvetro.tos.thinkscript.data.profile;

import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.exceptions.UnexpectedThinkScriptException;
import com.fenvetro.tos.thinkscript.functions.PublicUtils;

public class ChartProfileDivider {
    private final IDataHolder condition;
    private final ScriptDataAccessApi sdaa;


    public ChartProfileDivider(IDataHolder condition,
                               ScriptDataAccessApi sdaa) {
        this.sdaa = sdaa;
        this.condition = condition;
    }

    public boolean isPeriodLastBar(int bar) {
        if (bar < 0)
            return false;
        if (bar > sdaa.getLastRealIndex()) {
            return false;
        }
        // The last real bar closes a period whatever the condition says, which is what stops the
        // forward scan in periodLastBar.
        if (bar == sdaa.getLastRealIndex()) {
            return true;
        }
        try {
            return PublicUtils.double2boolean(condition.takeValue2(bar, 1));
        } catch (ThinkScriptInterruptionException e) {
            // Interruptions propagate unchanged instead of being wrapped with other argument
            // errors.
            throw e;
        } catch (ThinkScriptArgumentException e) {
            throw new UnexpectedThinkScriptException(e);
        }
    }

    public int periodFirstBar(int end) {
        // Bar 0 always counts as a start, so the scan returns by 0 at the latest. For example,
        // with starts at 0 and 20 and end 25, it checks 25 down to 20 and returns 20. A negative
        // end skips the loop and returns 0.
        for (int i = end; i >= 0; i--) {
            if (isPeriodStartBar(i))
                return i;
        }
        return 0;
    }

    public boolean isPeriodStartBar(int bar) {
        if (bar < 0)
            return false;
        // Bar 0 starts a period without reading the condition.
        if (bar == 0)
            return true;
        if (bar > sdaa.getLastRealIndex()) {
            return false;
        }
        try {
            return PublicUtils.double2boolean(condition.takeValue(bar));
        } catch (ThinkScriptArgumentException e) {
            throw new UnexpectedThinkScriptException(e);
        }
    }


    public int periodLastBar(int index) {
        if (index < 0)
            return 0;
        // Indices at or past the last real bar are clamped to it.
        if (index >= sdaa.getLastRealIndex())
            return sdaa.getLastRealIndex();
        // The scan ends because isPeriodLastBar returns true at the last real bar. For example,
        // with index 10, last real bar 30 and the condition first firing at 15, it returns 15.
        while (true) {
            if (isPeriodLastBar(index)) {
                return index;
            }
            index++;
        }
    }
}
