/*
 * Defines one descriptor for the order book lookup service with a single registered method,
 * getOrderBookHistoric, which takes an AccountVersion and two ints.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.OrderBookLookupService;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class OrderBookLookupDescriptor extends BeanDescriptor {

    /**
     * This is declared before GET_ORDER_BOOK_HISTORIC so that INSTANCE is already set when that
     * constant's initializer calls addMethod.
     */
    public static final OrderBookLookupDescriptor INSTANCE = new OrderBookLookupDescriptor();

    private OrderBookLookupDescriptor() {
        super(57, "com.fenvetro.tos.accounts.OrderBookLookupService", OrderBookLookupService.class);
    }

    public static final BeanMethod GET_ORDER_BOOK_HISTORIC =
        INSTANCE.addMethod("getOrderBookHistoric", AccountVersion.class, int.class, int.class);
}
