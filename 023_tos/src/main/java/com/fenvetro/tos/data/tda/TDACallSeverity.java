/*
 * Tells whether a margin call already exists or is only potential.
 */
package com.fenvetro.tos.data.tda;

public enum TDACallSeverity {
    CURRENT, POTENTIAL
}
