/*
 * Direction toward EPR: up, down, both, or none.
 */
package com.fenvetro.tos.math.analysis;

public enum PnrToEprDirection {
    UP,
    DOWN,
    UP_AND_DOWN,
    NONE
}
