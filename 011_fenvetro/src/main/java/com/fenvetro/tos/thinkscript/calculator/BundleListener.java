package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * TouchstoneAPI: low-level API
 *
 * Listener to track changes in bundle
 */
public interface BundleListener {
    /**
     * Notifies that data of this bundle was initialized
     * @param rootCandleSymbol composite candle symbol the bundle is assigned to
     * @param rootPeriod candle aggregation period the bundle is assigned to
     */
    void onInitialization(CompositeCandleSymbol rootCandleSymbol, ChartAggregationPeriod rootPeriod);

    /**
     * Notifies that bundle data can be calculated
     */
    void onCalculate();

    /**
     * Notifies that calculation of bundle data should be interrupted
     */
    void onInterrupt();

    /**
     * Notifies that beginning of calculation has been defined
     * @param beginDate calculation begin date time
     */
    void onSetupBeginDate(long beginDate);

    /**
     * Notifies that bundle will be closed
     */
    void onClose();

    /**
     * Accepts data for bundle
     * @param data data for bundle that should be added
     */
    void onAddData(CalculationBundleData data);
}
