package com.fenvetro.tos.executionscanner;

/**
 * All fields participating in scripts or filters must implement this interface.
 */
public interface CalculableField {

    /**
     * Value of the field for the given execution, or defaultOnNull when the field has no value.
     */
    Object getValue(MatchingExecution execution, Object defaultOnNull);

    /**
     * Numeric fields, DOUBLE and INTEGER, have no value variants.
     */
    FieldType getFieldType();

    /**
     * Value variants are like trade sides or instrument types.
     * There are no value variants for fields of DOUBLE and INTEGER types.
     *
     * @return all possible field's values, e.g. of instrument types
     */
    Iterable<?> getValueVariants();

    boolean isHistorical();

    /**
     * The name used in rule expressions; for ExecutionField it is the enum constant name.
     */
    String getName();
}
