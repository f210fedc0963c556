/*
 * Accessors for one row of a Level II quote table: its prices and sizes, its exchange, the working
 * order it may represent, whether it counts as a Level II bid or ask, and the coloring and
 * blinking state of each field.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.FullQuoteColoringMode;

/**
 * Interface that must be implemented by objects that represent Level II quote data.
 */
public interface LevelIIQuoteInfo {
    String getSymbol();

    double getAsk();

    double getBid();

    double getAskSize();

    double getBidSize();

    char getExchange();

    OrderData getLevelIIOrder();

    boolean isLevelIIAsk();

    boolean isLevelIIBid();

    String getExchangeName();

    TrendDirection getColoring(FullQuoteColoring coloringKey, FullQuoteColoringMode coloringMode);

    TrendDirection getColoring(FullQuoteColoring coloringKey);

    boolean isFieldBlinking(FullQuoteColoring quoteField);

    boolean isActiveFuture();
}
