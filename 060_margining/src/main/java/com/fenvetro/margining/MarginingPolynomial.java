package com.fenvetro.margining;

/**
 * A margining result kept as a polynomial, linear in the prices it was built at.
 */
public interface MarginingPolynomial extends MarginingResult {
}
