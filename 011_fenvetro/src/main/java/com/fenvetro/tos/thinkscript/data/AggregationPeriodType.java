/*
 * Lists the two aggregation period kinds, each paired with its lowercase thinkScript name returned
 * by getThinkScriptName.
 */
package com.fenvetro.tos.thinkscript.data;

/**
 * Available aggregation period types
 */
public enum AggregationPeriodType {
    TICKS("ticks"),
    MILLIS("millis");

    private final String thinkScriptName;

    AggregationPeriodType(String thinkScritName) {
        this.thinkScriptName = thinkScritName;
    }

    public String getThinkScriptName() {
        return thinkScriptName;
    }

}
