/*
 * Base for binary operations whose operands need no rewriting: both prepare methods return the
 * expression as given, and the static helpers test operand types for subclasses.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.impl.elements.ScriptExpression;

public abstract class BaseBinaryOperation implements BinaryOperation {
    @Override
    public ScriptExpression prepareFirstArg(ScriptExpression first) {
        return first;
    }

    @Override
    public ScriptExpression prepareSecondArg(ScriptExpression second) {
        return second;
    }

    /**
     * True only when both are Integer, so an Integer with a Long gives false, and null never
     * matches.
     */
    public static boolean areIntegers(Object first, Object second) {
        return first instanceof Integer && second instanceof Integer;
    }

    public static boolean areNumbers(Object first, Object second) {
        return first instanceof Number && second instanceof Number;
    }

    public static boolean areStrings(Object first, Object second) {
        return first instanceof String && second instanceof String;
    }
}
