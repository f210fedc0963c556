/*
 * Checks that a custom column whose formula holds a pipe inside a comment yields no study labels
 * from its escaped formula.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

import org.junit.jupiter.api.Test;

class ThinkscriptEntityColumnTest {

    @Test
    void aColumnWhoseFormulaHoldsAPipeHasNoStudyLabels() {
        // The column keeps its formula escaped, as ThinkScriptRequest.toString writes it.
        ThinkscriptEntityColumn column = new ThinkscriptEntityColumn(null, "Custom",
            ThinkScriptRequest.toString("close > open # up|down", ChartAggregationPeriod.DAY), false);
        // getLabels must return an empty list for a formula stored in this escaped form.
        assertTrue(column.getLabels().isEmpty());
    }
}
