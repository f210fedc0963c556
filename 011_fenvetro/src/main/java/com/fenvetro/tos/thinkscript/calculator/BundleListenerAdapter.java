package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * TouchstoneAPI: low-level API
 *
 * Class to use as adapter for {@link BundleListener}
 */
public class BundleListenerAdapter implements BundleListener {

    /**
     * Every callback here is a no-op, so a subclass overrides only the events it needs and ignores
     * the rest.
     */
    @Override
    public void onInitialization(CompositeCandleSymbol rootCandleSymbol, ChartAggregationPeriod rootPeriod) {
        // do nothing
    }

    @Override
    public void onCalculate() {
        // do nothing
    }

    @Override
    public void onInterrupt() {
        // do nothing
    }

    @Override
    public void onSetupBeginDate(long beginDate) {
        // do nothing
    }

    @Override
    public void onClose() {
        // do nothing
    }

    @Override
    public void onAddData(CalculationBundleData data) {
        // do nothing
    }
}
