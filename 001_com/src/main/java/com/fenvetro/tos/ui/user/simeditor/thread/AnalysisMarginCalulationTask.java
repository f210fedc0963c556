/*
 * Holds everything needed to compute analysis margin for one price slice entity, and runs that
 * computation. The constructor copies the listener set and snapshots the argument's exercise
 * trades, leaving out orders on undefined instruments. AnalysisCalculationThread queues the task
 * by getKey, merges listeners through getListeners and addListeners when a newer task replaces it,
 * and calls run. AnalysisResultPublicationTask later reads getResult and getListeners.
 */
package com.fenvetro.tos.ui.user.simeditor.thread;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.analysis.AnalysisArgument;
import com.fenvetro.tos.math.analysis.AnalysisCachingPricing;
import com.fenvetro.tos.math.analysis.AnalysisCalculationResult;
import com.fenvetro.tos.math.analysis.AnalysisCalculator;
import com.fenvetro.tos.math.analysis.AnalysisPositionTable;
import com.fenvetro.tos.math.analysis.ParametersProvider;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.user.centrals.accounts.FailureLimiter;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AnalysisMarginCalulationTask implements FailureLimiter.KeyProvider<PriceSliceEntity>, Runnable {
    private final AnalysisArgument argument;
    private final ParametersProvider parametersProvider;
    /** @deprecated use only in getKey() */
    @Deprecated
    private final PriceSliceEntity entity;
    private final AnalysisCachingPricing pricing;
    private final AnalysisCalculationResult result;
    @Deprecated
    private final Set<AnalysisCalculationListener> listeners;

    private final CurrencyConverter currencyConverter;
    private final TosMarginingContext marginingContext;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public AnalysisMarginCalulationTask(
        AnalysisArgument argument,
        TosMarginingContext marginingContext,
        CurrencyConverter currencyConverter,
        ParametersProvider parametersProvider,
        AnalysisCachingPricing pricing,
        AnalysisCalculationResult result,
        PriceSliceEntity entity,
        Set<AnalysisCalculationListener> listeners,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        this.argument = argument;
        this.currencyConverter = currencyConverter;
        this.pricing = pricing;
        this.parametersProvider = parametersProvider;
        this.result = result;
        this.marginingContext = marginingContext;
        this.coercedStrikeCalculator = coercedStrikeCalculator;

        this.entity = entity;
        // Copies the given set, so adding listeners later never changes the caller's set, and
        // duplicates are merged.
        this.listeners = new HashSet<AnalysisCalculationListener>(listeners);
        // Replaces the argument's exercise trades at construction, on the caller's thread, before
        // run is ever called.
        argument.setExerciseTrades(createOrderSnapshot(argument.getExerciseTrades()));
    }

    @Override
    public PriceSliceEntity getKey() {
        return entity;
    }

    @Override
    public void run() {
        // Nothing is computed when no margin is required, so the result stays as passed in.
        if (argument.isMarginRequired()) {
            // Pricing is read-only only for the length of the margin calculation and is reset
            // afterwards.
            pricing.setReadOnly(true);
            AnalysisPositionTable positionTable =
                    new AnalysisPositionTable(
                            argument, marginingContext, currencyConverter, parametersProvider, pricing, coercedStrikeCalculator);
            // Passes the constructor's result object to the calculator; getResult returns that
            // same object.
            AnalysisCalculator.calculateMargin(positionTable, result, coercedStrikeCalculator);
            pricing.setReadOnly(false);
        }
    }

    // Excludes trades that have any leg with an undefined (zero id) instrument.
    private static List<OrderData> createOrderSnapshot(List<? extends OrderData> trades) {
        return trades.stream()
                .filter(o -> !hasUndefinedInstruments(o))
                .collect(Collectors.toList());
    }

    private static boolean hasUndefinedInstruments(OrderData order) {
        // An order with no legs passes the filter and is kept.
        for (int i = 0; i < order.getLegsCount(); i++)
            if (order.getLeg(i).getInstrument().getInstrumentId() == 0)
                return true;
        return false;
    }

    public void addListeners(Collection<AnalysisCalculationListener> newListeners) {
        // Used when a newer task replaces this one in the queue, so the older task's listeners are
        // carried over.
        listeners.addAll(newListeners);
    }

    // called from EDT on end of the run()
    public AnalysisCalculationResult getResult() {
        return result;
    }

    public Collection<AnalysisCalculationListener> getListeners() {
        // A read-only view, not a copy: listeners added later through addListeners show up in it.
        return Collections.unmodifiableSet(listeners);
    }
}
