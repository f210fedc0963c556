/*
 * Part of the trading server stand-in (stubs/server): InstrumentSpanService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.margining.kit.span.SpanParameters;
import com.fenvetro.span.SpanOverrides;
import com.fenvetro.span.TOSSpanParameters;

import java.util.ArrayList;

/**
 * Answers the SPAN margin parameters of futures: the data file holds no SPAN risk arrays or
 * combined commodities and no overrides, so the parameters are empty and futures are margined by
 * their instruments' own margins.
 */
public class InstrumentSpanServiceAnswers {
    private final TradingServerStandIn server;

    public InstrumentSpanServiceAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public TOSSpanParameters getSPANParameters() {
        return new TOSSpanParameters(new SpanParameters(new ArrayList<>(), new ArrayList<>(), null),
            new SpanOverrides(new ArrayList<>()));
    }
}
