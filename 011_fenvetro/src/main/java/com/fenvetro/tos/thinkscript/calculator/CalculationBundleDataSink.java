/*
 * Forwards each delivered CalculationBundleData to a consumer that can be replaced. The
 * no-argument constructor installs a consumer that discards data, and setDataConsumer swaps it at
 * any time.
 */
package com.fenvetro.tos.thinkscript.calculator;

import java.util.function.Consumer;

public class CalculationBundleDataSink {
    private Consumer<CalculationBundleData> dataConsumer;

    public CalculationBundleDataSink() {
        this.dataConsumer = data -> {};
    }

    public CalculationBundleDataSink(Consumer<CalculationBundleData> dataConsumer) {
        this.dataConsumer = dataConsumer;
    }

    public void setDataConsumer(Consumer<CalculationBundleData> dataConsumer) {
        this.dataConsumer = dataConsumer;
    }

    public void addData(CalculationBundleData data) {
        dataConsumer.accept(data);
    }
}
