/*
 * Supplies scenario-based option volatilities for margining through one shared instance.
 * calculateImpliedVolatility returns NaN when no option series volatility is given. For the LEGACY
 * strategy it uses an approximation smile; otherwise it delegates to the individual volatility
 * calculation against the TOS margining context.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.util.SymbolUtil;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class TosScenarioBasedVolatilityCalculator implements ScenarioBasedVolatilityCalculator, Serializable {
    private static final long serialVersionUID = -2138851150422876445L;

    /**
     * Sole instance: the constructor is private, and readResolve hands back this object after
     * deserialization.
     */
    public static final TosScenarioBasedVolatilityCalculator INSTANCE = new TosScenarioBasedVolatilityCalculator();

    private TosScenarioBasedVolatilityCalculator() {
    }

    public double calculateImpliedVolatility(MarginingContext context, CoercedStrikeCalculator coercedStrikeCalculator, VolatilityCalculationStrategy strategy, OptionsModel optionsModel, OptionSeriesVolatility osv,
                                             MarginableInstrument instrument, double interestRate, double impliedYield, double underlyingPrice, double daysToExpiration) {
        // Checked only when assertions are enabled; without them a non-option instrument goes on
        // unchecked.
        assert SymbolUtil.isOptionSymbol(instrument.getSymbol());
        if (osv == null) {
            return Double.NaN;
        }

        if (strategy == VolatilityCalculationStrategy.LEGACY) {
            double vol = IndividualVolatilityCalculator.calculateWithApproximationSmile(osv, instrument, coercedStrikeCalculator,
                    interestRate,
                    impliedYield,
                    underlyingPrice,
                    daysToExpiration
            );
            // In the legacy path a NaN from the smile comes back as 0.0, while a null osv above
            // comes back as NaN.
            return Double.isNaN(vol) ? 0.0 : vol;
        }

        // Requires the context to be a TosMarginingContext and the instrument an Instrument,
        // otherwise it throws ClassCastException. This path takes the implied yield from osv and
        // does not use the interestRate or impliedYield arguments.
        return IndividualVolatilityCalculator.calculateIndividualVolatility((TosMarginingContext) context, coercedStrikeCalculator,
                (Instrument)instrument,
                underlyingPrice,
                osv.getImpliedYield(),
                daysToExpiration);
    }

    // Keeps the singleton on deserialization
    public Object readResolve() throws ObjectStreamException {
        return INSTANCE;
    }
}
