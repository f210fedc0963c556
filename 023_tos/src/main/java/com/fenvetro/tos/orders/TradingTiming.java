/*
 * Provides one shared trading Timing constant, set to Timing.CST.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.util.Timing;

public class TradingTiming {
    public static final Timing TIMING = Timing.CST;
}
