/*
 * Callback that is handed a MarketDataHolder to process.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;

public interface IMarketDataProcessor {

    void processData(MarketDataHolder data);
}
