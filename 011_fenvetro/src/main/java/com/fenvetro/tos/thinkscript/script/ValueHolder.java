/*
 * Immutable holder for a numeric value together with the token it came from, an optional sign
 * token and two flags set by whoever builds it.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class ValueHolder {
    private final double value;
    private final Token valueToken;
    private final Token signToken;
    private final boolean hasLengthProblems;
    private final boolean isInteger;

    /**
     * Stores every argument as given, with no checks; a null sign token is kept as null.
     */
    public ValueHolder(double value, Token valueToken, Token signToken, boolean hasLengthProblems,
        boolean isInteger)
    {
        this.value = value;
        this.valueToken = valueToken;
        this.signToken = signToken;
        this.hasLengthProblems = hasLengthProblems;
        this.isInteger = isInteger;
    }

    public double value() {
        return value;
    }

    public Token valueToken() {
        return valueToken;
    }

    public Token signToken() {
        return signToken;
    }

    public boolean hasLengthProblems() {
        return hasLengthProblems;
    }

    public boolean isInteger() {
        return isInteger;
    }
}
