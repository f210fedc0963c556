/*
 * Decides each call by asking the wrapped bundle's script whether it is interrupted, so this
 * wrapper stores no state of its own. reinit, close, snapshots and listener calls pass through
 * whether or not the script is interrupted. calculate, setupBeginDate and addData are dropped once
 * the script is interrupted.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Script bundle which can be interrupted. Once the script is interrupted the bundle reports the
 * {@link ScriptState#INTERRUPTED} state, skips calculation, data and begin date updates on the delegate,
 * reports an interruption error and returns no calculation results.
 *
 * Interruption listeners are notified when {@link #interrupt()} is called.
 */
public class InterruptibleBundle implements CalculationBundle {

    private final CalculationBundle delegate;

    public InterruptibleBundle(CalculationBundle delegate) {
        this.delegate = delegate;
    }

    @Override
    public EntityTag key() {
        return delegate.key();
    }

    @Override
    public ScriptPublicApi script() {
        return delegate.script();
    }

    public CalculationBundle getDelegateForUnitTest() {
        return delegate;
    }

    @Override
    public ScriptState currentState() {
        // The interrupted state takes priority over whatever the delegate reports.
        return isScriptInterrupted() ? ScriptState.INTERRUPTED : delegate.currentState();
    }

    @Override
    public void reinit(CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        delegate.reinit(symbol, period);
    }

    @Override
    public void calculate() {
        if (!isScriptInterrupted())
            delegate.calculate();
    }

    @Override
    public void interrupt() {
        // Listeners are notified before the script's interrupt is called, so they run while
        // isScriptInterrupted may still be false.
        notifyListeners(BundleListener::onInterrupt);
        delegate.script().interrupt();
    }

    @Override
    public void setupBeginDate(long beginDate) {
        if (!isScriptInterrupted())
            delegate.setupBeginDate(beginDate);
    }

    private boolean isScriptInterrupted() {
        return delegate.script().isInterrupted();
    }

    @Override
    public List<ThinkScriptArgumentException> getScriptErrors() {
        if (isScriptInterrupted()) {
            // Each call builds a new one-element list holding a fresh exception.
            ThinkScriptArgumentException ex = new ThinkScriptInterruptionException("Script has been interrupted.");
            return Arrays.asList(ex);
        } else
            return delegate.getScriptErrors();
    }

    @Override
    public List<CalculationResult> calculationResults() throws ThinkScriptArgumentException {
        if (isScriptInterrupted())
            return Collections.emptyList();
        else {
            // An interruption raised while the results are being produced also gives an empty
            // list, while any other ThinkScriptArgumentException still propagates.
            try {
                return delegate.calculationResults();
            } catch (ThinkScriptInterruptionException ignored) {
                return Collections.emptyList();
            }
        }
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public DataSnapshot createScriptSnapshot() {
        return delegate.createScriptSnapshot();
    }

    @Override
    public void addData(CalculationBundleData data) {
        if (!isScriptInterrupted())
            delegate.addData(data);
    }

    @Override
    public void addListener(BundleListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public void removeListener(BundleListener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public void notifyListeners(Consumer<BundleListener> action) {
        delegate.notifyListeners(action);
    }
}
