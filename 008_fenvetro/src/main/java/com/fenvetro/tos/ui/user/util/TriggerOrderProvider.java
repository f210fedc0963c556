package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.OrderData;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is used purely for optimisation purposes when a set of trigger orders have to be
 * matched by child id. {@link TriggerOrderProvider#init(List)} method is used to pre-process
 * available orders and to build a map or other auxiliary structure that would make
 * {@link TriggerOrderProvider#get(OrderData)} fast enough.
 */
@FunctionalInterface
@NonNls
public interface TriggerOrderProvider {

    /**
     * Returns a matched trigger order from an array of all fetched trigger orders.
     * Multiple calls to this method do not affect trigger orders array.
     * @param triggerOrderData trigger order instrument
     * @return a matched trigger order
     */
    @Nullable
    OrderDataNode get(@NotNull OrderData triggerOrderData);

    /**
     * Initialises TriggerOrderProvider.
     * This method must be called before calling {@link TriggerOrderProvider#get(OrderData)} and other methods.
     * <b>WARNING</b>: This method must be executed in proper thread to avoid concurrency issues.
     * @param orders source trigger orders
     */
    default void init(@NotNull List<OrderDataNode> orders) {
        // do nothing by default
    }
}
