/*
 * Runs one entity's script calculation and publishes the result when the listener accepts it. It
 * counts calculations in flight on a gauge and records how long each one took in the
 * slowest-script statistics. A separate entry point publishes a fixed termination result without
 * calculating anything. The return value reports whether a real calculation took place.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.Gauge;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ResultPublisher;
import com.fenvetro.tos.thinkscript.SlowestScriptStatistics;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;

import java.util.concurrent.TimeUnit;

public class RealEntityCalculator implements EntityCalculator {
    private static final Logging log = Logging.getLogging(RealEntityCalculator.class);
    private final ResultPublisher<String> publisher;
    /**
     * Counts calculations running at this moment; it goes up when a calculation starts and down in
     * the outer finally, so a failed calculation does not leave it raised.
     */
    private final Gauge underCalculationGauge;

    public RealEntityCalculator(ResultPublisher<String> publisher, MetricRegistry metricRegistry) {
        this.publisher = publisher;
        this.underCalculationGauge = metricRegistry.registerGauge("scheduler.calculated-right-now", "");
    }

    @Override
    public void publishTerminationResult(CalculationEntity entity, ResultListener listener) {
        // Builds a termination result with a fixed message and no calculation is run; it is
        // published only if the listener's shouldBePublished accepts it.
        CalculationResult result = CalculationResult.terminationResult(
                "Error: Script calculation has been interrupted due to timeout on the previous " +
                        "calculation attempt.", 0L);
        if (listener.shouldBePublished(entity, result))
            publisher.publish(entity.getKey(), result);
    }

    @SuppressWarnings("Duplicates")
    public boolean calculateAndPublish(CalculationEntity entity, CoreConfiguration configuration,
                                       ResultListener listener)
    {
        final String key = entity.getKey();
        if (log.debugEnabled()) {
            log.debug(String.format("Request recalculation started [%s], id=%d", key, entity.getId()));
        }

        try {
            try {
                underCalculationGauge.increment();
                boolean hasResult;
                // The clock starts before calculate, so the logged and registered time covers the
                // calculation and the publishing together.
                long time = System.currentTimeMillis();

                if (entity.calculate(configuration)) {
                    hasResult = true;
                    CalculationResult result = entity.currentResult();
                    // calculate can return true while currentResult is null; then nothing is
                    // published, but the run still counts as a result and is timed and registered.
                    if (result != null) {
                        if (listener.shouldBePublished(entity, result)) {
                            publisher.publish(key, result);
                            // Response time is reported only for results that were published and
                            // carry no error.
                            if (!result.hasError())
                                entity.reportResponseTimeIfNeeded();
                        }
                    }
                } else {
                    hasResult = false;
                }

                if(hasResult) {
                    long timeToProcess = System.currentTimeMillis() - time;
                    if (log.debugEnabled())
                        log.debug(String.format("Request recalculation done for [%s], id=%d for %d ms.",
                                key, entity.getId(), timeToProcess));
                    // Registered under this class's simple name together with the entity key and
                    // script, in milliseconds.
                    SlowestScriptStatistics.getInstance().register(RealEntityCalculator.class.getSimpleName(), key, entity.getScript(), timeToProcess, TimeUnit.MILLISECONDS);
                } else {
                    if (log.debugEnabled())
                        log.debug(String.format("Request recalculation done without real calculation [%s], id=%d",
                                key, entity.getId()));
                }

                return hasResult;
            } catch (ThinkScriptInterruptionException e) {
                log.info("Interrupted [" + key + "]" + e);
            } catch (Throwable e) {
                log.error("Calculation failed for [" + key + "]", e);
            }
            return false;
        } finally {
            // Runs on every path, including after the catches, and pairs with the increment at the
            // start.
            underCalculationGauge.decrement();

        }
    }
}
