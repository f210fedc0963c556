/*
 * Subscribes the single main listener to the market maker move provider for a requested symbol.
 * The provider is called only when adding the symbol and listener to the inherited listeners
 * collection returns true.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.MarketMakerMoveListener;
import com.fenvetro.tos.thinkscript.data.MarketMakerMoveProvider;

public class MMMDataProxy extends DataProxy<CompositeCandleSymbol, MarketMakerMoveListener> {

    private final MarketMakerMoveProvider dataProvider;
    private final MarketMakerMoveListener mainListener;

    public MMMDataProxy(MarketMakerMoveProvider dataProvider, MarketMakerMoveListener mainListener) {
        this.dataProvider = dataProvider;
        this.mainListener = mainListener;
    }

    public void makeRequest(CompositeCandleSymbol symbol) {
        // A false result from add skips the provider call, so a repeated request does not
        // subscribe again when add reports it as already present.
        if (listeners.add(symbol, mainListener)) {
            dataProvider.subscribe(symbol, mainListener);
        }
    }
}
