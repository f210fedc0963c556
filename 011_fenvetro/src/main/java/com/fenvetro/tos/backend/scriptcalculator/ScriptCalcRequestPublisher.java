/*
 * Publishes calculation results keyed by string through a PublisherThread. Its putResultToBuffer
 * override writes each non-empty result into the outgoing record buffer as a script calculator
 * record. Every result passed to putResultToBuffer, empty or not, is recorded in a
 * SpeedCalculator, so publishingInMin counts processed results rather than written records.
 * totalPublished counts only the results actually written. initializePublisher hands the
 * distributor to the thread.
 */
package com.fenvetro.tos.backend.scriptcalculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ResultPublisher;
import com.fenvetro.tos.backend.scriptcalculator.utils.SpeedCalculator;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.util.PublisherThread;

import java.util.concurrent.atomic.AtomicLong;

public class ScriptCalcRequestPublisher implements ResultPublisher<String> {
    private static final Logging log = Logging.getLogging(ScriptCalcRequestPublisher.class);
    private final PublisherThread<String, CalculationResult> publisher;
    /**
     * Atomic so that a count incremented in putResultToBuffer can be read through
     * totalPublishedForSession.
     */
    private final AtomicLong totalPublished = new AtomicLong();
    private final SpeedCalculator speedCalculator = new SpeedCalculator();

    public ScriptCalcRequestPublisher(MetricRegistry metricRegistry, ScriptCalculatorProperties cfgProvider) {
        publisher = new PublisherThread<String, CalculationResult>(metricRegistry) {
            @Override
            public void putResultToBuffer(RecordBuffer outputBuffer, String key,
                                          CalculationResult value) {
                String message = "Going to distribute: " + key + " with value: " + value;
                // Info logging requires the property to be on and a version of at most 5.
                // Otherwise it falls back to debug when that is enabled; a version 7 result with
                // the property on logs only at debug. The message string is built either way.
                if (cfgProvider.logDistributionMessage() && value.getVersion() <= 5) {
                    ScriptCalcRequestPublisher.log.info(message);
                } else if (ScriptCalcRequestPublisher.log.debugEnabled()) {
                    ScriptCalcRequestPublisher.log.debug(message);
                }

                // Empty results add nothing to the buffer or the published count, but still count
                // toward the speed below.
                if (!value.isEmpty()) {
                    RecordCursor cursor = outputBuffer.add(CalculationResult.SCRIPT_CALCULATOR_RECORD,
                            ThinkorswimDataScheme.CODEC.encode(key), key);
                    value.publish(cursor);
                    totalPublished.incrementAndGet();
                }
                speedCalculator.rememberEvent();
            }
        };
    }

    public void initializePublisher(QDDistributor distributor) {
        publisher.initialize(distributor);
    }

    @Override
    public void publish(String key, CalculationResult result) {
        // Only queues the result; the write into the record buffer happens later in
        // putResultToBuffer.
        publisher.queueResult(key, result);
    }

    public long totalPublishedForSession() {
        return totalPublished.get();
    }

    public long publishingInMin() {
        return speedCalculator.eventsInMinute();
    }
}
