/*
 * Immutable serializable pair of an id and an expression string; the single-argument constructor
 * uses an empty expression.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public final class ExecutionScannerVariable implements Serializable {
    private static final long serialVersionUID = -7950904015080340392L;

    private final int id;

    private final String expression;

    public ExecutionScannerVariable(int id, String expression) {
        this.id = id;
        this.expression = expression;
    }

    public ExecutionScannerVariable(int id) {
        this(id, "");
    }

    public int getId() {
        return id;
    }

    public String getExpression() {
        return expression;
    }

    @Override public String toString() {
        return "ExecutionScanningVariable{" +
                "id=" + id +
                ", expression='" + expression + '\'' +
                '}';
    }
}
