/*
 * Read-side access to strategy results: entry and exit orders grouped by bar, trade history,
 * unmatched entries, and holders for position, FPL and trade size.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.ISimpleHolder;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.List;

public interface StrategiesCoreDataAccess {
    /**
     * Keys are bar numbers, and the map is kept in key order.
     */
    IntTreeMap<List<IExitOrder>> getExitOrders(); // ordered map
    IntTreeMap<List<IEntryOrder>> getEntryOrders(); // ordered map
    List<StateRecord> getTradeHistory();
    List<? extends ScriptPublicApi> getStrategies();

    List<IEntryOrder> getAllNotMatchedEntryOrders();

    ISimpleHolder getPosition();

    ISimpleHolder getFpl();

    ISimpleHolder getTradeSize();
}
