/*
 * Static entry points that run an OrderReactivator with the shared DEFAULT config and a consumer
 * that ignores updated orders, passing any extra handlers through. The private constructor keeps
 * the class from being instantiated.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;

public class FrontendOrderReactivator {

  /**
   * Shared config built with false; both overloads pass it to the reactivator.
   */
  public static final OrderReactivatorConfig DEFAULT = new OrderReactivatorConfig(false);

  private FrontendOrderReactivator() { }

  public static void reactivateOrders(OrderReactivator orderReactivator, ILockedAccounts locked_accounts,
      long action_time, long real_time, ReactivationHandler... additionalHandlers) {
    // The shorter overload passes null as the place-new-orders dependency.
    reactivateOrders(null, orderReactivator, locked_accounts, action_time, real_time, additionalHandlers);
  }

  public static void reactivateOrders(PlaceNewOrdersDependency placeNewOrdersDependency, OrderReactivator orderReactivator,
      ILockedAccounts locked_accounts, long action_time, long real_time, ReactivationHandler... additionalHandlers) {
    orderReactivator.reactivateOrders(placeNewOrdersDependency, DEFAULT, locked_accounts, action_time, real_time,
        updatedOrders -> {}, additionalHandlers); // does nothing with updated orders
  }
}
