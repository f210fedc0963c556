/*
 * A fixed set of three trade limit type constants with no extra state.
 */
package com.fenvetro.tos.enums;

public enum TradeLimitType {
    TDW, SG, HK;

}
