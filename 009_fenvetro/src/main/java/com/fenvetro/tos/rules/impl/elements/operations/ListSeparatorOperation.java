/*
 * Builds argument lists from comma-separated values, folding left to right: a, b, c first becomes
 * a new list [a, b], and then that same list extended with c.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.impl.elements.ArgumentsList;
import com.fenvetro.tos.rules.impl.elements.ArgumentsListImpl;

import java.util.ArrayList;

public class ListSeparatorOperation extends BaseBinaryOperation {
    public static final BinaryOperation INSTANCE = new ListSeparatorOperation();

    @Override
    public Object compute(Object first, Object second) {
        ArgumentsList arglist;
        // A first operand that is already an ArgumentsList is extended and returned, not copied,
        // so each later comma adds to the one list.
        if (first instanceof ArgumentsList)
            arglist = (ArgumentsList) first;
        else {
            arglist = new ArgumentsListImpl(new ArrayList<>());
            arglist.getArguments().add(first);
        }
        arglist.getArguments().add(second);
        return arglist;
    }

    @Override
    public String toString() {
        return ", ";
    }
}
