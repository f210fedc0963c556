/*
 * Per-instrument lookup of analysis inputs such as volatility, rates, yields and EPR bounds.
 * AnalysisPricingParametersPreparer asks it for an AnalysisParameters set per instrument and
 * prices from that set.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;

public interface ParametersProvider {
    AnalysisParameters getParameters(Instrument instrument);

    double getVolatility(Instrument instrument);

    double getImpliedVolatility(Instrument instrument);

    double getTheoInterest(Instrument instrument);

    double getInterestRate(Instrument instrument);

    double getTheoYield(Instrument instrument);

    boolean isArbFree(Instrument instrument);

    double getEprUpper(Instrument instrument);

    double getEprLower(Instrument instrument);

    OptionSeriesVolatility getOptionSeriesVolatility(Instrument instrument);
}
