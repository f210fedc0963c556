/*
 * Units of a price rule offset; the comma restore form never yields EPR.
 */
package com.fenvetro.tos.math.analysis;

public enum AnalysisPriceRuleOffsetMode {
    PERCENT,
    DOLLAR,
    SIGMA,
    EPR
}
