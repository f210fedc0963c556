/*
 * Callback that receives a symbol's new TickerData snapshot.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public interface TickerListener {

    void onTickerDataUpdated(CompositeCandleSymbol symbol, TickerData update);
}
