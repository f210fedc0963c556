/*
 * Hands out order editing helpers in two ways: per-order helpers chosen by the order's management
 * system, and shared order-independent helpers looked up by platform mode. The shared helpers are
 * built once, at class load, around a placeholder STOCK LIMIT order with no legs.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.util.tda.NgOmsOrderEditingModel;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * This is a helper entity that provides helpers, used for editing order properties,
 * for different OMS. Every helper should be concretized for selected order.
 */
public class OrderEditingHelperProvider {
    /**
     * Only TOS and TDA are filled, so getHelper(PlatformMode) returns null for any other mode.
     */
    private static final Map<PlatformMode, OrderEditingHelper> ORDER_INDEFFERENT_HELPERS = new EnumMap<>(PlatformMode.class);

    static {
        OrderData dummy = new OrderData(Spread.STOCK, OrderType.LIMIT, Collections.emptyList());
        ORDER_INDEFFERENT_HELPERS.put(PlatformMode.TOS, OrderEditingModel.getInstance(dummy));
        ORDER_INDEFFERENT_HELPERS.put(PlatformMode.TDA, new NgOmsOrderEditingModel(dummy));
    }

    private static final OrderEditingHelperProvider INSTANCE = new OrderEditingHelperProvider();

    public static OrderEditingHelperProvider getInstance() {
        return INSTANCE;
    }

    public OrderEditingHelper getHelper(OrderData order) {
        return getHelper(order.getOms(), order);
    }

    /**
     * NGOMS builds a new model on every call, while TOS and any other system go through
     * OrderEditingModel.getInstance. A null oms makes the switch throw NullPointerException.
     */
    public OrderEditingHelper getHelper(OrderManagementSystem oms, OrderData order) {
        switch (oms) {
            case TOS:
                return OrderEditingModel.getInstance(order);
            case NGOMS:
                return new NgOmsOrderEditingModel(order);
            default:
                return OrderEditingModel.getInstance(order);
        }
    }

    public OrderEditingHelper getHelper() {
        return getHelper(PlatformMode.TOS);
    }

    public OrderEditingHelper getHelper(PlatformMode mode) {
        return ORDER_INDEFFERENT_HELPERS.get(mode);
    }
}
