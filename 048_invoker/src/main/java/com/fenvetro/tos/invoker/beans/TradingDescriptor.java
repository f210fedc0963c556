/*
 * Creates the TradingService descriptor and registers nine methods covering public order lookup,
 * trade allocation, order updates, order and strategy placement, strategy cancellation, order
 * previews and symbol price retrieval. INSTANCE is declared first so each addMethod call below has
 * an object to register on.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.NgOmsOrderUpdateRequest;
import com.fenvetro.tos.data.OrderUpdateRequest;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.orders.TradingService;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class TradingDescriptor extends BeanDescriptor {
    public static final TradingDescriptor INSTANCE = new TradingDescriptor();
    public static final BeanMethod LOOKUP_FILTERED_PUBLIC_ORDERS = INSTANCE.addMethod("lookupPublicOrders", new Class[]{PublicOrderFilter.class});
    /**
     * Collection.class and Map.class are raw, so the element, key and value types that
     * allocateTrades expects are not recorded here.
     */
    public static final BeanMethod ALLOCATE_TRADES = INSTANCE.addMethod("allocateTrades", new Class[]{Collection.class, Map.class});
    public static final BeanMethod UPDATE_ORDER = INSTANCE.addMethod("updateOrder", new Class[]{OrderUpdateRequest.class});
    public static final BeanMethod UPDATE_NGOMS_ORDER = INSTANCE.addMethod("updateNgOmsOrder", new Class[]{NgOmsOrderUpdateRequest.class});
    public static final BeanMethod PLACE_ORDERS = INSTANCE.addMethod("placeOrders", new Class[]{PlaceOrdersRequest.class});
    public static final BeanMethod PLACE_STRATEGIES = INSTANCE.addMethod("placeStrategies", new Class[]{Collection.class});
    public static final BeanMethod CANCEL_STRATEGIES = INSTANCE.addMethod("cancelStrategies", new Class[]{Collection.class});
    /**
     * Takes the same PlaceOrdersRequest as PLACE_ORDERS, so one request type serves both placing
     * and previewing.
     */
    public static final BeanMethod GET_TDA_ORDERS_PREVIEW = INSTANCE.addMethod("getTDAOrdersPreview", new Class[]{PlaceOrdersRequest.class});
    public static final BeanMethod RETRIEVE_PRICES_FOR_SYMBOLS = INSTANCE.addMethod("retrievePricesForSymbols", new Class[]{Set.class});

    private TradingDescriptor() {
        super(16, TradingService.class.getName(), TradingService.class);
    }
}
