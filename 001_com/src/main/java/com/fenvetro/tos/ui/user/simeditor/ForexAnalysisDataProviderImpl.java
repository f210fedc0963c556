/*
 * Supplies forex analysis figures by delegating to one BalanceEntity. Open and year P/L come from
 * its forex position entity, while day P/L, value and costs come from the balance entity directly.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.analysis.ForexAnalysisDataProvider;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;

public class ForexAnalysisDataProviderImpl implements ForexAnalysisDataProvider {
    private final BalanceEntity be;

    public ForexAnalysisDataProviderImpl(BalanceEntity be) {
        this.be = be;
    }

    public double getPlOpen(InstrumentPricing pricing) {
        // Reads from the forex position entity, unlike getPlDay, which asks the balance entity
        // itself.
        return be.getForexPositionEntity().getPLOpen(pricing);
    }

    public double getPlYear(InstrumentPricing pricing) {
        return be.getForexPositionEntity().getPLYear(pricing);
    }

    public double getPlDay(InstrumentPricing pricing) {
        return be.getPLDay(pricing);
    }

    public double getValue(InstrumentPricing pricing) {
        return be.getValue(pricing);
    }

    public double getOpenCost() {
        return be.getOpenCost();
    }

    public double getAbsCost() {
        return be.getAbsCost();
    }
}
