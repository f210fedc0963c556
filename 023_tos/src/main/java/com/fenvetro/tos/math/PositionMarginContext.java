/*
 * Carries the per-position inputs for margining: a fixed account context and time provider, plus a
 * position, orders, trades and a force-PNR flag set through chainable setters. Most getters
 * forward to the account context, so contexts sharing one AccountMarginContext see the same
 * summary, pricing, wrapper and margining context. Null orders and trades read back as empty
 * lists.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.tos.util.TradingTime;

import java.util.Collections;
import java.util.List;

public class PositionMarginContext {

    private final AccountMarginContext accountMarginContext;
    private final TimeProvider time;

    private IPosition position;
    private List<OrderData> orders;
    private List<OrderData> trades;
    private boolean forcePnrCalculation;

    public PositionMarginContext(AccountMarginContext accountMarginContext, TimeProvider time) {
        this.accountMarginContext = accountMarginContext;
        this.time = time;
    }

    public PositionMarginContext(AccountMarginContext accountMarginContext) {
        // Uses TradingTime::getMillis as the default clock.
        this(accountMarginContext, TradingTime::getMillis);
    }

    /**
     * Setters return this so that calls can be chained, as in new
     * PositionMarginContext(amc).setPosition(p).setOrders(o).
     */
    public PositionMarginContext setOrders(List<OrderData> orders) {
        this.orders = orders;
        return this;
    }

    public PositionMarginContext setTrades(List<OrderData> trades) {
        this.trades = trades;
        return this;
    }

    public PositionMarginContext setForcePnrCalculation(boolean force) {
        this.forcePnrCalculation = force;
        return this;
    }

    public IPosition getPosition() {
        return position;
    }

    public List<OrderData> getTrades() {
        // A null value stays stored; only the getter substitutes an empty list.
        return trades == null ? Collections.emptyList() : trades;
    }

    public List<OrderData> getOrders() {
        return orders == null ? Collections.emptyList() : orders;
    }

    public AccountSummary getAccountSummary() {
        return accountMarginContext.getAccountSummary();
    }

    public GlobalParameters getGlobalParameters() {
        return accountMarginContext.getGP();
    }

    public TDAMarginWrapper getWrapper() {
        return accountMarginContext.getWrapper();
    }

    public InstrumentPricing getPricing() {
        return accountMarginContext.getPricing();
    }

    public MarginingResultType getType() {
        return accountMarginContext.getType();
    }

    public Instrument getUnderlying() {
        // Null-safe, unlike getUnderlyingSymbol below, which needs a position to have been set.
        return position == null ? null : position.getUnderlyingInstrument();
    }

    public PositionMarginContext setPosition(IPosition position) {
        this.position = position;
        return this;
    }

    public String getUnderlyingSymbol() {
        return position.getUnderlyingSymbol();
    }

    public AccountMarginContext getAccountMarginContext() {
        return accountMarginContext;
    }

    public TosMarginingContext getMarginingContext() {
        return accountMarginContext.getMarginingContext();
    }

    public CurrencyConverter getCurrencyConverter() {
        return accountMarginContext.getCurrencyConverter();
    }

    public boolean isEmpty() {
        // && binds tighter than ||, so the context is empty when there is no position, or when the
        // position is flat with no orders and no trades; a flat position with one open order is
        // not empty.
        return position == null || position.isFlat() && getOrders().isEmpty() && getTrades().isEmpty();
    }

    public boolean isForcePnrCalculation() {
        return forcePnrCalculation;
    }

    public TimeProvider getTimeProvider() {
        return time;
    }
}
