/*
 * Runs two disjoint groups of scripts over one core API. Studies are calculated one by one.
 * Strategies are calculated together through a BaseStrategyRegistry, and only when the chart's
 * right expansion grew or some strategy has not reached the last chart index. Each strategy's
 * progress is tracked in an AtomicInteger that its ScriptResetListener lowers on reset and sets on
 * each calculated bar. Registering a strategy fully invalidates and reinitializes the registry.
 * Scripts used as strategies must be ThinkScriptBase instances because of the casts.
 */
package com.fenvetro.tos.thinkscript.runtime.recalculation;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.IRecalculationStateHelper;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListenerPlaceHolder;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.util.Histogram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MixedThinkScriptCalculator implements ThinkScriptCalculator {
    private final ScriptCoreApi coreApi;
    /**
     * The register methods keep these two maps disjoint.
     */
    private final Map<ScriptPublicApi, CalculatorScriptStatus> studies = new HashMap<>();
    private final Map<ScriptPublicApi, CalculatorScriptStatus> strategies = new HashMap<>();

    private final Map<ScriptPublicApi, TSRecalculationListener> listeners = new HashMap<>();
    /**
     * Holds, per strategy, the last calculated bar as reported by its ScriptResetListener. It
     * starts at 0.
     */
    private final Map<ScriptPublicApi, AtomicInteger> lastCalculatedValue = new HashMap<>();
    /**
     * Holds the right expansion seen on the previous strategy pass, so growth can be detected.
     */
    private final AtomicInteger rightExpansion = new AtomicInteger();

    private final BaseStrategyRegistry strategyRegistry = new BaseStrategyRegistry();

    /**
     * Gives the earliest index from which strategies must recalculate, as the minimum over all
     * strategies. A strategy already past its last real bar contributes its last calculated index.
     * Otherwise it contributes that index plus its maximum future offset, so last calculated 95,
     * last real 99 and future depth 3 give 98. With no strategies the result is Integer.MAX_VALUE.
     */
    private final IRecalculationStateHelper strategiesStateHelper = new IRecalculationStateHelper() {
        @Override
        public int getFirstNotCalculatedIndex() {
            int min = Integer.MAX_VALUE;
            for (ScriptPublicApi publicApi : strategies.keySet()) {
                int scriptLastCalcIndex = publicApi.takeLastCalculatedIndex();
                int lastRealIndex = publicApi.getScriptDataAccessApi().getLastRealIndex();
                if (scriptLastCalcIndex > lastRealIndex) {
                    min = Math.min(min, scriptLastCalcIndex);
                } else {
                    int futureOffset = publicApi.getIPastOffsetLogic().getMaxDepth(ScriptOffsetType.FUTURE);
                    min = Math.min(scriptLastCalcIndex + futureOffset, min);
                }
            }
            return min;
        }
    };

    public MixedThinkScriptCalculator(ScriptCoreApi coreApi) {
        this.coreApi = coreApi;
    }

    @Override
    public List<ScriptPublicApi> studies() {
        return new ArrayList<>(studies.keySet());
    }

    @Override
    public List<ScriptPublicApi> strategies() {
        // Reads from the registry, not from the strategies map keys.
        return new ArrayList<>(strategyRegistry.getStrategies());
    }

    @Override
    public StrategiesCoreDataAccess calculatedStrategiesState() {
        return strategyRegistry;
    }

    @Override
    public void calculateAll() throws ThinkScriptInterruptionException {
        long ms = System.currentTimeMillis();
        long ns = System.nanoTime();
        // With no strategies the whole pass is skipped and rightExpansion is not updated.
        if (!strategies.isEmpty()) {
            int currentRightExpansion = coreApi.getRightExpansion();
            boolean rightExpansionTrigger = rightExpansion.get() < currentRightExpansion;
            // The last real index comes from whichever strategy the map yields first.
            int lastRealIndex = strategies.values().iterator().next().script().getScriptDataAccessApi().getLastRealIndex();
            int lastIndexOnChart = lastRealIndex + currentRightExpansion;
            int lastGlobalCalculatedIndex = Integer.MAX_VALUE;
            int lastInvalidIndex = Integer.MAX_VALUE;
            // Takes the minimum progress and the minimum invalid index over all tracked
            // strategies. For example, holders at 100 and 90 give 90.
            for (Map.Entry<ScriptPublicApi, AtomicInteger> entry : lastCalculatedValue.entrySet()) {
                lastGlobalCalculatedIndex = Math.min(lastGlobalCalculatedIndex, entry.getValue().get());
                lastInvalidIndex  = Math.min(lastInvalidIndex, entry.getKey().takeInvalidIndex());
            }
            // With last real index 99 and expansion 5 the chart ends at 104, so any strategy still
            // at 100 triggers a pass.
            if (rightExpansionTrigger || lastGlobalCalculatedIndex < lastIndexOnChart) {
                // Every strategy is reset from the same smallest invalid index before the registry
                // recalculates, so they restart consistently.
                for (ScriptPublicApi strategy : strategies.keySet()) {
                    ThinkScriptBase s = ((ThinkScriptBase) strategy);
                    s.resetByPrimarySignal(lastInvalidIndex);
                }
                strategyRegistry.recalculate(coreApi, strategiesStateHelper.getFirstNotCalculatedIndex());
            }
            // Stored after the pass, so the next call triggers only on further growth.
            rightExpansion.set(currentRightExpansion);
        }
        // Studies run on every call, after the strategies, regardless of whether the strategy pass
        // ran.
        for (ScriptPublicApi study : studies.keySet()) {
            study.calculateScriptAndProfiles();
        }
        Histogram.addValue("ThinkScriptCalculator (ms)", System.currentTimeMillis() - ms);
        Histogram.addValue("ThinkScriptCalculator (ns)", System.nanoTime() - ns);
    }

    @Override
    public void invalidateAll() {
        for (ScriptPublicApi study : studies.keySet()) {
            study.resetCompletely();
        }
        strategyRegistry.fullyInvalidate();
    }

    @Override
    public void reinitAll() {
        for (ScriptPublicApi study : studies.keySet()) {
          study.reinitData();
        }
        strategyRegistry.reinitData();
    }

    @Override
    public void reinitStrategies() {
        strategyRegistry.reinitData();
    }

    @Override
    public ScriptStatus registerStudy(ScriptPublicApi study) {
        // Registering the same study again only reinitializes its data and returns the existing
        // status.
        CalculatorScriptStatus scriptStatus = studies.get(study);
        if (scriptStatus != null) {
            study.reinitData();
            return scriptStatus;
        } else {
            if (strategies.containsKey(study)) {
                throw new IllegalArgumentException("Study is already added as a strategy");
            }
            scriptStatus = new CalculatorScriptStatus(study);
            studies.put(study, scriptStatus);
            study.reinitData();
            return scriptStatus;
        }
    }

    @Override
    public ScriptStatus registerStrategy(ScriptPublicApi strategy) {
        if (studies.containsKey(strategy)) {
            throw new IllegalArgumentException("Study is already added as a study");
        }
        CalculatorScriptStatus status = strategies.get(strategy);
        ThinkScriptBase script = (ThinkScriptBase) strategy;
        // Every call, including a repeat, invalidates, re-adds and reinitializes the whole
        // registry. Only the first call creates the status and a progress holder that starts at 0.
        strategyRegistry.fullyInvalidate();
        strategyRegistry.addStrategy(script);
        strategyRegistry.reinitData();
        if (status == null) {
            status = new CalculatorScriptStatus(script);
            strategies.put(script, status);
            final AtomicInteger scriptLastIndexHolder = new AtomicInteger(0);
            strategy.setRecalculationListener(new ScriptResetListener(scriptLastIndexHolder));
            lastCalculatedValue.put(strategy, scriptLastIndexHolder);
        }
        return status;
    }

    @Override
    public void removeScript(ScriptPublicApi study) {
        // A study is only closed. A strategy is also taken out of the registry, which is then
        // reinitialized, and its tracking entries are dropped. An unknown script is ignored.
        if (studies.containsKey(study)) {
            studies.remove(study);
            study.onClose();
        } else if (strategies.containsKey(study)) {
            strategies.remove(study);
            ThinkScriptBase script = (ThinkScriptBase) study;
            strategyRegistry.removeStrategy(script);
            strategyRegistry.reinitData();
            listeners.remove(study);
            lastCalculatedValue.remove(study);
            script.onClose();
        }
    }

    @Override
    public void removeAll() {
        // Keys are copied first because removeScript mutates both maps.
        List<ScriptPublicApi> allStudies = new ArrayList<>(studies.keySet());
        allStudies.addAll(strategies.keySet());
        for (ScriptPublicApi study : allStudies) {
            removeScript(study);
        }
    }

    @Override
    public ScriptCoreApi coreApi() {
        return coreApi;
    }

    @Override
    public boolean hasScript(ScriptPublicApi script) {
        return studies.containsKey(script) || strategies.containsKey(script);
    }

    private static class ScriptResetListener extends TSRecalculationListenerPlaceHolder {
        private final AtomicInteger scriptLastIndex;

        private ScriptResetListener(AtomicInteger scriptLastIndex) {
            this.scriptLastIndex = scriptLastIndex;
        }

        @Override
        public void onReset(int from) {
            // A reset can only lower progress. A holder at 100 reset from 80 becomes 80, but a
            // reset from 120 leaves it at 100.
            scriptLastIndex.set(Math.min(scriptLastIndex.get(), from));
        }

        @Override
        public void onCalculateBar(int curBar) {
            // A calculated bar overwrites the value even when it is lower than before.
            scriptLastIndex.set(curBar);
        }
    }
}
