/*
 * Holds the three filter models of one condition group (classic scan, pattern and thinkScript) and
 * turns their add and remove events into one shared refresh plus events for the group's own
 * listeners. The constructor wraps the caller's shared filter listeners in group-level listeners,
 * binds their add and remove callbacks to this model, and only then builds the filter models
 * around those wrappers. Each bound add or remove callback runs updateAllFilters, which refreshes
 * all three models from the shared WatchListModel before firing allFiltersUpdated. Add callbacks
 * then also fire a type-specific event. Model listeners are kept in a plain list and called in
 * registration order.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.scanner.ScannerConditionGroup.LogicType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.scanner.listeners.ClassicFilterListener;
import com.fenvetro.tos.ui.user.scanner.listeners.ClassicFilterListenerImpl;
import com.fenvetro.tos.ui.user.scanner.listeners.PatternFilterListener;
import com.fenvetro.tos.ui.user.scanner.listeners.PatternFilterListenerImpl;
import com.fenvetro.tos.ui.user.scanner.listeners.ThinkScriptFilterListener;
import com.fenvetro.tos.ui.user.scanner.listeners.ThinkScriptFilterListenerImpl;
import com.fenvetro.tos.util.WatchListModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConditionGroupPanelModel {

    private final WatchListModel watchListModel;

    /**
     * Read once in the constructor from the watch list model, so a later change there does not
     * reach this flag; hasFilters uses it to decide whether pattern and thinkScript filters count.
     */
    private final boolean isStockHacker;

    private final ContextDescriptor cd;
    /**
     * Passed to all three filter models, and used by hasPatternFilters to pick which pattern
     * filters of the watch list to check.
     */
    private final LogicType logicType;

    private final ScanFiltersModel scanFilters;

    private final PatternFiltersModel patternFilters;

    private final ThinkScriptFiltersModel tsFilters;

    private final ClassicFilterListener groupScanListeners;

    private final PatternFilterListener groupPatternListeners;

    private final ThinkScriptFilterListener groupTsListeners;

    /**
     * A plain ArrayList iterated with forEach, so a listener must not add or remove listeners
     * while an event is being fired, or the iteration throws ConcurrentModificationException.
     */
    private final List<Listener> modelListeners = new ArrayList<>();

    /**
     * Constructs new model
     *
     * @param cd                - the context descriptor
     * @param watchListModel    - the backend model
     * @param scanListeners     - the scan filter listener
     * @param patternListeners  - the pattern filter listener
     * @param tsListeners       - the ThinkScript filter listener
     * @param groupLogic        - the group logic
     */
    ConditionGroupPanelModel(@NotNull ContextDescriptor cd,
        @NotNull WatchListModel watchListModel,
        @NotNull ClassicFilterListener scanListeners,
        @NotNull PatternFilterListener patternListeners,
        @NotNull ThinkScriptFilterListener tsListeners,
        LogicType groupLogic)
    {
        this.cd = cd;
        this.watchListModel = watchListModel;
        logicType = groupLogic;
        isStockHacker = watchListModel.isStockOrOptionHacker();

        // wrap the shared filter listeners into group-level listeners
        groupScanListeners = new ClassicFilterListenerImpl(scanListeners);
        groupPatternListeners = new PatternFilterListenerImpl(patternListeners);
        groupTsListeners = new ThinkScriptFilterListenerImpl(tsListeners);

        // Runs before the filter models are built, so the callbacks are already in place when a
        // child model first uses the wrappers.
        setFilterListeners();

        // construct separate filter models for each filter
        scanFilters = new ScanFiltersModel(watchListModel, groupScanListeners, groupLogic);

        patternFilters = new PatternFiltersModel(cd, groupPatternListeners, groupLogic);

        tsFilters = new ThinkScriptFiltersModel(cd, groupTsListeners, groupLogic);
    }

    public ScanFiltersModel getScanFilters() {
        return scanFilters;
    }

    public ThinkScriptFiltersModel getTsFilters() {
        return tsFilters;
    }

    public PatternFiltersModel getPatternFilters() {
        return patternFilters;
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public boolean isStockHacker() {
        return isStockHacker;
    }

    public LogicType getLogicType() {
        return logicType;
    }

    private void setFilterListeners() {
        groupScanListeners.setOnAdd(this::onClassicFilterAdd);
        // There is no per-type removal event: removing any kind of filter only refreshes all
        // models and fires allFiltersUpdated.
        groupScanListeners.setOnRemove(this::updateAllFilters);
        groupPatternListeners.setOnAdd(this::onPatternFilterAdd);
        groupPatternListeners.setOnRemove(this::updateAllFilters);
        groupTsListeners.setOnAdd(this::onThinkScriptFilterAdd);
        groupTsListeners.setOnRemove(this::updateAllFilters);
    }

    void onClassicFilterAdd(int index) {
        // Refreshing first means listeners reacting to the add event already see the updated
        // filter models; only the classic add passes its index on, while the pattern and
        // thinkScript adds drop it.
        updateAllFilters();
        fireClassicFilterAdded(index);
    }

    void onPatternFilterAdd(int index) {
        updateAllFilters();
        firePatternFilterAdded();
    }

    void onThinkScriptFilterAdd(int index) {
        updateAllFilters();
        fireTsFilterAdded();
    }

    /**
     * Refreshes in a fixed order (scan, pattern, thinkScript) and notifies listeners once, after
     * all three are done.
     */
    public void updateAllFilters() {
        scanFilters.updateFilters(watchListModel);
        patternFilters.updateFilters(watchListModel);
        tsFilters.updateFilters(watchListModel);
        fireAllFiltersUpdated();
    }

    /**
     * Unlike updateAllFilters, this fires no listener event.
     */
    public void updateWatchlistModel() {
        scanFilters.updateWatchListModel(watchListModel);
        tsFilters.updateWatchListModel(watchListModel);
        patternFilters.updateWatchListModel(watchListModel);
    }

    /**
     * Histograms are updated before matches, so the match update runs after the new histograms are
     * in place.
     */
    public void updateScanFilterHistograms() {
        scanFilters.updateHistograms();
        scanFilters.updateMatches();
    }

    /**
     * For a stock or option hacker all three kinds count; otherwise only classic filters do. For
     * example, 0 scan filters and 2 pattern filters gives true in the first case and false in the
     * second.
     */
    public boolean hasFilters() {
        if (isStockHacker) {
            return scanFilters.filtersNum() + patternFilters.filtersNum() + tsFilters.filtersNum() > 0;
        }
        return scanFilters.filtersNum() > 0;
    }

    public boolean hasPatternFilters() {
        // Asks the watch list model directly for this group's logic type, not the local
        // patternFilters model.
        return !watchListModel.getPatternFilters(logicType).isEmpty();
    }

    public WatchListModel getWatchListModel() {
        return watchListModel;
    }

    /**
     * Clears all three models first, then signals a removal on each group listener, and finally
     * pushes the result through updateWatchlistModel.
     */
    public void onRemoveAllFilters() {
        scanFilters.removeAllFilters();
        patternFilters.removeAllFilters();
        tsFilters.removeAllFilters();
        groupScanListeners.onRemove();
        groupPatternListeners.onRemove();
        groupTsListeners.onRemove();
        updateWatchlistModel();
    }

    /**
     * Listeners get allFiltersUpdated first and reset second.
     */
    public void reset() {
        updateAllFilters();
        fireResetEvent();
    }

    public boolean isSingleOptionAllowed() {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.SINGLE_OPTION_HACKER);
    }

    public void addModelListener(Listener modelListener) {
        modelListeners.add(modelListener);
    }

    public void removeModelListener(Listener modelListener) {
        modelListeners.remove(modelListener);
    }

    private void fireAllFiltersUpdated() {
        modelListeners.forEach(Listener::allFiltersUpdated);
    }

    private void fireClassicFilterAdded(int index) {
        modelListeners.forEach(l -> l.classicFilterAdded(index));
    }

    private void firePatternFilterAdded() {
        modelListeners.forEach(Listener::patternFilterAdded);
    }

    private void fireTsFilterAdded() {
        modelListeners.forEach(Listener::thinkScriptFilterAdded);
    }

    private void fireResetEvent() {
        modelListeners.forEach(Listener::reset);
    }

    /**
     * Events fired by this model; classicFilterAdded is the only one that carries the index of the
     * new filter.
     */
    public interface Listener {
        void allFiltersUpdated();
        void classicFilterAdded(int index);
        void patternFilterAdded();
        void thinkScriptFilterAdded();
        void reset();
    }
}
