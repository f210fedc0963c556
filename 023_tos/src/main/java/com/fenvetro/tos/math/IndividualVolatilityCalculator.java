/*
 * Derives an option's implied volatility for margining. calculateIndividualVolatility resolves the
 * options model and the volatility strategy for the underlying symbol, gets a mark price from the
 * strategy's mark-price calculator, and picks the interest rate and dividend yield. It then hands
 * these to calculate, which fills a PricingParameters and asks the options model to invert the
 * mark price. calculateWithApproximationSmile is a separate path that reads a strike's volatility
 * off a series smile at the forward price instead of inverting a price. The early-exit checks
 * report unusable input as NaN.
 */
package com.fenvetro.tos.math;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.live.TosArbFreePriceCalculator;
import com.fenvetro.tos.math.markprice.MarkPriceCalculator;
import com.fenvetro.tos.math.markprice.MarkPriceContext;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatilityCalculator;

public class IndividualVolatilityCalculator {
    private static final Logging log = Logging.getLogging(IndividualVolatilityCalculator.class);

    /**
     * The class holds only static methods, so instances are never needed.
     */
    private IndividualVolatilityCalculator() {
    }

    public static double calculate(Instrument instrument, double markPrice, double interestRate, double impliedYield, double underlyingPrice,
                                   double daysToExpiration, OptionsModel optionsModel, GreekSet greeks, CoercedStrikeCalculator coercedStrikeCalculator) {
        // A non-option or a missing mark price returns NaN before any pricing parameters are
        // built.
        if (!instrument.isOption() || Double.isNaN(markPrice))
            return Double.NaN;

        PricingParameters pp = new PricingParameters();
        pp.setInterestRate(interestRate);
        pp.setYield(impliedYield);
        pp.setRootPrice(underlyingPrice);
        pp.setUnderlyingFactor(instrument.getUnderlyingFactor());
        pp.setEuropean(instrument.isEuropeanOption());
        pp.setDaysToExpiration(daysToExpiration);
        // The strike is scaled by the underlying factor in the same way as the root contract; for
        // example, a coerced strike of 50 with a factor of 2 gives a strike of 100.
        pp.setStrike(instrument.getCoercedStrike(coercedStrikeCalculator) * instrument.getUnderlyingFactor());
        // The solver accuracy is chosen per symbol rather than fixed.
        pp.setVolAccuracy(OptionsModel.getVolAccuracy(instrument.getSymbol()));
        pp.setPut(instrument.getOptionType() == OptionType.PUT);

        // fitInRange runs before the validity check so that the check sees the adjusted
        // parameters.
        pp.fitInRange();
        // Any non-null result from the validity check counts as a rejection, and the method
        // returns NaN instead of calling the solver.
        if (OptionsModel.isValidForVolatility(pp, markPrice) != null)
            return Double.NaN;

        // greeks may be null, as it is when called from calculateIndividualVolatility.
        return optionsModel.impliedVolatility(pp, markPrice, greeks);
    }

    public static double calculateWithApproximationSmile(OptionSeriesVolatility osv, MarginableInstrument instrument, CoercedStrikeCalculator coercedStrikeCalculator, double interestRate,
                                                         double dividendYield, double underlyingPrice, double daysToExpiration) {
        // Without a series smile there is nothing to interpolate, so the result is NaN.
        if (osv == null) {
            return Double.NaN;
        }

        // The smile is read at the forward price built from the rate, yield, spot and days to
        // expiration.
        double forwardPrice = MarginingHelper.calculateForwardPrice(interestRate, dividendYield, underlyingPrice, daysToExpiration);
        return OptionSeriesVolatilityCalculator.getStrikeVolatility(osv, instrument.getCoercedStrike(coercedStrikeCalculator), forwardPrice);
    }

    public static double calculateIndividualVolatility(TosMarginingContext context, CoercedStrikeCalculator coercedStrikeCalculator, Instrument instrument, double underlyingPrice, double yield, double daysToExpiration) {
        VolatilityParametersImpl vp = context.getVolatilityParameters();
        OptionsModel optionsModel = vp.resolveOptionsModel(instrument.getUnderlyingSymbol());
        // Both the model and the strategy are resolved by the underlying symbol, so options on the
        // same underlying share them.
        VolatilityCalculationStrategy strategy = vp.resolveStrategy(instrument.getUnderlyingSymbol());

        ArbFreeContext arbFreeContext = context.getArbFreeContext(instrument);

        double markPrice = calculateMarkPrice(
            arbFreeContext, context.getTimingContext(), strategy, instrument,
            coercedStrikeCalculator, underlyingPrice);

        // The rate and yield come from the arbitrage-free context only under the conditions in
        // calculateInterestRate and calculateDividendYield. Otherwise the global rate and the
        // yield passed in are used.
        double impliedInterestRate = calculateInterestRate(arbFreeContext, strategy, instrument, context.getInterestRate());
        double impliedDividendYield = calculateDividendYield(arbFreeContext, strategy, instrument, yield);

        // A NaN mark price is only logged with its quote inputs here. calculate still receives it
        // and returns NaN.
        if (Double.isNaN(markPrice)) {
            log.info(String.format("Encountered a mark price of NaN during margin calculation where Symbol=%s, Calculation Strategy=%s, Bid Price=%.2f, Bid Size=%s, Ask Price=%.2f, Ask Size=%s, Last Price=%.2f, Underlying Price=%.2f",
                instrument.getSymbol(), strategy.getName(), arbFreeContext.getBid(), arbFreeContext.getBidSize(), arbFreeContext.getAsk(), arbFreeContext.getAskSize(), arbFreeContext.getLast(), underlyingPrice));
        }

        return calculate(
            instrument, markPrice, impliedInterestRate, impliedDividendYield,
            underlyingPrice, daysToExpiration, optionsModel,
            null, coercedStrikeCalculator);
    }

    public static double calculateMarkPrice(ArbFreeContext afc, TimingContext timingContext,
                                            VolatilityCalculationStrategy strategy, Instrument instrument,
                                            CoercedStrikeCalculator coercedStrikeCalculator, double underlyingPrice) {
        MarkPriceCalculator calculator = strategy.getMarkPriceCalculator();

        // The arbitrage-free price is computed for every call and placed in the context, whichever
        // calculator the strategy supplies.
        MarkPriceContext mpc = new MarkPriceContext.Builder()
            .setSymbol(instrument.getSymbol())
            .setLast(afc.getLast())
            .setBid(afc.getBid())
            .setAsk(afc.getAsk())
            .setArbFree(TosArbFreePriceCalculator.calculate(afc, timingContext, coercedStrikeCalculator, underlyingPrice))
            .setCoercedStrike(instrument.getCoercedStrike(coercedStrikeCalculator))
            .setUnderlyingPrice(underlyingPrice)
            .setUnderlyingFactor(instrument.getUnderlyingFactor())
            .setEuropeanOption(instrument.isEuropeanOption())
            .setAdditionalUnderlyings(instrument.getAdditionalUnderlyings())
            .build();

        return calculator.calculate(mpc);
    }

    /**
     * The theoretical interest rate is used only when the strategy is arbitrage-free and the
     * option is European. For example, an American option under an arbitrage-free strategy still
     * gets globalInterestRate.
     */
    public static double calculateInterestRate(ArbFreeContext context, VolatilityCalculationStrategy strategy, Instrument instrument, double globalInterestRate) {
        if (strategy.isArbFree() && instrument.isEuropeanOption())
            return context.getTheoInterest();
        else
            return globalInterestRate;
    }

    /**
     * The same rule as calculateInterestRate applies, using the theoretical dividend instead.
     */
    public static double calculateDividendYield(ArbFreeContext context, VolatilityCalculationStrategy strategy, Instrument instrument, double globalDividendYield) {
        if (strategy.isArbFree() && instrument.isEuropeanOption())
            return context.getTheoDividend();
        else
            return globalDividendYield;
    }
}
