/*
 * Lists the order categories an order can be mapped to, plus constant groupings of them for option
 * spreads, any option, forex and futures.
 */
package com.fenvetro.tos.util.tda;

import com.fenvetro.tos.util.CollectionUtils;

import java.util.Set;

/**
 * Defines all supported order categories.
 */
public enum TdaOrderCategory {
    STOCK,
    SINGLE,
    BUY_WRITE,
    BUY_WRITE_UNWIND,
    SPREAD,
    ROLLOUT,
    STRADDLE,
    STRANGLE,
    FOREX,
    FOREX_NBBO,
    FUND,
    FUTURES,
    FUTURES_SPREAD,
    FUTURES_OPTION;

    public static final Set<TdaOrderCategory> OPTION_SPREAD_VALUES =
        CollectionUtils.asConstSet(BUY_WRITE, BUY_WRITE_UNWIND, SPREAD, ROLLOUT, STRADDLE, STRANGLE);

    /**
     * Option spread categories together with SINGLE, built by asConstSet from the spread set plus
     * the single category.
     */
    public static final Set<TdaOrderCategory> ANY_OPTION =
        CollectionUtils.asConstSet(OPTION_SPREAD_VALUES, SINGLE);

    public static final Set<TdaOrderCategory> FOREX_VALUES =
        CollectionUtils.asConstSet(FOREX, FOREX_NBBO);

    public static final Set<TdaOrderCategory> FUTURES_VALUES =
        CollectionUtils.asConstSet(FUTURES, FUTURES_SPREAD, FUTURES_OPTION);

}
