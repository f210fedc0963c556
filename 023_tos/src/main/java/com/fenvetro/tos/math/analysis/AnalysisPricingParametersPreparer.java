/*
 * Fills scenario pricing parameters for an instrument from the analysis settings.
 * AnalysisPositionTable installs it as the account context's preparer. preparePricingParameters
 * looks up the instrument's AnalysisParameters and passes them to the static prepare. prepare
 * overwrites volatility, interest, yield, strike and days to expiration on the given object and
 * returns that same object. Days are counted on CST trading days, with intraday precision only
 * when pricing today without day steps.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.TosScenarioBasedVolatilityCalculator;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

public class AnalysisPricingParametersPreparer extends ScenarioBasedMarginingResult.BasicPricingParameters {
    private static final long serialVersionUID = -3217723854498026147L;

    private static final Timing TRADING_TIMING = Timing.CST;

    private final AnalysisArgument argument;
    private final ParametersProvider analysisParametersProvider;

    AnalysisPricingParametersPreparer(AnalysisArgument argument, ParametersProvider analysisParametersProvider) {
        super(TosScenarioBasedVolatilityCalculator.INSTANCE);
        this.argument = argument;
        this.analysisParametersProvider = analysisParametersProvider;
    }

    @Override
    public PricingParameters preparePricingParameters(MarginingContext context, PricingParameters fpp, MarginableInstrument mInstrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Anything that is not an Instrument passes through unchanged.
        if (!(mInstrument instanceof Instrument))
            return fpp;
        Instrument instrument = (Instrument) mInstrument;
        AnalysisParameters parameters = analysisParametersProvider.getParameters(instrument);
        return prepare(fpp, argument, instrument, parameters, coercedStrikeCalculator);
    }

    public static PricingParameters prepare(PricingParameters fpp, AnalysisArgument argument, Instrument instrument, AnalysisParameters parameters, CoercedStrikeCalculator coercedStrikeCalculator) {
// set vol
        double vol = AnalysisAdjustedVolatilityCalculator.calculateStressedVolatility(instrument, fpp.getRootPrice(), parameters, argument.getCalculationDay(), argument.isStressMode());
        // A NaN stressed volatility becomes 0 before the volatility step is added.
        vol = Double.isNaN(vol) ? 0 : vol;
        // set interest rate
        if (instrument.isFutureOption()) {
            fpp.setInterestRate(0);
        } else {
            if (parameters.isArbFree(instrument) && !argument.isInterestFixed() && instrument.isEuropeanOption())
                fpp.setInterestRate(parameters.getTheoInterest(instrument));
            else
                fpp.setInterestRate(argument.getInterestRate());
        }
        if (instrument.isFutureOption()) {
            fpp.setYield(0);
        } else {
            fpp.setYield(parameters.getTheoYield(instrument));
        }
        fpp.setVolatility(vol + argument.getVolatilityStep());
        fpp.setUnderlyingFactor(instrument.getUnderlyingFactor());
        fpp.setEuropean(instrument.isEuropeanOption());
        fpp.setPut(instrument.getOptionType() == OptionType.PUT);
// set days to exp
        long calculationTime;
        int daySteps;
        // A positive explicit time takes precedence over the calculation day.
        if (argument.getTime() > 0) {
            calculationTime = argument.getTime();
            daySteps = 0; // day steps are not applied when a particular time is set
        } else {
            calculationTime = argument.getCalculationDay();
            daySteps = argument.getDaysStep();
        }
        fpp.setDaysToExpiration(calculateDTE(instrument, calculationTime, daySteps));
// set strike
        fpp.setStrike(instrument.getCoercedStrike(coercedStrikeCalculator) * instrument.getUnderlyingFactor());
        // Range fitting runs last so it sees every value set here.
        fpp.fitInRange();
        return fpp;
    }

    private static double calculateDTE(Instrument instrument, long calculationTime, int daySteps) {
        // for the current day without day steps use the current time of day, otherwise whole days
        int timeDayId = TRADING_TIMING.getByTime(calculationTime).day_id;
        int nowDayId = TRADING_TIMING.getByTime(TradingTime.getMillis()).day_id;

        // Only today with no day steps uses millisecond precision.
        if (timeDayId == nowDayId && daySteps == 0) {
            return instrument.getDaysToExpirationMillis(adjustMillisToCurrentTime(calculationTime));
        } else {
            // Whole trading days, e.g. expiration day id 100, calculation day 90 and 3 day steps
            // give 7.
            return instrument.getExpirationDayId() - timeDayId - daySteps;
        }
    }

    /**
     * Moves the current time of day onto the trading day of the given time.
     * @param source calculation time without time adjustments
     * @return adjusted time in millis
     */
    private static long adjustMillisToCurrentTime(long source) {
        // For example if now is 2 hours into its trading day, the result is 2 hours after the
        // start of the source's trading day.
        long currentTimeSnapshot = TradingTime.getMillis();
        long currentDayTime = currentTimeSnapshot - TRADING_TIMING.getByTime(currentTimeSnapshot).day_start;
        return TRADING_TIMING.getByTime(source).day_start + currentDayTime;
    }

}
