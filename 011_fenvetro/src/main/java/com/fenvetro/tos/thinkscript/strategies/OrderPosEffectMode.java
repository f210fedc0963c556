/*
 * Position effect applied to an order: AUTO, TO_OPEN or TO_CLOSE, derived from the strategy type
 * unless set explicitly.
 */
package com.fenvetro.tos.thinkscript.strategies;

public enum OrderPosEffectMode {
    AUTO, TO_OPEN, TO_CLOSE
}
