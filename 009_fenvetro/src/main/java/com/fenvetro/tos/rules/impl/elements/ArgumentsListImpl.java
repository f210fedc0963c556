/*
 * An argument list that is also an expression evaluating to itself, so a literal list of values
 * can sit inside an expression tree. Equality and hashing follow only the wrapped list, so it
 * equals any ArgumentsList holding the same values.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class ArgumentsListImpl implements ArgumentsList, ScriptExpression {

    /**
     * EMPTY_LIST and EMPTY_LIST_EXPR are distinct objects but compare equal, because equals looks
     * only at the contents.
     */
    public static final ArgumentsList EMPTY_LIST = new ArgumentsListImpl(Collections.emptyList());
    public static final ScriptExpression EMPTY_LIST_EXPR = new ArgumentsListImpl(Collections.emptyList());

    private final List<Object> args;

    public ArgumentsListImpl(List<Object> args) {
        // Copies the given list, so later changes to the caller's list do not reach this one;
        // getArguments still hands out this internal copy.
        this.args = new ArrayList<>(args);
    }

    public ArgumentsListImpl(Object... args) {
        this(Arrays.asList(args));
    }

    @Override
    public List<Object> getArguments() {
        return args;
    }

    @Override
    public ArgumentsList computeValue(VariablesContext context) {
        // Ignores the context and returns this same instance, not a copy.
        return this;
    }

    @Override
    public String toString() {
        // For example, values 1 and 2 print as "(1, 2)". Square brackets inside nested element
        // strings are also turned into parentheses, because replace acts on the whole text.
        return args.toString().replace("[", "(").replace("]", ")");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ArgumentsList)) {
            return false;
        }
        ArgumentsList that = (ArgumentsList) obj;
        return args.equals(that.getArguments());
    }

    @Override
    public int hashCode() {
        return args.hashCode();
    }
}
