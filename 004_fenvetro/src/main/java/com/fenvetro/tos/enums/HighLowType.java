/*
 * Ties each high/low choice to an expression string. valueFromExpression finds the type whose
 * string matches exactly, or returns null when none does.
 */
package com.fenvetro.tos.enums;

import org.jetbrains.annotations.Nullable;

public enum HighLowType {

    HIGH52(Expressions.HIGH52_EXPRESSION),
    LOW52(Expressions.LOW52_EXPRESSION),
    EITHER(Expressions.EITHER_EXPRESSION);

    private static class Expressions {
        private static final String HIGH52_EXPRESSION = ";plot defaultPlot = \nhighest(high, 52)\n|$;W";
        private static final String LOW52_EXPRESSION = ";plot defaultPlot = \nlowest(low, 52)\n|$;W";
        /**
         * EITHER is the HIGH52 and LOW52 strings joined by the "!" delimiter, so splitting on it
         * gives back the two parts.
         */
        private static final String EITHER_EXPRESSION =
            HIGH52_EXPRESSION + EXPRESSION_DELIMETER + LOW52_EXPRESSION;
    }

    public static final String EXPRESSION_DELIMETER = "!";

    private final String expression;

    HighLowType(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    @Nullable
    public static HighLowType valueFromExpression(String expression) {
        // A null string, or text altered even by whitespace, matches no type.
        for (HighLowType type : values()) {
            if (type.expression.equals(expression))
                return type;
        }
        return null;
    }
}
