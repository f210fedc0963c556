/*
 * Picks the margining context; ANALYZE wraps it with the analysis argument.
 */
package com.fenvetro.tos.math.analysis;

public enum MarginingContextStrategy {
    DEFAULT,
    ANALYZE
}
