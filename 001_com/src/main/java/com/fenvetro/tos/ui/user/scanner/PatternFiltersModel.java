/*
 * Keeps the PatternFilterPanelModel list for one logic group of a scanner and syncs it with a
 * WatchListModel in both directions. New filters and filters loaded from the watch list are both
 * created by restoreFilterFromState. Each gets this model's onRemove as its removal callback and
 * the shared external listener for changes. The fire hook overrides forward base-class events to
 * at most one FilterListener, such as PatternFiltersView. The PATTERN_SCAN permission is checked
 * both when a filter is added and when filters are loaded.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.scanner.formula.PatternFilterProcessorStorable;
import com.fenvetro.tos.scanner.ScannerConditionGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.scanner.listeners.PatternFilterListener;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.PatternParametersBuilder;
import com.fenvetro.toschart.patterns.model.PatternScanModel;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PatternFiltersModel extends AbstractFiltersModel<PatternFilterPanelModel> {

    /**
     * The starting state for a filter added by the user: default builder parameters, a DAY1 range
     * and 15-minute candles.
     */
    private static final PatternScanModel DEFAULT_FILTER_STATE;
    static {
        ClassicPatternParameters parameters = new PatternParametersBuilder().build();
        TimeFrame timeFrame = TimeFrame.valueOf(ChartRange.DAY1, CandlePeriod.valueOf(15, CandleType.MINUTE));
        DEFAULT_FILTER_STATE = new PatternScanModel(parameters, timeFrame);
    }

    private final PatternFilterListener externalListener;
    private final ContextDescriptor cd;
    private FilterListener modelListener;

    PatternFiltersModel(@NotNull ContextDescriptor cd,
                        @NotNull PatternFilterListener externalListener,
                        ScannerConditionGroup.LogicType logicType) {
        // The base class gets the external listener's onRemove as its removal callback.
        super(externalListener::onRemove, logicType);
        this.cd = cd;
        this.externalListener = externalListener;
    }

    public void addNewFilter() {
        // The index is captured before adding, so it equals the new filter's position at the end.
        // With two filters, for example, onAdd receives 2.
        int insertIndex = filtersNum();
        if (PatternFilterPermissionChecker.isPatternFilterDenied(cd)) {
            // When permission is missing, only the denial message is shown; nothing is added and
            // onAdd is not called.
            fireShowFilterDenied();
            return;
        }
        restoreFilterFromState(DEFAULT_FILTER_STATE);
        externalListener.onAdd(insertIndex);
    }

    @Override
    public void updateWatchListModel(WatchListModel watchListModel) {
        // Each filter's state becomes one storable processor, in list order, and is saved under
        // this model's logic type.
        List<PatternFilterProcessorStorable> processors = filters()
            .map(PatternFilterPanelModel::getState)
            .map(PatternFilterProcessorStorable::new)
            .collect(Collectors.toList());
        watchListModel.setPatternFilters(processors, getLogicType());
    }

    @Override
    public void updateFilters(WatchListModel watchListModel) {
        // Clearing first means a user without permission ends with no pattern filters, even if the
        // watch list stores some; fireFiltersUpdated runs in both cases.
        removeAllFilters();
        if (!PatternFilterPermissionChecker.isPatternFilterDenied(cd)) {
            for (PatternFilterProcessorStorable filter : watchListModel.getPatternFilters(getLogicType())) {
                restoreFilterFromState(filter.getScan());
            }
        }
        fireFiltersUpdated();
    }

    private void restoreFilterFromState(PatternScanModel modelState) {
        // this::onRemove routes the filter's onRemoval back into this model, so removal goes
        // through the base class.
        PatternFilterPanelModel filter = new PatternFilterPanelModel(cd, modelState, this::onRemove, externalListener);
        addFilter(filter);
    }

    public void addListener(FilterListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.modelListener = listener;
    }

    @Override
    protected void fireFilterAdded(PatternFilterPanelModel filter, int index) {
        // Events fired before a listener is set are dropped rather than queued.
        if (modelListener == null) return;
        modelListener.filterAdded(filter, index);
    }

    @Override
    protected void fireFilterRemoved(int index) {
        if (modelListener == null) return;
        modelListener.filterRemoved(index);
    }

    @Override
    protected void fireAllFiltersRemoved() {
        if (modelListener == null) return;
        modelListener.allFiltersRemoved();
    }

    @Override
    protected void fireFiltersUpdated() {
        if (modelListener == null) return;
        modelListener.filtersUpdated();
    }

    private void fireShowFilterDenied() {
        if (modelListener == null) return;
        modelListener.showFilterDenied();
    }

    interface FilterListener extends Listener {
        void showFilterDenied();
    }
}
