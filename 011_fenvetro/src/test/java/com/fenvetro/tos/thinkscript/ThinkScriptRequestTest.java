/*
 * Checks that a request built from a formula returns the formula unchanged, even with a pipe
 * inside its comment.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ThinkScriptRequestTest {
    @Test
    void aFormulaWithAPipeInItsCommentIsKeptAsTyped() {
        String formula = "plot up = close > open; # up|down";

        assertEquals(formula, ThinkScriptRequest.create(formula, ChartAggregationPeriod.DAY).getFormula());
    }
}
