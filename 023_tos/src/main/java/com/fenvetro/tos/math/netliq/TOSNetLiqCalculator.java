/*
 * Estimates account net liquidation value at simulated prices for the context's underlying, taking
 * one of two paths depending on whether the context's position is forex. The general path takes
 * the projected account net liq, removes the position's current net liq and adds its net liq under
 * simulated pricing, with both converted into the account currency. The forex path rebuilds forex
 * account data over all the account's positions, using simulated pricing and a currency converter
 * that follows the simulated price, and returns its equity. The branch and every value read come
 * from the context's position, not from the position argument.
 */
package com.fenvetro.tos.math.netliq;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.util.ForexUtil;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TOSNetLiqCalculator implements NetLiqCalculator {
    private final PositionMarginContext pmc;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public TOSNetLiqCalculator(PositionMarginContext pmc, CoercedStrikeCalculator coercedStrikeCalculator) {
        this.pmc = pmc;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    @Override
    public List<Double> calculateNetLiq(IPosition position, List<Double> pricePoints) {
        Stream<Double> stream = pricePoints.stream();
        if (pmc.getPosition().isForex()) {
            stream = stream.map(this::calculateForexNetlLiqAt);
        } else {
            stream = stream.map(this::calculateNetLiqAt);
        }
        return stream.collect(Collectors.toList());
    }

    private Double calculateNetLiqAt(Double price) {
        IPosition position = pmc.getPosition();

        // Pricing is simulated for the context's underlying symbol at this price; only the
        // position's value under it is used below.
        InstrumentPricing pricing = SimulatedPricingUtil.simulatePricing(price, pmc.getUnderlyingSymbol(), true,
                pmc.getPricing(), pmc, coercedStrikeCalculator);

        double currentNetLiq = pmc.getAccountMarginContext().getProjectedNetLiq(pmc);
        
        Currency currency = pmc.getAccountSummary().getCurrency();
        CurrencyConverter converter = pmc.getCurrencyConverter();

        double currentPositionNetLiq = converter.convert(position.getCurrency(), currency, position.getNetLiq());
                
        // For example, a projected net liq of 50000 with the position now worth 2000 leaves 48000;
        // if the position is worth 2500 at the simulated price, the result is 50500.
        double netLiqWithoutPosition = currentNetLiq - currentPositionNetLiq;

        return netLiqWithoutPosition + converter.convert(position.getCurrency(), currency, position.getNetLiq(pricing));
    }



    private Double calculateForexNetlLiqAt(Double price) {
        Instrument underlying = pmc.getUnderlying();
        AccountSummary accountSummary = pmc.getAccountSummary();
        Currency currency = accountSummary.getForexCurrency();
        
        CurrencyConverter currentCurrencyConverter = pmc.getCurrencyConverter();

        // Recalculation runs on a new ForexAccountData built from the summary's data rather than
        // on the summary's own object.
        ForexAccountData forexAccountData = new ForexAccountData(accountSummary.getForexAccountData());
        
        InstrumentPricing pricing = SimulatedPricingUtil.simulatePricing(price, underlying.getSymbol(), true, 
                pmc.getPricing(), pmc, coercedStrikeCalculator);

        // The converter is built around the account's forex currency, not the summary's general
        // currency used on the other path.
        CurrencyConverter converter = createSimulatedConverter(price, underlying, currency, currentCurrencyConverter);

        forexAccountData.recalculate(accountSummary, 
                pmc.getAccountMarginContext().getPositions(), pricing, converter);
                
        return forexAccountData.getEquity();
    }

    
    private static CurrencyConverter createSimulatedConverter(double fixedPrice, 
            Instrument forex, Currency accCurrency, CurrencyConverter realCurrencyConverter) {
        Currency firstCurrency = ForexUtil.getFirstCurrencyInPair(forex.getUnderlyingInstrument());
        Currency secondCurrency = forex.getCurrency();
        
        // When neither currency of the pair is the account currency, the simulated price changes
        // no conversion the account needs, so the real converter is returned.
        if (firstCurrency != accCurrency && secondCurrency != accCurrency) {
            return realCurrencyConverter; // current currencies doesn't use simulated price
        }

        return new CurrencyConverter() {
            @Override
            public double getConversionRate(Currency source, Currency target) {
                // With a price of 1.25 the first-to-second rate is 1.25 and the second-to-first
                // rate is 0.8; every other pair and every subscription is answered by the real
                // converter.
                if (source == firstCurrency && target == secondCurrency) {
                    return fixedPrice;
                } else if (source == secondCurrency && target == firstCurrency) {
                    return 1 / fixedPrice;
                }
                
                return realCurrencyConverter.getConversionRate(source, target);
            }

            @Override
            public Set<String> getRequiredSubscription(Currency source, Currency target) {
                return realCurrencyConverter.getRequiredSubscription(source, target);
            }
        };
    }
}
