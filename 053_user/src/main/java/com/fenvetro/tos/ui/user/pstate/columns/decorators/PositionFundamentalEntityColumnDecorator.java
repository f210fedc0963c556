/*
 * Decorator for fundamental columns in position tables that also acts as a FundamentalColumn by
 * forwarding serialization and market data subscriptions to the wrapped column; the history and
 * info decorators extend it and add their own accessors.
 */
package com.fenvetro.tos.ui.user.pstate.columns.decorators;

import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalColumn;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

/**
 * Position-related decorator for {@link FundamentalEntityColumn} columns
 *
 */
class PositionFundamentalEntityColumnDecorator extends PositionFullQuoteColumnDecorator implements FundamentalColumn {
    protected PositionFundamentalEntityColumnDecorator(FundamentalEntityColumn parent) {
        //noinspection unchecked
        super((TosEntityColumn) parent);
    }

    @Override
    protected FundamentalEntityColumn getParent() {
        return (FundamentalEntityColumn) super.getParent();
    }

    @Override
    public String getSerializationString() {
        // The parent builds the serialized form, but with the name this decorator reports instead
        // of its own, so the saved entry refers to the decorated column.
        String name = getName();
        return getParent().getSerializationString(name);
    }

    @Override
    public QDSubscription getSubscription(String symbol) {
        // The subscription for a symbol is exactly the parent's; the decorator requests no data of
        // its own.
        return getParent().getSubscription(symbol);
    }
}
