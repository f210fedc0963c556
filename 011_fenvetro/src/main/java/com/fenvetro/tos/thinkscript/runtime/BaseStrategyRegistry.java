/*
 * Keeps a list of strategy scripts that share the same bars and recalculates them together. As
 * each real bar is calculated, it gathers the entry and exit orders placed for the next bar into
 * bar-keyed maps. StrategiesLogic then works on those maps through this registry's StrategyCore
 * side. A recalculation first finds the lowest invalid bar, then rolls back orders, closed entries
 * and the trade-size holder from there. Next it steps every script through the real bars, then the
 * bars past the last real one, and computes FPL if any order exists. A second profile pass
 * follows, and only after every strategy has finished.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.FastValueHolder;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ScriptStrategyApi;
import com.fenvetro.tos.thinkscript.data.IProfilesState;
import com.fenvetro.tos.thinkscript.data.ISimpleHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.data.recalculation.RecalculationLogic;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrder;
import com.fenvetro.tos.thinkscript.strategies.StateRecord;
import com.fenvetro.tos.thinkscript.strategies.StrategiesLogic;
import com.fenvetro.tos.thinkscript.strategies.StrategyCalculationState;
import com.fenvetro.tos.thinkscript.strategies.StrategyCore;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BaseStrategyRegistry implements StrategyCore, StrategyCalculator {

    /**
     * Trade size, position and FPL holders are shared by all strategies here. The single-script
     * constructor makes them zero-only holders, and the other constructors make real value
     * holders.
     */
    private final ISimpleHolder tradeSize;
    private final ISimpleHolder position;
    private final ISimpleHolder fpl;

    private final List<ThinkScriptBase> strategies = new ArrayList<>();
    /**
     * Unmodifiable view over strategies, handed out by both getters. It follows later changes to
     * the list, but callers cannot change the list through it.
     */
    private final List<ThinkScriptBase> strategiesRO = Collections.unmodifiableList(strategies);
    /**
     * Orders are keyed by their own bar number, and each bar keeps a list in insertion order.
     * Lists are created on demand by addOrder and can stay behind empty after
     * eliminateCorrespondingEntryOrders removes entries.
     */
    private final IntTreeMap<List<IEntryOrder>> entryOrders = new IntTreeMap<>();
    private final IntTreeMap<List<IExitOrder>> exitOrders = new IntTreeMap<>();
    /**
     * Stays null until setTradeHistory or fullyInvalidate assigns it, so getTradeHistory can
     * return null on a fresh registry.
     */
    private List<StateRecord> history;

    /**
     * Filled through addLastClosedEntries. resetOrders drains it at the start of every
     * recalculation, so it only holds closes from the latest pass.
     */
    private final List<IEntryOrder> lastClosedEntries = new ArrayList<>();
    private final StrategyCalculationState calculationState = new StrategyCalculationState();

    public BaseStrategyRegistry() {
        this(new FastValueHolder(), new FastValueHolder(), new FastValueHolder());
    }

    public BaseStrategyRegistry(ThinkScriptBase script) {
        // With zero-only holders, any write of a nonzero trade size, position or FPL made through
        // this registry throws UnsupportedOperationException.
        this(new OnlyZeroIData(), new OnlyZeroIData(), new OnlyZeroIData());
        addStrategy(script);
    }

    private BaseStrategyRegistry(ISimpleHolder tradeSize, ISimpleHolder position,
        ISimpleHolder fpl) {
        this.tradeSize = tradeSize;
        this.position = position;
        this.fpl = fpl;
    }

    /**
     * @param strategy unique ThinkScript
     * @return strategy scripts registry
     */
    public static BaseStrategyRegistry createStrategyRegistry(ThinkScriptBase strategy) {
        // Unlike the single-script constructor, this factory uses the no-arg constructor, so its
        // holders accept any value.
        BaseStrategyRegistry registry = new BaseStrategyRegistry();
        registry.setStrategies(Collections.singletonList(strategy));
        return registry;
    }

    @Override
    public void recalculate(ScriptCoreApi core, int externalInvalidIndex) throws ThinkScriptInterruptionException {
        if (strategies.isEmpty())
            // short-circuit
            return;
        // The start bar merges the caller's invalid index with the strategies' own invalid state.
        // Everything from this bar on is rebuilt.
        int from = RecalculationLogic.getMinRecalculationIndex(externalInvalidIndex, this.strategies);
        recalculate2(core, from);
        boolean hasProfiles = false;
        for (ThinkScriptBase strategy : strategies) {
            IProfilesState profilesState = strategy.getProfilesState();
            // Becomes true if any one strategy has profiles and no profile error for itself.
            hasProfiles |= profilesState.hasProfiles() && !profilesState.hasProfileError(strategy);
        }
        if (hasProfiles) {
            // second pass over profiles once all strategies are recalculated
            for (ThinkScriptBase strategy : strategies) {
                // Once any strategy qualifies, the second pass runs for every strategy. Each one
                // uses its own index from takeInvalidIndex, and this can only happen after
                // recalculate2 has covered all bars.
                strategy.getProfilesState().secondCalculateProfiles(strategy.takeInvalidIndex(), strategy);
            }
        }
    }

    private void recalculate2(ScriptCoreApi core, int from) throws ThinkScriptInterruptionException {
        if (strategies.isEmpty())
            return;

        // Orders placed on bar N are keyed N + 1, so the rebuild of trade size starts one bar
        // after from. For example, with from = 10, the reset is called with 11.
        tradeSize.reset(from + 1);
        // Must run before any script is calculated, because it rebuilds calculationState and the
        // order maps that the bar loop then refills.
        resetOrders(from);

        // Bar counts and the close plot are read from the first strategy only. The assert helpers
        // check, when assertions are on, that every strategy reports the same values.
        int lastRealIndex = fetchLastRealIndex();
        int dataAmount = fetchDataAmount();
        IFundamentalDataHolder closeData = fetchClosePlot();

        for (int i = 0, size = strategies.size(); i < size; i++) {
            ThinkScriptBase script = strategies.get(i);
            script.resetByPrimarySignal(from);
            script.getRecalculateCommonTestCounter().increment(); // hold recalculate run count
            if (script.asAbstractThinkScriptForTest().scriptLog.isEnabled(from)) {
                script.asAbstractThinkScriptForTest().scriptLog.debug("recalculate from " + from);
            }
        }

        // Inside each bar, every script finishes calculating before any orders are collected. This
        // way, orders for curBar + 1 from all strategies sit in the maps together when
        // StrategiesLogic processes that bar.
        for (int curBar = from; curBar <= lastRealIndex; curBar++) {
            // calculate data without orders
            for (int i = 0, size = strategies.size(); i < size; i++) {
                ThinkScriptBase script = strategies.get(i);
                // Scripts with runtime errors stay registered but are skipped both for calculation
                // and for order collection.
                if (!script.hasRuntimeErrors()) {
                    script.calculateBarsUntil(curBar);
                }
            }

            // collect orders placed for the next bar
            for (int i = 0, size = strategies.size(); i < size; i++) {
                ThinkScriptBase script = strategies.get(i);
                if (!script.hasRuntimeErrors()) {
                    fillOrders(script.getStrategyApi(), curBar + 1);
                }
            }

            // For example, at curBar = 5, orders keyed 6 have just been added and are now handled
            // for bar 6. The assert expects each such step to leave the calculation state
            // finished.
            StrategiesLogic.removeAllNotActiveOrders(curBar + 1, tradeSize, core, this, lastRealIndex);
            assert calculationState.isLastCalculationStepWasFinished();
        }

        // Called once more with lastRealIndex + 1. This also covers the case where from is beyond
        // lastRealIndex and the loop body never ran, after which the calculation state is asserted
        // clear.
        StrategiesLogic.removeAllNotActiveOrders(lastRealIndex + 1, tradeSize, core, this, lastRealIndex);
        assert calculationState.isStateClear();

        // Bars past the last real one only get their values calculated, and no orders are
        // collected for them. The whole block is skipped when lastRealIndex is zero or below.
        if (lastRealIndex > 0) {
            // calculate the bars beyond the last real one
            for (int curBar = lastRealIndex + 1; curBar < dataAmount; curBar++) {
                for (int i = 0, size = strategies.size(); i < size; i++) {
                    ThinkScriptBase script = strategies.get(i);
                    if (!script.hasRuntimeErrors()) {
                        script.calculateBarsUntil(curBar);
                    }
                }
            }
            for (int i = 0, size = strategies.size(); i < size; i++) {
                ThinkScriptBase script = strategies.get(i);
                if (script.asAbstractThinkScriptForTest().scriptLog.isEnabled(dataAmount)) {
                    script.asAbstractThinkScriptForTest().scriptLog.debug("recalculated expand to " + dataAmount);
                }
            }
        }

        // FPL is computed only when some bar still holds entry or exit orders, using the close
        // plot of the first strategy.
        if (!entryOrders.isEmpty() || !exitOrders.isEmpty()) {
            StrategiesLogic.calcFPL(core, this, this, lastRealIndex, closeData);
        }
    }

    private IFundamentalDataHolder fetchClosePlot() {
        assert !strategies.isEmpty();
        ThinkScriptBase firstStrategy = strategies.get(0);
        return firstStrategy.getScriptDataAccessApi().getSymbolPlot(FundamentalType.CLOSE);
    }

    private int fetchLastRealIndex() {
        assert !strategies.isEmpty();
        ThinkScriptBase firstStrategy = strategies.get(0);
        int lastRealIndex = firstStrategy.getScriptDataAccessApi().getLastRealIndex();
        assert assertLastRealIndex(lastRealIndex);
        return lastRealIndex;
    }

    private int fetchDataAmount() {
        // Unlike the other fetch helpers, which only assert, this one throws IllegalStateException
        // even when assertions are disabled.
        if (strategies.isEmpty())
            throw new IllegalStateException("non-empty strategies expected");

        ThinkScriptBase firstStrategy = strategies.get(0);
        int dataAmount = firstStrategy.getScriptDataAccessApi().getDataAmount();
        assert assertDataAmount(dataAmount);
        return dataAmount;
    }

    private int fetchHistoricalBarsCount() {
        assert !strategies.isEmpty();
        ThinkScriptBase firstStrategy = strategies.get(0);
        int historicalBarsCount = firstStrategy.getScriptDataAccessApi().getHistoricalBarsCount();
        assert assertHistoricalBarsCount(historicalBarsCount);
        return historicalBarsCount;
    }

    /**
     * Returns a boolean so it can sit inside an assert statement and cost nothing when assertions
     * are off. It checks every strategy, the first one included.
     */
    private boolean assertLastRealIndex(int lastRealIndex) {
        boolean theSame = true;
        for (ThinkScriptBase strategy : strategies) {
            theSame &= strategy.getScriptDataAccessApi().getLastRealIndex() == lastRealIndex;
        }
        return theSame;
    }

    private boolean assertDataAmount(int dataAmount) {
        boolean theSame = true;
        for (ThinkScriptBase strategy : strategies) {
            theSame &= strategy.getScriptDataAccessApi().getDataAmount() == dataAmount;
        }
        return theSame;
    }

    private boolean assertHistoricalBarsCount(int historicalBarsCount) {
        boolean theSame = true;
        for (ThinkScriptBase strategy : strategies) {
            theSame &= strategy.getScriptDataAccessApi().getHistoricalBarsCount() == historicalBarsCount;
        }
        return theSame;
    }

    @Override
    public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
        return entryOrders;
    }

    @Override
    public IntTreeMap<List<IExitOrder>> getExitOrders() {
        return exitOrders;
    }

    /**
     * Only the script list is cleared. Orders, holders, history and the closed-entry list are left
     * as they are.
     */
    public void removeAllStrategies() {
        strategies.clear();
    }

    public List<ThinkScriptBase> getStrategiesInternal() {
        return strategiesRO;
    }

    @Override
    public List<? extends ScriptPublicApi> getStrategies() {
        return strategiesRO;
    }

    @Override
    public List<IEntryOrder> getAllNotMatchedEntryOrders() {
        return getCalculationState().getAllNotMatchedEntryOrders();
    }

    /**
     * Replaces the whole list with the given entries, in order, without the duplicate check that
     * addStrategy applies.
     */
    public void setStrategies(List<? extends ThinkScriptBase> entries) {
        strategies.clear();
        strategies.addAll(entries);
    }

    public void addStrategy(ThinkScriptBase strategy) {
        if (strategy == null)
            throw new NullPointerException("strategy");
        // Duplicates are judged by equals, so adding the same script twice has no effect.
        if (!strategies.contains(strategy)) {
            strategies.add(strategy);
        }
    }

    public void removeStrategy(ThinkScriptBase strategy) {
        strategies.remove(strategy);
    }

    @Override
    public void addEntryOrder(IEntryOrder eo) {
        addOrder(eo, entryOrders);
    }

    @Override
    public void addExitOrder(IExitOrder eo) {
        addOrder(eo, exitOrders);
    }

    public void addEntryOrder(List<IEntryOrder> eoList) {
        for (IEntryOrder eo : eoList) {
            addOrder(eo, entryOrders);
        }
    }

    public void addExitOrder(List<IExitOrder> eoList) {
        for (IExitOrder eo : eoList) {
            addOrder(eo, exitOrders);
        }
    }

    /**
     * Copies every order from each script's API, whatever its bar, into the registry's maps. This
     * imitates what fillOrders does bar by bar during recalculate2.
     */
    public void fillAllOrderListsForUnitTest() {
        for (ThinkScriptBase script : strategies) {
            ScriptStrategyApi strategyApi = script.getStrategyApi();
            for (List<IEntryOrder> order : strategyApi.getEntryOrders().values()) {
                // simulate runtime generation
                addEntryOrder(order);
            }
            for (List<IExitOrder> order : strategyApi.getExitOrders().values()) {
                // simulate runtime generation
                addExitOrder(order);
            }
        }
    }

    /**
     * Takes only the orders a script placed for the given bar. recalculate2 passes curBar + 1 as
     * that bar.
     */
    private void fillOrders(ScriptStrategyApi strategyApi, int index) {
        List<IEntryOrder> order = strategyApi.getEntryOrders().getByInt(index);
        if (order != null) {
            addEntryOrder(order);
        }
        List<IExitOrder> exitOrder = strategyApi.getExitOrders().getByInt(index);
        if (exitOrder != null) {
            addExitOrder(exitOrder);
        }
    }

    @Override
    public List<StateRecord> getTradeHistory() {
        return history;
    }

    @Override
    public void setTradeHistory(List<StateRecord> tradeHistory) {
        // Stores a read-only copy, so later changes to the caller's list are not seen here.
        this.history = Collections.unmodifiableList(new ArrayList<>(tradeHistory));
    }

    @Override
    public List<IEntryOrder> getLastClosedEntries() {
        // Returns the live internal list, not a copy.
        return lastClosedEntries;
    }

    @Override
    public void addLastClosedEntries(List<IEntryOrder> orders) {
        lastClosedEntries.addAll(orders);
    }

    @Override
    public void deactivateAndRemoveAllExitOrdersOnBar(int bar) {
        // removeByInt returns null when the bar has no exit list. The removed orders are marked
        // inactive as well as dropped from the map.
        List<? extends IOrder> removed = exitOrders.removeByInt(bar);
        if (removed != null) {
            for (IOrder o : removed) {
                o.setActive(false);
            }
        }
    }

    @Override
    public void deactivateAndRemoveAllEntryOrdersOnBar(int bar) {
        List<? extends IOrder> removed = entryOrders.removeByInt(bar);
        if (removed != null) {
            for (IOrder o : removed) {
                o.setActive(false);
            }
        }
    }

    /**
     * The isEmpty check skips building a tail view when there is nothing to clear.
     */
    public void clearExitTail(int fromKey) {
        if (!exitOrders.isEmpty())
            exitOrders.tailMapByInt(fromKey).clear();
    }

    private void clearEntryTail(int fromKey) {
        if (!entryOrders.isEmpty())
            entryOrders.tailMapByInt(fromKey).clear();
    }

    /**
     * Resets all three holders, both order maps and the closed entries, and leaves an empty
     * history instead of null. Every strategy is then reset completely.
     */
    public void fullyInvalidate() {
        fpl.reset();
        position.reset();
        tradeSize.reset();
        entryOrders.clear();
        exitOrders.clear();
        lastClosedEntries.clear();
        history = Collections.emptyList();

        for (ThinkScriptBase strategy : strategies) {
            strategy.resetCompletely();
        }
    }

    /**
     * Order matters here: registry state is wiped before each strategy reinitialises its data.
     */
    public void reinitData() {
        fullyInvalidate();
        for (ThinkScriptBase strategy : strategies) {
            strategy.reinitData();
        }
    }

    /**
     * Requires a clear calculation state and rebuilds it with entries that stay open across the
     * rebuilt range. It relies on each closed entry still being in its bar's list, because
     * getByInt(bar) is dereferenced without a null check.
     */
    private void resetOrders(int from) {
        assert calculationState.isStateClear();

        // fill state with closed entries that won't be recalculated
        for (int i = 0, size = lastClosedEntries.size(); i < size; i++) {
            IEntryOrder entryOrder = lastClosedEntries.get(i);
            int bar = entryOrder.getBarNumber();
            entryOrders.getByInt(bar).remove(entryOrder);
            // With from = 10, a closed entry on bar 8 is reopened and marked unmatched, since its
            // bar keeps its result while its close gets rebuilt. A closed entry on bar 12 is only
            // dropped, and it will be collected again.
            if (bar < from + 1) {
                // update state with entry corresponding to the close but not to be recalculated
                entryOrder.reOpen();
                calculationState.addNotMatchedEntryOrder(entryOrder);
            }
        }

        lastClosedEntries.clear();
        // Entries on bars from + 1 onward are discarded, and the bar loop re-adds them through
        // fillOrders.
        clearEntryTail(from + 1);

        if (!exitOrders.isEmpty()) {
            // eliminate those entry orders, that won't be calculated, or will, but close won't

            eliminateCorrespondingEntryOrders(from);
        }

        clearExitTail(from + 1);
    }

    /**
     * Looks at exits on bar from + 1 or later whose entry bar is from or earlier. Entries on that
     * bar whose exit bar equals the exit's bar are reopened, marked unmatched and removed. For
     * example, with from = 10, an entry on bar 7 closed by an exit on bar 12 is reopened, and the
     * exit itself is dropped by clearExitTail(11).
     */
    private void eliminateCorrespondingEntryOrders(int from) {
        for (List<IExitOrder> exits : exitOrders.tailMapByInt(from + 1).values()) {
            for (IExitOrder exit : exits) {
                int entryBar = exit.getEntryBar();
                if (entryBar < from + 1) {
                    List<IEntryOrder> entries = getEntryOrders().getByInt(entryBar);
                    // Iterator.remove lets matched entries be dropped while the list is being
                    // walked without a ConcurrentModificationException. It assumes a list exists
                    // for entryBar.
                    Iterator<IEntryOrder> it = entries.iterator();
                    while (it.hasNext()) {
                        IEntryOrder entry = it.next();
                        if (entry.getExitBar() == exit.getBarNumber()) {
                            entry.reOpen();
                            calculationState.addNotMatchedEntryOrder(entry);
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the order active and appends it to its bar's list, creating the list on first use. The
     * same order added twice appears twice.
     */
    private static <T extends IOrder> void addOrder(T order, IntTreeMap<List<T>> map) {
        order.setActive(true);
        int barNumber = order.getBarNumber();
        List<T> orders = map.getByInt(barNumber);
        if (orders == null) {
            orders = new ArrayList<>();
            map.putInt(barNumber, orders);
        }
        orders.add(order);
    }

    @Override
    public ISimpleHolder getTradeSize() {
        return tradeSize;
    }

    @Override
    public ISimpleHolder getPosition() {
        return position;
    }

    @Override
    public ISimpleHolder getFpl() {
        return fpl;
    }

    @Override
    public StrategyCalculationState getCalculationState() {
        return calculationState;
    }

    @Override
    public String toString() {
        return "BaseStrategyRegistry{" +
            "strategies=" + strategies +
            '}';
    }

    /**
     * Accepts writes only of zero, reads always return 0, and resets do nothing. Since NaN != 0 is
     * true, NaN throws, while -0.0 compares equal to 0 and is accepted.
     */
    private static class OnlyZeroIData implements ISimpleHolder {

        @Override
        public void assignValue(int curBar, double value) {
            if (value != 0)
                throw new UnsupportedOperationException("only zero expected: " + value);
        }

        @Override
        public void assignValue2(int curBar, int offset, double value) {
            if (value != 0)
                throw new UnsupportedOperationException("only zero expected: " + value);
        }

        @Override
        public void reset() {
            // no-op
        }

        @Override
        public void reset(int from) {
            // no-op
        }

        @Override
        public double takeValue(int index) {
            return 0;
        }
    }
}
