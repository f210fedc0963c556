/*
 * Supplies forex P/L figures and value, each priced through the given InstrumentPricing, plus open
 * and absolute cost.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.math.InstrumentPricing;

public interface ForexAnalysisDataProvider {
    double getPlOpen(InstrumentPricing pricing);
    double getPlYear(InstrumentPricing pricing);
    double getPlDay(InstrumentPricing pricing);
    double getValue(InstrumentPricing pricing);
    double getOpenCost();
    double getAbsCost();
}
