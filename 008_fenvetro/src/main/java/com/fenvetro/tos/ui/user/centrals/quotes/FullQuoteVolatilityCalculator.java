/*
 * Computes volatility, implied volatility and Greeks for a full quote under a given order
 * management system. Composites get a multiplier-weighted blend of their legs, non-option symbols
 * get their volatility index with delta 1, and options go through calculateForOption. For options,
 * PricingParameters are built from the quote, the mark of its mapped underlying and the
 * instrument. Volatility then comes either from the option-series curve (legacy strategy) or from
 * solving the mark price for implied volatility. Greeks are priced from the options model only
 * when none came back filled, and a missing instrument yields an all-NaN result.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.mrp.VolatilityParameters;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.enums.VolatilityStrategy;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.IndividualVolatilityCalculator;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.quotes.FullQuoteAccessor;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.util.SymbolUtil;

import org.jetbrains.annotations.NonNls;

public class FullQuoteVolatilityCalculator {

    public VolatilityAndGreeks calculate(OrderManagementSystem oms, FullQuote fq) {
        // Composites are tested before the option-symbol check, so a composite always gets the
        // weighted blend.
        if (fq.isComposite())
            return calculateForCompositeFullQuote(oms, fq);

        if (!SymbolUtil.isOptionSymbol(fq.getSymbol())) {
            return calculateForNonOptionFullQuote(fq);
        }
        Instrument instrument = fq.getInstrument();
        if (instrument == null) {
            return createNanResult();
        }
        // A mapped quote other than the quote itself must have an instrument, because
        // getPriceParameters reads that quote's base-quote mark through it.
        if (fq.getMappedFullQuote() != fq && fq.getMappedFullQuote().getInstrument() == null) {
            return createNanResult();
        }
        return calculateForOption(oms, fq, instrument);
    }

    private VolatilityAndGreeks calculateForOption(OrderManagementSystem oms, FullQuote fq, Instrument instrument) {
        // illegalStateException only prints a stack trace, so calculation goes on with the
        // instrument as it is.
        if (!instrument.isOption())
            illegalStateException("Instrument with option symbol is not an option: " + instrument);
        // The base quote supplies the stock parameters and, on the legacy path, the volatility
        // container.
        FullQuote root = fq.dirtyGetBaseQuote(instrument);
        PricingParameters fpp = getPriceParameters(oms, fq, instrument, root);

        GreekSet greeks = new GreekSet();
        greeks.setNaN();

        double volatility;
        VolatilityCalculationStrategy strategy = fq.getVolatilityCalculationStrategy(oms);
        // The legacy path can itself fall through to the implied-volatility solver, which is where
        // greeks may get filled.
        if (strategy == VolatilityCalculationStrategy.LEGACY) {
            volatility = calculateForLegacyStrategy(oms, fq, fpp, greeks, root);
        } else {
            volatility = calculateForNonLegacyStrategy(oms, fq, fpp, greeks);
        }
        if (Double.isNaN(volatility)) {
            return createNanResult();
        }
        // Greeks are priced only when none was filled, for example when volatility came from the
        // series curve, which fills no Greeks. The found volatility is set into fpp first.
        if (Double.isNaN(greeks.getDelta())
            && Double.isNaN(greeks.getGamma())
            && Double.isNaN(greeks.getRho())
            && Double.isNaN(greeks.getTheta())
            && Double.isNaN(greeks.getVega())) {
            fpp.setVolatility(volatility);
            VolatilityParameters vp = getVolatilityParameters(oms);
            OptionsModel optionsModel = vp.resolveOptionsModel(instrument.getUnderlyingSymbol());
            calculateGreeks(optionsModel, fpp, greeks);
        }
        // For a single option, volatility and implied volatility are the same value.
        return new VolatilityAndGreeks(volatility, volatility, greeks);
    }

    private static VolatilityAndGreeks calculateForCompositeFullQuote(OrderManagementSystem oms, FullQuote fq) {
        GreekSet greeks = new GreekSet();
        double volatility = 0;
        double implVolatility = 0;
        double volatilitySum = 0;
        FullQuote[] fullQuotes = fq.getFullQuotes();
        // Greeks add with signed multipliers, but volatilities are averaged by absolute
        // multiplier. For example, multipliers 1 and -2 with volatilities 0.30 and 0.60 give (0.30
        // + 1.20) / 3 = 0.50.
        for (int i = 0; i < fullQuotes.length; i++) {
            double[] multipliers = fq.getMultipliers();
            greeks.add(fullQuotes[i].getGreeks(oms), multipliers[i]);
            volatility += fullQuotes[i].getVolatility(oms) * Math.abs(multipliers[i]);
            implVolatility += fullQuotes[i].getImpliedVolatility(oms) * Math.abs(multipliers[i]);
            volatilitySum += Math.abs(multipliers[i]);
            // TODO: should we care of sign in multipliers, i.e. should
            // volatility be multiplied by sign of multiplier?
        }
        // With no legs, or with every multiplier zero, this is 0/0, so both volatilities become
        // NaN.
        volatility = volatility / volatilitySum;
        implVolatility = implVolatility / volatilitySum;
        return new VolatilityAndGreeks(volatility, implVolatility, greeks);
    }

    private static VolatilityAndGreeks calculateForNonOptionFullQuote(FullQuote fq) {
        GreekSet greeks = new GreekSet();
        // Only delta is set here, to 1, and implied volatility stays NaN.
        greeks.setDelta(1d);
        double volatility = fq.getVolatilityIndex();
        double implVolatility = Double.NaN;
        return new VolatilityAndGreeks(volatility, implVolatility, greeks);
    }

    private static VolatilityAndGreeks createNanResult() {
        GreekSet greeks = new GreekSet();
        greeks.setNaN();
        return new VolatilityAndGreeks(Double.NaN, Double.NaN, greeks);
    }

    private double calculateForLegacyStrategy(OrderManagementSystem oms, FullQuote fq, PricingParameters fpp,
                                              GreekSet greeks, FullQuoteAccessor root) {
        VolatilityStrategy volatilityStrategy = StaticAccess.getVolatilityStrategy();
        VolatilityContainer vc = root.getVolatilityContainer();
        OptionSeriesVolatility osv = MarginingUtil.getOptionSeriesVolatility(vc, fq.getInstrument());
        double volatility = Double.NaN;
        // The series curve is read only when MarginingUtil finds one for the instrument, and only
        // under SMILE_APPROXIMATION or FIXED_PER_EXPIRATION.
        if (osv != null) {
            if (volatilityStrategy == VolatilityStrategy.SMILE_APPROXIMATION) {
                volatility = calculateWithApproximationSmile(fq, fpp, osv); // first try smile approximation
            }
            if (volatilityStrategy == VolatilityStrategy.FIXED_PER_EXPIRATION) {
                volatility = calculateFixedPerExpiration(osv);
            }
        }
        // Three cases reach the implied-volatility solver: INDIVIDUAL_IMPLIED, a missing curve, or
        // a NaN from any strategy.
        if (volatilityStrategy == VolatilityStrategy.INDIVIDUAL_IMPLIED || Double.isNaN(volatility)) {
            volatility = calculateForNonLegacyStrategy(oms, fq, fpp, greeks);
        }
        return volatility;
    }

    private static PricingParameters getPriceParameters(OrderManagementSystem oms, FullQuote fq, Instrument instrument, FullQuoteAccessor root) {
        PricingParameters fpp = new PricingParameters();
        fq.fillStockParametersWithoutVolatility(oms, fpp, root);
        FullQuote mappedFQ = fq.getMappedFullQuote();
        // The root price is set after the stock parameters are filled, so it overrides any root
        // price they set.
        fpp.setRootPrice(mappedFQ.dirtyGetBaseQuote(mappedFQ.getInstrument()).getMark(oms));
        // Future options get zero yield and zero interest. Other options get a dividend yield from
        // VolatilityClientSideUtil, which is given the filled yield, and an interest rate from the
        // same class.
        if (instrument.isFutureOption()) {
            fpp.setYield(0);
            fpp.setInterestRate(0);
        } else {
            fpp.setYield(VolatilityClientSideUtil.getDividendYield(oms, fq, fpp.getYield()));
            fpp.setInterestRate(VolatilityClientSideUtil.getInterestRate(oms, fq));
        }
        fpp.setUnderlyingFactor(instrument.getUnderlyingFactor());
        fpp.setEuropean(instrument.isEuropeanOption());
        fpp.setPut(instrument.getOptionType() == OptionType.PUT);
        // The strike is scaled by the underlying factor, so a coerced strike of 50 with factor 2
        // gives 100.
        fpp.setStrike(instrument.getCoercedStrike(fq.getComplexCoercedStrikeCalculator()) * instrument.getUnderlyingFactor());
        fpp.setVolAccuracy(OptionsModel.getVolAccuracy(instrument.getSymbol()));
        // fitInRange runs once all fields are set; calculateGreeks runs it again after the
        // volatility is added.
        fpp.fitInRange();
        return fpp;
    }

    private static double calculateWithApproximationSmile(FullQuote fq, PricingParameters fpp, OptionSeriesVolatility osv) {
        return IndividualVolatilityCalculator.calculateWithApproximationSmile(osv, fq.getInstrument(), fq.getComplexCoercedStrikeCalculator(),
                fpp.getInterestRate(), osv.getImpliedYield(), fpp.getRootPrice(), fpp.getDaysToExpiration());
    }

    private static double calculateFixedPerExpiration(OptionSeriesVolatility osv) {
        return osv.getImpliedVolatility();
    }

    private double calculateForNonLegacyStrategy(OrderManagementSystem oms, FullQuote fq, PricingParameters fpp, GreekSet greeks) {
        Instrument instrument = fq.getInstrument();
        if (instrument == null) {
            return Double.NaN;
        }
        VolatilityParameters vp = getVolatilityParameters(oms);
        // Solving against this mark means the legacy versus arbitrage-free choice made in
        // FullQuoteMarkPriceCalculator also shapes the implied volatility.
        double markPrice = FullQuoteMarkPriceCalculator.calculate(oms, fq);
        OptionsModel optionsModel = vp.resolveOptionsModel(instrument.getUnderlyingSymbol());
        double daysToExpiration = daysToExpirationMillis(fq, instrument);
        double implVolatility = IndividualVolatilityCalculator.calculate(
            instrument, markPrice, fpp.getInterestRate(), fpp.getYield(), fpp.getRootPrice(),
            daysToExpiration, optionsModel, greeks, fq.getComplexCoercedStrikeCalculator());
        return implVolatility;
    }

    private static VolatilityParameters getVolatilityParameters(OrderManagementSystem oms) {
        return OrderManagementSystem.managedByTos(oms) ?
            StaticAccess.getVolatilityParameters() :
            StaticAccess.getNgOmsVolatilityParameters();
    }

    /**
     * Uses the quote's own current time, so a HistoricalFullQuote measures expiry from its fixed
     * time.
     */
    public static double daysToExpirationMillis(FullQuote fq, Instrument instrument) {
        long currentTime = fq.getCurrentTime();
        return instrument.getDaysToExpirationMillis(currentTime);
    }

    private static GreekSet calculateGreeks(OptionsModel model, PricingParameters fpp, GreekSet greeks) {
        fpp.fitInRange();
        model.priceOption(fpp, greeks);
        return greeks;
    }

    private static void illegalStateException(@NonNls String message) {
        new IllegalStateException(message).printStackTrace();
    }
}
