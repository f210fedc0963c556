/*
 * Exposes a strategy script's entry and exit orders in int-keyed tree maps, assigns order
 * configurations, and returns the configured order instances.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.List;

public interface ScriptStrategyApi {

    /**
     * Each int key maps to a list, so several orders can share one key.
     */
    IntTreeMap<List<IEntryOrder>> getEntryOrders();

    IntTreeMap<List<IExitOrder>> getExitOrders();

    void assignOrderConfigurations(IOrderConfiguration... orderConfigurations);

    List<OrderConfiguration> getOrderInstances();
}
