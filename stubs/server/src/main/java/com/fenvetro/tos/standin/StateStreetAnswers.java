/*
 * Part of the trading server stand-in (stubs/server): StateStreetService.
 */
package com.fenvetro.tos.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the fund family's ETF symbols: the symbols of the data file's research that hold a fund.
 */
public class StateStreetAnswers {
    private final TradingServerStandIn server;

    public StateStreetAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<String> getStateStreetEtfSymbols() {
        List<String> result = new ArrayList<>();
        for (StandInData.Research research : server.getData().research)
            if (research.fund != null)
                result.add(research.symbol);
        return result;
    }
}
