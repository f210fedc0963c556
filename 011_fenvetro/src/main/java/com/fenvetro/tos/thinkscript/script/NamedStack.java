/*
 * A java.util.Stack that carries a label and puts it before the contents in toString, e.g.
 * "methods: [a, b]", so dumps of several stacks can be told apart.
 */
package com.fenvetro.tos.thinkscript.script;

import java.util.Stack;

public class NamedStack<E> extends Stack<E> {

    private final String name;

    public NamedStack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public synchronized String toString() {
        return name + ": " + super.toString();
    }
}
