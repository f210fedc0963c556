/*
 * Extends the public registry view with reads of other symbols' data, access to subscription keys
 * and their multi-symbol logic, and lifecycle calls for clearing, closing and resetting mappings.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.CommonMultiSymbolLogic;
import com.fenvetro.tos.thinkscript.runtime.subscription.SubscriptionKey;

import java.util.Set;

public interface ExtRegistry extends ExtRegistryPublic {
    /**
     * Takes the same arguments as DataAccessInternalScriptAPI.getSymbolPlot, with symbol, period
     * and price type all passed as Strings.
     */
    double getSymbolData(
        ShifterOwner shifter,
        String function_name,
        FundamentalType fundamental_name,
        int cur_bar,
        int variable_id,
        String symbol,
        String period,
        String priceType) throws ThinkScriptArgumentException;

    /**
     * Removes all subscriptions. Can be used while cleaning.
     */
    void clearSubscriptions();

    /**
     * Called on close
     */
    void close();

    /**
     * Returns the subscription keys the registry holds.
     */
    Set<SubscriptionKey> allAvailableSubscriptionKeys();

    /**
     * Returns the multi-symbol logic registered for a key.
     */
    CommonMultiSymbolLogic getLogicOrException(SubscriptionKey key);

    /**
     * Resets all dynamic mappings.
     */
    void resetMappings();
}
