/*
 * Part of the trading server stand-in (stubs/server): StateStreetService.
 */
package com.fenvetro.tos.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the fund family's ETF symbols: the data file holds none.
 */
public class StateStreetAnswers {
    private final TradingServerStandIn server;

    public StateStreetAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<String> getStateStreetEtfSymbols() {
        return new ArrayList<>();
    }
}
