package com.fenvetro.tos.executionscanner;

/**
 * Decides how ExecutionField formats and parses a field's values.
 */
public enum FieldType {
    // double-values (numeric)
    DOUBLE,
    // integer values (numeric)
    INTEGER,
    // non-numeric values
    NOT_NUMERIC
}
