/*
 * Callback that receives a tick size value for a composite candle symbol.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public interface TickSizeDataListener {
    void onUpdate(CompositeCandleSymbol symbol, PlainDoubleValue data);
}
