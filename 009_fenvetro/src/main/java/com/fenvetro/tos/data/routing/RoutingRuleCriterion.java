/*
 * Enumerates the criteria a routing rule may be keyed on; the constants carry no data or behaviour
 * of their own.
 */
package com.fenvetro.tos.data.routing;

public enum RoutingRuleCriterion {
    ACCOUNT,
    ACC_OFFICE_CODE,
    INSTRUCTION,
    SYMBOL,
    SPREAD,
    ORDER,
    QTY,
    LIMIT_TRADE,
    BID_ASK_SPREAD,
    POS_EFFECT,
    ORDER_EXP,
    DBCR,
    ORDER_PRICE,
    ORDER_TAG,
    PRICE_TYPE,
    INSTRUMENT_TYPE,
    REP_CODE,
    ACCOUNT_KIND,
    POSITION_LIMIT,
    POSITION_TYPE,
    PRODUCT_PRICE,
    PRODUCT_PRICE_TYPE,
    SIDE;
}
