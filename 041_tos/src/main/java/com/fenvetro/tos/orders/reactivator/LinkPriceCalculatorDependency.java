/*
 * Supplies LinkPriceCalculator with base orders, user properties, quote providers, and an order's
 * executions.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.QuoteValueProvider;
import com.fenvetro.tos.users.UserPropertiesService;

import java.util.List;

/**
 * Data access needed by {@link LinkPriceCalculator}.
 */
public interface LinkPriceCalculatorDependency { //NOSONAR

  /**
   * OrderNotFoundException is caught by LinkPriceCalculator and rethrown as UnexpectedException.
   */
  public OrderData getOrder(long orderId) throws OrderNotFoundException;

  UserPropertiesService getUserPropertiesService();

  public QuoteValueProvider createQuoteValueProvider(OrderData order);

  /**
   * Read by index when summing fills; an empty list yields zero cost and quantity.
   */
  public List<ExecutionData> getExecutionsForOrder(long orderId);
}
