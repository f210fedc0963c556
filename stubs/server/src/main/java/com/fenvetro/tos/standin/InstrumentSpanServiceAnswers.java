/*
 * Part of the trading server stand-in (stubs/server): InstrumentSpanService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.margining.kit.span.SpanParameters;
import com.fenvetro.margining.kit.span.SpanRanges;
import com.fenvetro.margining.kit.span.SpreadChargeParameters;
import com.fenvetro.span.SpanOverrides;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the SPAN margin parameters of futures: for each futures product of the market a combined
 * commodity of its own (no spread charges) and a risk array whose price scan range is
 * {@value #PRICE_SCAN} of the price and volatility scan range {@value #VOLATILITY_SCAN}, so the
 * client margins a future by the loss of its worst scenario; no overrides.
 */
public class InstrumentSpanServiceAnswers {
    static final String PRICE_SCAN = "6%";
    static final String VOLATILITY_SCAN = "4%";

    private final TradingServerStandIn server;

    public InstrumentSpanServiceAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public TOSSpanParameters getSPANParameters() {
        List<CombinedCommodity> commodities = new ArrayList<>();
        List<RiskArrayParameters> riskArrays = new ArrayList<>();
        Map<String, Instrument> products = new LinkedHashMap<>();
        for (String symbol : server.getMarket().getSymbols()) {
            Instrument instrument = server.getMarket().getInstrument(symbol);
            if (instrument.isFuture())
                products.putIfAbsent(instrument.getProductSymbol() != null ? instrument.getProductSymbol()
                    : SymbolUtil.getFuturesRootSymbol(symbol), instrument);
        }
        products.forEach((product, future) -> {
            commodities.add(new CombinedCommodity(product, Collections.singleton(product),
                new SpreadChargeParameters(SpreadChargeParameters.SpreadChargeMethod.NONE, 1, null, null, null), 0, 1));
            riskArrays.add(new RiskArrayParameters(product, SpanRanges.valueOf(PRICE_SCAN, true),
                SpanRanges.valueOf(VOLATILITY_SCAN, true), 3, 0.33, 1, SymbolUtil.getTickSize(future.getSymbol())));
        });
        return new TOSSpanParameters(new SpanParameters(commodities, riskArrays, null), new SpanOverrides(new ArrayList<>()));
    }

    public TOSSpanParameters getSPANParameters(long time) {
        return getSPANParameters();
    }
}
