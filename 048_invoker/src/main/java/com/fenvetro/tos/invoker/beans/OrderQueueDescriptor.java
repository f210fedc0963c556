/*
 * Creates one descriptor for the order queue service and registers fifteen of its methods as
 * BeanMethod constants while the class initializes. Some method names appear more than once.
 * lookupExecutions, for example, is registered with an ExecutionFilter and again with a
 * Collection, and the parameter classes tell those overloads apart.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.BunchingFilter;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionFilter;
import com.fenvetro.tos.data.ExecutionOverride;
import com.fenvetro.tos.data.OrderExternalStateFilter;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.orders.GetOrderDetailsRequest;
import com.fenvetro.tos.orders.OrderQueueService;

import java.util.Collection;

public class OrderQueueDescriptor extends BeanDescriptor {

    /**
     * Static fields initialize in textual order, so this must stay above every constant that calls
     * INSTANCE.addMethod, or those calls would hit null.
     */
    public static final OrderQueueDescriptor INSTANCE = new OrderQueueDescriptor();

    private OrderQueueDescriptor() {
        super(10, "com.fenvetro.tos.orders.OrderQueueService", OrderQueueService.class);
    }

    public static final BeanMethod LOOKUP_ORDERS = INSTANCE.addMethod("lookupOrders", Collection.class);

    public static final BeanMethod LOOKUP_EXECUTIONS = INSTANCE.addMethod("lookupExecutions", ExecutionFilter.class);
    public static final BeanMethod LOOKUP_BUNCHING = INSTANCE.addMethod("lookupBunching", BunchingFilter.class);

    /**
     * Two parameters in this order, the ExecutionData and then the ExecutionOverride. Swapping
     * them would describe a different signature.
     */
    public static final BeanMethod PROCESS_NOW = INSTANCE.addMethod("processNow", ExecutionData.class, ExecutionOverride.class);
    public static final BeanMethod PROCESS_MULTIPLE = INSTANCE.addMethod("processMultiple", Collection.class);
    public static final BeanMethod GET_ORDER_DETAILS = INSTANCE.addMethod("getOrderDetails", GetOrderDetailsRequest.class);

    public static final BeanMethod EXECUTE_PENDING = INSTANCE.addMethod("executePendingMultiple", Collection.class);

    public static final BeanMethod LOOKUP_ORDERS_BY_MULTIPLE_FILTERS = INSTANCE.addMethod("lookupOrders", Collection.class);

    public static final BeanMethod GET_EXECUTIONS_FOR_ORDER = INSTANCE.addMethod("getExecutionsForOrder", GetOrderDetailsRequest.class);

    public static final BeanMethod FIND_ORDER_EXTERNAL_STATES = INSTANCE.addMethod("findOrderExternalStates", OrderExternalStateFilter.class);

    public static final BeanMethod CREATE_ORDER_STATUS_REQUESTS = INSTANCE.addMethod("createOrderStatusRequests", Collection.class);

    /**
     * long.class is the primitive type, not Long.class, so a boxed-Long parameter would not match
     * this entry.
     */
    public static final BeanMethod GET_EXECUTION_DATA = INSTANCE.addMethod("getExecutionData", long.class);

    public static final BeanMethod GET_ORDER_ESSENCES = INSTANCE.addMethod("getOrderEssences", Collection.class);

    /**
     * This has the same method name as LOOKUP_EXECUTIONS but takes a Collection instead of an
     * ExecutionFilter. It therefore names a different overload, because the name alone does not
     * pick the method.
     */
    public static final BeanMethod LOOKUP_EXECUTIONS_BY_MULTIPLE_FILTERS = INSTANCE.addMethod("lookupExecutions", Collection.class);

    /**
     * A separate method name that takes the same ExecutionFilter parameter class as
     * LOOKUP_EXECUTIONS.
     */
    public static final BeanMethod LOOKUP_EXECUTIONS_WITH_CLIENTS = INSTANCE.addMethod("lookupExecutionsWithClients", ExecutionFilter.class);
}
