/*
 * Creates the TradeDeskService descriptor and registers nine methods as BeanMethod constants on
 * the shared INSTANCE. INSTANCE is declared first so that it exists when the constants are
 * created.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.orders.GetOrderDetailsRequest;
import com.fenvetro.tos.orders.TradeDeskService;

import java.util.Collection;

public class TradeDeskDescriptor extends BeanDescriptor {
    public static final TradeDeskDescriptor INSTANCE = new TradeDeskDescriptor();
    /**
     * Parameter classes are listed in declaration order: a Routing, a primitive long and a
     * primitive boolean. The primitive classes are distinct from Long.class and Boolean.class.
     */
    public static final BeanMethod LOCK_ORDER = INSTANCE.addMethod("lockOrder", new Class[]{Routing.class, long.class, boolean.class});
    public static final BeanMethod CONFIRM_SENT = INSTANCE.addMethod("confirmSent", new Class[]{long.class});
    public static final BeanMethod ROUTE_ORDER = INSTANCE.addMethod("routeOrder", new Class[]{long.class, Routing.class, Exchange.class});
    public static final BeanMethod GET_ORDERS_BY_ROUTING = INSTANCE.addMethod("getOrdersByRouting", new Class[]{Routing.class});
    public static final BeanMethod GET_EXECUTIONS_BY_ORDER_ROUTING = INSTANCE.addMethod("getExecutionsByOrderRouting", new Class[]{Routing.class});
    public static final BeanMethod GET_ORDER_DATA = INSTANCE.addMethod("getOrderData", new Class[]{GetOrderDetailsRequest.class});
    public static final BeanMethod REPORT_CANCELATION = INSTANCE.addMethod("reportCancelation", new Class[]{long.class, long.class});
    /**
     * Registers a second getOrderData, separated from GET_ORDER_DATA only by its parameter: a raw
     * Collection rather than a GetOrderDetailsRequest.
     */
    public static final BeanMethod GET_ORDERS = INSTANCE.addMethod("getOrderData", new Class[]{Collection.class});
    public static final BeanMethod APPROVE = INSTANCE.addMethod("approve", new Class[]{long.class});

    private TradeDeskDescriptor() {
        super(15, TradeDeskService.class.getName(), TradeDeskService.class);
    }
}
