/*
 * A GUI implementation that keeps every remembered chart label in a deque with the newest first.
 * It returns that deque itself to callers rather than a copy.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

public class ScriptCalculatorThinkScriptGui extends ThinkScriptGuiImpl {
    private final Deque<ChartLabelHelper> chartLabels = new ArrayDeque<ChartLabelHelper>();

    @Override
    public void rememberChartLabel(ChartLabelHelper chartLabel) {
        // addFirst makes iteration run in reverse order of remembering.
        chartLabels.addFirst(chartLabel);
    }

    public Collection<ChartLabelHelper> getChartLabels() {
        return chartLabels;
    }
}
