package com.fenvetro.tos.orders.modificator;

import com.fenvetro.tos.data.OrderData;

import java.util.Collection;

/**
 * One step of order modification; it works on the whole batch of orders at once and reports a
 * TaskResultStatus.
 */
public interface OrderModificationTask {

  /**
   * Checks whether this task is allowed to perform in the specific {@code context}.
   */
  boolean isAllowed(OrderModificationContext context);

  /**
   * Performs this task inside a given context.
   *
   * @param orders all of the orders to modify
   * @param context context of modification process
   * @return whether the task was completed successful
   */
  TaskResultStatus perform(Collection<OrderData> orders, OrderModificationContext context);
}
