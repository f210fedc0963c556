/*
 * Defines the accessors that order-book columns call to render one entity, and picks the concrete
 * helper for each entity type through the static factories. A helper wraps one entity with its
 * context descriptor; row getters take an offset that is a leg or extra-row index. Shared defaults
 * here cover time, order id, status, strategy membership and row hiding.
 */
package com.fenvetro.tos.ui.user.columns.helper;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExtendedRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CommonFormatters;

/**
 * Extracts ID, spread, price and quantity of the OrderLeg according to the type of passed OrderBookEntity.
 */
public abstract class OrderBookEntityColumnHelper {

    protected final ContextDescriptor cd;
    protected final OrderBookEntity entity;

    /**
     * Dispatch is by runtime type: OrderData and OrderStrategy get their own helpers, and any
     * other entity is cast to ExecutionData, so a different type raises ClassCastException here.
     */
    public static OrderBookEntityColumnHelper createHelper(ContextDescriptor cd, OrderBookEntity entity) {
        return entity instanceof OrderData ? new OrderHelper(cd, (OrderData) entity)
            : entity instanceof OrderStrategy ? new OrderStrategyHelper(cd, (OrderStrategy) entity)
            : new ExecutionHelper(cd, (ExecutionData) entity);
    }

    public static OrderBookEntityColumnHelper createCCRSHelper(ContextDescriptor cd, OrderBookEntity entity) {
        // Extended rolling strategies get their own helper; everything else falls back to
        // createHelper.
        return entity instanceof ExtendedRollingStrategy
            ? new CCRollingStrategyHelper(cd, (ExtendedRollingStrategy) entity)
            : createHelper(cd, entity);
    }

    protected OrderBookEntityColumnHelper(ContextDescriptor cd, OrderBookEntity entity) {
        this.cd = cd;
        this.entity = entity;
    }

    public String getTime(int offset, long time) {
        // The time is formatted only on the first row; later rows get null.
        return offset == 0 ? CommonFormatters.formatDateTime(time) : null;
    }

    public Object getOrderId() {
        // A non-zero external id wins and is shown as its absolute value, e.g. -42 becomes 42;
        // otherwise a non-positive internal id shows N_A, and orders use their GUI id while other
        // entities show the numeric id.
        if (entity.getExternalOrderId() != 0) {
            return Math.abs(entity.getExternalOrderId());
        }
        if (entity.getOrderId() <= 0) {
            return Numeric.N_A;
        }
        return entity instanceof OrderData ? ((OrderData) entity).getGUIOrderId()
            : Long.valueOf(Math.abs(entity.getOrderId()));
    }

    public String getStatus() {
        return entity.getLocalizedGUIStatus();
    }

    public int getSpreadCount() {
        return 1;
    }

    public abstract PositionEffect getPositionEffect(int offset);

    public abstract String getSpread(int offset);

    public abstract String getTrigger(int offset);

    public abstract int getLegsCount();

    public abstract OrderSide getLegSide(int offset);

    public abstract TaxLotMethod getTaxLotMethod(int offset);

    public abstract FormattedValue getLegQuantity(int offset);

    public abstract LinkedQuantity getLinkedLegQuantity(int offset);

    public abstract Object getPrice(int offset);

    public abstract Object getLabelledTrigger(int offset);

    public abstract int getPriceRowCount();

    public abstract OrderTTL getTTL(int offset);

    public abstract Instrument getInstrument(int offset);

    public abstract Object getLocalizedDescription();

    public boolean isUnderStrategy() {
        // Any non-zero strategy id counts as belonging to a strategy; a null entity counts as not.
        return entity != null && entity.getStrategyId() != 0;
    }

    public boolean isSellout() {
        return false;
    }

    public static boolean isHiddenElement(Object entity) {
        // Static and typed as Object so callers can test rows of any kind; only rolling strategies
        // flagged as shown-as-update are hidden.
        return entity instanceof ExtendedRollingStrategy
            && ((ExtendedRollingStrategy) entity).isShownAsStrategyUpdate();
    }

    public ActionKey getStrategyMarkerAction() {
        return null;
    }

}
