/*
 * Describes one market-data entity through a flat set of accessors. These cover order, trade and
 * bid/ask quote fields, times and exchange codes, plus flag-style booleans. getEntityType reports
 * which kind of entity an implementation is. The aggressor side uses the dxFeed Side type.
 */
package com.fenvetro.tos.dxtrade;

import com.dxfeed.event.market.Side;

public interface DataEntity {
    public EntityType getEntityType();

    String getEventSymbol();

    long getOrderId();

    long getEventTime();

    long getTime();

    int getFlags();

    char getExchangeCode();

    double getPrice();

    long getSize();

    double getBidPrice();

    long getBidTime();

    char getBidExchangeCode();

    long getBidSize();

    double getAskPrice();

    long getAskTime();

    char getAskExchangeCode();

    long getAskSize();

    String getExchangeSaleConditions();

    Side getAggressorSide();

    boolean isSpreadLeg();

    boolean isExtendedTradingHours();

    boolean isValidTick();

    boolean isNew();

    boolean isCorrection();

    boolean isCancel();
}
