/*
 * Supplies only the collaborators that order validation needs. OrdersValidator asks for pricing
 * first and passes it into getInstrumentSource, so the source is built against that same pricing
 * object.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.limits.TradeLimitsChecker;
import com.fenvetro.tos.orders.strategy.InstrumentClassProvider;

/**
 * Only artifacts that are strictly needed by validation
 */
public interface OrdersValidatorDependency {
    InstrumentPricing getInstrumentPricing();

    TosMarginingContext getMarginingContext();

    CurrencyConverter getCurrencyConverter();

    InstrumentSource getInstrumentSource(InstrumentPricing pricing);

    InstrumentClassProvider getInstrumentClassProvider();

    TradeLimitsChecker getTradeLimitsChecker();

    /**
     * When true, the validation is told to skip its check for a missing price on market orders.
     */
    boolean skipMarketOrderMissingPriceCheck();

    CitiTradeRestrictionsProvider getCitiTradeRestrictionsProvider();

    CoercedStrikeCalculator getCoercedStrikeCalculator();
}
