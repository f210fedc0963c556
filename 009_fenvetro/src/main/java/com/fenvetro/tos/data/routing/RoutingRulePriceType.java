package com.fenvetro.tos.data.routing;

public enum RoutingRulePriceType {

    ASK,          // quoted ask
    BID,          // quoted bid
    LAST,         // trade price
    MARK,         // mark price of product
    STRIKE_DIFF;    // difference between strike prices

    /**
     * STRIKE_DIFF is only in ORDER_PRICE_TYPE and MARK is only in PRODUCT_PRICE_TYPE.
     */
    public static final RoutingRulePriceType[] ORDER_PRICE_TYPE = new RoutingRulePriceType[]{ASK, BID, LAST, STRIKE_DIFF};
    public static final RoutingRulePriceType[] PRODUCT_PRICE_TYPE = new RoutingRulePriceType[]{ASK, BID, LAST, MARK};
}
