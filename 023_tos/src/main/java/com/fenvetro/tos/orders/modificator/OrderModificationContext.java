/*
 * Gives a modification task what it needs while it runs: accounts by key, other tasks' result
 * statuses, global parameters, order group ids and instrument pricing.
 */
package com.fenvetro.tos.orders.modificator;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.util.OrderGroupIdProvider;

public interface OrderModificationContext {

  Account getAccount(AccountKey accountKey);

  TaskResultStatus getTaskResult(OrderModificationTask task);

  GlobalParameters getGlobalParameters();

  boolean isEditPositionEffectAllowed();

  OrderGroupIdProvider getOrderGroupIdProvider();

  InstrumentPricing getInstrumentPricing();
}
