package com.fenvetro.margining;

/**
 * Form of a margining result: the list of strategies the position was split into, or the linear
 * polynomial built from them.
 */
public enum MarginingResultType {
    DISSECTION,
    POLYNOMIAL
}
