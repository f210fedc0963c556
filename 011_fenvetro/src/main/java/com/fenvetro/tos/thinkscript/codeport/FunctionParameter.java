package com.fenvetro.tos.thinkscript.codeport;

/**
 * A parameter of a study by its position, counted from 0, and its name.
 */
public class FunctionParameter {
    private final int index;
    private final String name;

    public FunctionParameter(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return index + ":" + name;
    }
}
