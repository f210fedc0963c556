/*
 * Forwards tick size requests for a symbol to a provider, using one shared main listener.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.TickSizeDataListener;
import com.fenvetro.tos.thinkscript.data.TickSizeDataProvider;

public class TickSizeDataProxy extends DataProxy<CompositeCandleSymbol, TickSizeDataListener> {

    private final TickSizeDataProvider dataProvider;
    private final TickSizeDataListener mainListener;

    public TickSizeDataProxy(
            TickSizeDataProvider dataProvider,
            TickSizeDataListener mainListener
    ) {
        this.dataProvider = dataProvider;
        this.mainListener = mainListener;
    }

    public void makeRequest(CompositeCandleSymbol symbol) {
        // Subscribes only when listeners.add returns true, so a repeat request that add rejects
        // triggers no second provider subscription.
        if (listeners.add(symbol, mainListener)) {
            dataProvider.subscribe(symbol, mainListener);
        }
    }

}
