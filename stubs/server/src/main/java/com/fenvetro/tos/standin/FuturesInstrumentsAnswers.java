/*
 * Part of the trading server stand-in (stubs/server): FuturesInstrumentsService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.FuturesSpreadData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Answers the calendar spreads of a futures product: each two futures of the product that the
 * market knows, the nearer one first ("/ESH27-ESM27"), with their expiration days; none for a
 * product of one future.
 */
public class FuturesInstrumentsAnswers {
    private final TradingServerStandIn server;

    public FuturesInstrumentsAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<FuturesSpreadData> getFuturesSpreadsForProduct(String forProduct) {
        String product = SymbolUtil.dropNamespace(forProduct);
        List<Instrument> futures = new ArrayList<>();
        for (String symbol : server.getMarket().getSymbols()) {
            Instrument instrument = server.getMarket().getInstrument(symbol);
            if (instrument.isFuture() && product.equals(SymbolUtil.getFuturesRootSymbol(SymbolUtil.dropNamespace(symbol))))
                futures.add(instrument);
        }
        futures.sort(Comparator.comparingInt(Instrument::getRealExpirationDayId));
        List<FuturesSpreadData> spreads = new ArrayList<>();
        for (int i = 0; i < futures.size(); i++) {
            for (int j = i + 1; j < futures.size(); j++) {
                Instrument first = futures.get(i);
                Instrument second = futures.get(j);
                spreads.add(new FuturesSpreadData(SymbolUtil.dropNamespace(first.getSymbol()) + "-"
                    + SymbolUtil.dropNamespace(second.getSymbol()).substring(1), first.getRealExpirationDayId(),
                    second.getRealExpirationDayId()));
            }
        }
        return spreads;
    }
}
