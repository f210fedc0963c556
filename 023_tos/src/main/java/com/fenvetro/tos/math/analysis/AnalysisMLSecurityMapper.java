/*
 * Maps instruments into margining securities for analysis and replaces the parent's volatility
 * step: implied volatility is computed from the instrument's mark price, using analysis overrides.
 * The mark price, interest rate and dividend yield are derived from the instrument's arb-free
 * context and the strategy resolved for its underlying. The resulting volatility may then be
 * shifted by the per-instrument adjustment from the parameters provider.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.data.VolatilityValues;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.IndividualVolatilityCalculator;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;

public class AnalysisMLSecurityMapper extends MLSecurityMapper {
    private final AnalysisArgument argument;
    private final ParametersProvider parametersProvider;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public AnalysisMLSecurityMapper(AnalysisArgument argument, AnalysisCachingPricing pricing,
            TosMarginingContext marginingContext, ParametersProvider parametersProvider,
            CoercedStrikeCalculator coercedStrikeCalculator, CurrencyConverter currencyConverter) {
        // The parent receives the account summary taken from the analysis argument, so the
        // argument must carry an account.
        super(marginingContext, argument.getAccount().getSummary(), pricing, coercedStrikeCalculator, currencyConverter);
        this.argument = argument;
        this.parametersProvider = parametersProvider;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    @Override
    protected VolatilityValues calculateVolatilityValues(Instrument instrument, double underlyingPrice) {
        double daysToExpiration = instrument.getDaysToExpirationMillis(timeProvider.getTime());
        VolatilityParametersImpl vp = marginingContext.getVolatilityParameters();
        VolatilityCalculationStrategy strategy = vp.resolveStrategy(instrument.getUnderlyingSymbol());
        ArbFreeContext arbFreeContext = marginingContext.getArbFreeContext(instrument);

        double markPrice = IndividualVolatilityCalculator.calculateMarkPrice(arbFreeContext,
                marginingContext.getTimingContext(), strategy, instrument, coercedStrikeCalculator, underlyingPrice);

        double impliedInterestRate;

        // A fixed interest rate in the analysis argument replaces the rate computed from the
        // arb-free context, strategy and the margining context's rate.
        if (argument.isInterestFixed()) {
            impliedInterestRate = argument.getInterestRate();
        } else {
            impliedInterestRate = IndividualVolatilityCalculator.calculateInterestRate(arbFreeContext, strategy,
                    instrument, marginingContext.getInterestRate());
        }
        AnalysisParameters analysisParameters = parametersProvider.getParameters(instrument);
        OptionSeriesVolatility osv = MarginingUtil.getOptionSeriesVolatility(marginingContext, instrument);
        // Without option series volatility data the yield is NaN, and that NaN is passed both to
        // the dividend yield calculation and into the returned values.
        double yield = osv == null ? Double.NaN : osv.getImpliedYield();
        double impliedDividendYield = IndividualVolatilityCalculator.calculateDividendYield(arbFreeContext, strategy,
                instrument, yield);

        double volatility = IndividualVolatilityCalculator.calculate(instrument, markPrice, impliedInterestRate,
                impliedDividendYield, underlyingPrice, daysToExpiration,
                vp.resolveOptionsModel(instrument.getUnderlyingSymbol()), null, coercedStrikeCalculator);

        // The adjusted branch adds the adjustment to the computed volatility (0.25 + 0.05 = 0.30)
        // and builds the values without the series volatility object. Both branches report the
        // argument's interest rate, not the implied rate used for the volatility calculation.
        if (analysisParameters.isVolAdjusted()) {
            return new VolatilityValues(volatility + analysisParameters.getVolAdjustment(), argument.getInterestRate(),
                    yield);
        } else {
            return new VolatilityValues(volatility, argument.getInterestRate(), yield, osv);
        }
    }
}
