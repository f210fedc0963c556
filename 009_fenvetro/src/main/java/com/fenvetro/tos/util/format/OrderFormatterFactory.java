/*
 * Chooses a formatter per order: orders with isNgOms true get TDAOrderFormatter, and all others
 * get OrderFormatterBase.
 */
package com.fenvetro.tos.util.format;

import com.fenvetro.tos.data.OrderData;

/**
 * Provider of formatter for common order.
 *
 */
public class OrderFormatterFactory {

    public static OrderFormatter getFormatter(OrderData order) {
        if (order.isNgOms()) {
            return new TDAOrderFormatter(order);
        }
        return new OrderFormatterBase(order);
    }
}
