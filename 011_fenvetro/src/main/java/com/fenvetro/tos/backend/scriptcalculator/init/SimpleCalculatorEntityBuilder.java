/*
 * Builds a calculation entity from a subscription's script text, giving it a fresh id plus the
 * shared ticker, history and other collaborators, then resolving, compiling and initializing it in
 * that order. The first failing step, or any error thrown inside the try, makes it log and return
 * null, so callers receive either a fully initialized entity or null.
 */
package com.fenvetro.tos.backend.scriptcalculator.init;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ExpirationManager;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ScriptCalculatorEntity;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ScriptCalculatorPerformanceMonitor;
import com.fenvetro.tos.backend.scriptengine.ThinkScriptCompiler;
import com.fenvetro.tos.backend.subscriptions.SubscriptionResolver;
import com.fenvetro.tos.thinkscript.calculator.ChartQueryRequestManager;
import com.fenvetro.tos.thinkscript.calculator.QDTickerDataProvider;
import com.fenvetro.tos.thinkscript.data.DataProviders;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleCalculatorEntityBuilder implements ScriptCalculatorEntityBuilder {
    private static final Logging log = Logging.getLogging(SimpleCalculatorEntityBuilder.class);
    /**
     * Static, so ids are unique across every builder in the JVM; incrementAndGet makes the first
     * id 1, and a build that later fails still uses up its id.
     */
    private static final AtomicLong SCRIPT_ID_GENERATOR = new AtomicLong();

    private final QDTicker ticker;
    private final QDHistory history;

    private final SubscriptionResolver resolver;
    private final ThinkScriptCompiler compiler;

    private final ExpirationManager expirationManager;
    private final ChartQueryRequestManager chartQueryManager;

    private final ScriptCalculatorPerformanceMonitor performanceMonitor;

    private final DataProviders providers;

    public SimpleCalculatorEntityBuilder(
        QDTicker ticker, QDHistory history, SubscriptionResolver resolver,
        ThinkScriptCompiler compiler, ExpirationManager expirationManager,
        ChartQueryRequestManager chartQueryManager, ScriptCalculatorPerformanceMonitor performanceMonitor,
        DataProviders providers
    ) {
        this.ticker = ticker;
        this.history = history;

        this.resolver = resolver;
        this.compiler = compiler;

        this.expirationManager = expirationManager;
        this.chartQueryManager = chartQueryManager;

        this.performanceMonitor = performanceMonitor;

        this.providers = providers;
    }

    @Override
    public ScriptCalculatorEntity build(final String subscription) {
        log.info("Going to resolve subscription: [" + subscription + "]");
        // The raw text is logged first, but the entity and all later messages use the trimmed
        // text; trim runs outside the try, so a null subscription throws from here instead of
        // returning null.
        final String trimmedScript = subscription.trim();

        try {
            // Each entity gets its own provider over the shared ticker.
            final QDTickerDataProvider tickerDataProvider = new QDTickerDataProvider(ticker);

            final ScriptCalculatorEntity entity = new ScriptCalculatorEntity(
                SCRIPT_ID_GENERATOR.incrementAndGet(), trimmedScript,
                ticker, history, tickerDataProvider,
                expirationManager, chartQueryManager,
                performanceMonitor,
                providers
            );

            // The steps stop at the first false, e.g. an unresolvable script is never compiled;
            // the same resolver is passed again to initialize.
            if (!entity.resolve(resolver)) {
                log.warn("Failed to resolve [" + trimmedScript + "]");
                return null;
            }

            if (!entity.compile(compiler)) {
                log.info("Failed to compile [" + trimmedScript + "]");
                return null;
            }

            if (!entity.initialize(resolver)) {
                log.warn("Failed to initialize [" + trimmedScript + "]");
                return null;
            }

            return entity;
        } catch (final Throwable t) {
            log.error("Subscription [" + trimmedScript + "] failed:", t);
            return null;
        }
    }
}
