/*
 * Classifies a rule-condition token into a part type by trying number, metric and thinkScript
 * checks in a fixed order, with EXPRESSION as the fallback.
 */
package com.fenvetro.tos.executionscanner;

import java.util.regex.Pattern;

public enum RuleConditionPartType {
    METRIC,
    VALUE,
    VALUE_VARIANTS,
    EXPRESSION,
    THINKSCRIPT;

    public static final Pattern METRIC_NAME_PATTERN = Pattern.compile("[A-Z_]+");
    public static final Pattern METRIC_PATTERN = Pattern.compile("^(" + METRIC_NAME_PATTERN + ")$");
    /**
     * Matches an optional minus, optional plus, digits with commas and an optional fraction, e.g.
     * "-1,250.5" or "+3", but not "1e5".
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("^(-?\\+?[,\\d]+(?:\\.\\d+)?)$");

    public static RuleConditionPartType determineType(String token) {
        RuleConditionPartType tokenType;
        // Numbers are tested first; an upper-case name becomes METRIC only if
        // ExecutionField.isFieldName also accepts it.
        if (NUMBER_PATTERN.matcher(token).matches()) {
            tokenType = VALUE;
        } else

            if (METRIC_PATTERN.matcher(token).matches() && ExecutionField.isFieldName(token)) {
                tokenType = METRIC;
            } else

                if (RuleHelper.isThinkScriptToken(token)) {
                    tokenType = THINKSCRIPT;
                } else
                    tokenType = EXPRESSION;
        return tokenType;
    }
}
