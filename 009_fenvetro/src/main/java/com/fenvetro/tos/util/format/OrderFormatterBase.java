/*
 * Wraps one OrderData and passes its ids and group data straight through. For PAIR groups it also
 * turns the pair trading condition into display text for price and operator, using localized N/A
 * text when no condition is attached. The localized strings are resolved once, when the class
 * loads, through LocalizerHook, with English defaults.
 */
package com.fenvetro.tos.util.format;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;

/**
 * Base representation of enhanced order.
 *
 */
class OrderFormatterBase implements OrderFormatter {

/**
 * N/A texts are shared by both PAIR getters for the case where the condition is still null.
 */
public static final String NA_OPERATOR =
    LocalizerHook.getString_u("commonorder.util.format.OrderFormatterBase.NaOperator", "N/A");

public static final String NA_PRICE =
    LocalizerHook.getString_u("commonorder.util.format.OrderFormatterBase.NaPrice", "N/A");

/**
 * AOA is returned when the condition operator is GREATER_OR_EQUAL; AOB is returned for every other
 * operator value.
 */
public static final String AOA =
    LocalizerHook.getString_u("commonorder.util.format.OrderFormatterBase.Aoa", "AOA");

public static final String AOB =
    LocalizerHook.getString_u("commonorder.util.format.OrderFormatterBase.Aob", "AOB");

    /**
     * Protected and not final, so TDAOrderFormatter can read the external ids from the same
     * wrapped order.
     */
    protected OrderData order;

    protected OrderFormatterBase(OrderData order) {
        this.order = order;
    }

    @Override
    public long getRefOrderId() {
        return order.getRefOrderId();
    }

    @Override
    public long getOrderId() {
        return order.getOrderId();
    }

    @Override
    public long getTriggerOrderId() {
        return order.getTriggerOrderId();
    }

    @Override
    public OrderGroupType getOrderGroupType() {
        return order.getOrderGroupType();
    }

    @Override
    public long getOrderGroupId() {
        return order.getOrderGroupId();
    }

    @Override
    public String getPairPrice() {
        // Both PAIR getters throw IllegalStateException for any other group type, so callers must
        // check getOrderGroupType first.
        if (order.getOrderGroupType() != OrderGroupType.PAIR) {
            throw new IllegalStateException();
        }
        if (order.getPairTradingCondition() == null) {
            return NA_PRICE;
        }
        double price = order.getPairTradingCondition().getPrice();
        // The price is rendered with the shared DoubleFormat.PRICE formatter, so it matches how
        // prices are shown elsewhere in the application.
        return DoubleFormat.PRICE.format(price);
    }

    @Override
    public String getConditionOperator() {
        // only PAIR groups have a condition operator
        if (order.getOrderGroupType() != OrderGroupType.PAIR) {
            throw new IllegalStateException();
        }
        // no condition data yet
        if (order.getPairTradingCondition() == null) {
            return NA_OPERATOR;
        }
        // convert if condition data is received
        return order.getPairTradingCondition().getCondition() == ConditionOperator.GREATER_OR_EQUAL ? AOA : AOB;
    }
}
