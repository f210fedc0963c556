package com.fenvetro.margining;

import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;

/**
 * Finds the volatility an option is priced with in risk scenarios.
 */
public interface ScenarioBasedVolatilityCalculator {
    /**
     * @param osv volatility data of the option's series, null if there is none.
     * @param daysToExpiration fractional days left.
     * @return annualized volatility, NaN if it cannot be found.
     */
    double calculateImpliedVolatility(MarginingContext context, CoercedStrikeCalculator coercedStrikeCalculator,
        VolatilityCalculationStrategy strategy, OptionsModel optionsModel, OptionSeriesVolatility osv,
        MarginableInstrument instrument, double interestRate, double impliedYield, double underlyingPrice,
        double daysToExpiration);
}
