/*
 * Keeps the scan's filter panel models in label order and in step with the watch list model's
 * filter processors and histograms. A new filter is inserted after every filter whose label order
 * index is not greater than its own. It gets a default field picked from how many filters of that
 * label already exist. The watch list model is updated before the external add callback runs.
 * updateFilters rebuilds the whole list from the watch list model's processors for this logic
 * type. Add, remove, clear and update events go to one optional listener.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.Expression;
import com.fenvetro.tos.qdext.scanner.formula.FilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.scanner.ScannerConditionGroup;
import com.fenvetro.tos.ui.user.scanner.listeners.ClassicFilterListener;
import com.fenvetro.tos.ui.user.scanner.listeners.ClassicFilterListenerImpl;
import com.fenvetro.tos.util.WatchListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * {@link AbstractFiltersModel} implementation for the scan filter panels which keeps them ordered by label
 * and in sync with the watch list model and its histograms.
 */
public class ScanFiltersModel extends AbstractFiltersModel<FilterProcessorPanelModel> {
    private final WatchListModel watchListModel;
    private final boolean isStockHacker;
    /**
     * Receives the list position of a new filter. It is called last in addNewFilter, after the
     * watch list model is updated.
     */
    private final Consumer<Integer> addListener;
    /**
     * Wrapped in ClassicFilterListenerImpl so that a field change from any filter comes back to
     * onScanFieldChange. Every filter model created here is given this wrapper.
     */
    private final ClassicFilterListener externalListener;
    /**
     * Holds only one listener: addListener replaces any earlier one, and the fire methods do
     * nothing while this is null.
     */
    private AbstractFiltersModel.Listener modelListener;

    ScanFiltersModel(@NotNull WatchListModel watchListModel, @NotNull ClassicFilterListener externalListener,
                     ScannerConditionGroup.LogicType logicType)
    {
        // Removals go straight to the external listener's onRemove through the superclass.
        // Additions are sent on through addListener.
        super(externalListener::onRemove, logicType);
        addListener = externalListener::onAdd;
        this.watchListModel = watchListModel;
        this.isStockHacker = watchListModel.isStockOrOptionHacker();
        this.externalListener = new ClassicFilterListenerImpl(externalListener);
        this.externalListener.setOnScanFieldChange(this::onScanFieldChange);
    }

    public int getIndexOfNewFilter(FilterProcessorPanelModel.FilterLabel filterLabel) {
        // the new filter goes after all filters whose label order index is not greater than its own
        int filterOrderIndex = filterLabel.getOrderIndex();
        // For example, with order indexes 0, 0, 1, 2 and a new label of index 1, three filters
        // qualify, so the new filter goes at position 3, the end of its label group.
        return (int) filters()
            .map(FilterProcessorPanelModel::getFilterLabel)
            .mapToInt(FilterProcessorPanelModel.FilterLabel::getOrderIndex)
            .filter(currentOrderIndex -> currentOrderIndex <= filterOrderIndex)
            .count();
    }

    void addStockFilter() {
        addNewFilter(watchListModel.getSupportedFilterFields(), FilterProcessorPanelModel.FilterLabel.STOCK);
    }

    void addOptionFilter() {
        addNewFilter(WatchListModel.OPTION_FIELDS, FilterProcessorPanelModel.FilterLabel.OPTION);
    }

    void addFundamentalFilter() {
        addNewFilter(WatchListModel.FUNDAMENTAL_FIELDS, FilterProcessorPanelModel.FilterLabel.FUNDAMENTAL);
    }

    void addNewFilter(List<ScannerField> supportedFilterFields, FilterProcessorPanelModel.FilterLabel filterLabel) {
        // Counted before the filter is added. This makes default fields rotate: with three sorted
        // fields and two existing filters of this label, the new one gets the third field, and a
        // fourth filter wraps back to the first. An empty field list makes the modulo throw
        // ArithmeticException.
        int index = getCountOfFilters(filterLabel);
        int insertIndex = getIndexOfNewFilter(filterLabel);
        List<ScannerField> orderedSupportedFilterFields = FilterProcessorPanelModel.getSortedFields(supportedFilterFields);

        FilterProcessorPanelModel filter = createFilterModel(filterLabel);
        addFilter(filter, insertIndex);
        filter.setScanField(orderedSupportedFilterFields.get(index % orderedSupportedFilterFields.size()));
        // Syncs processors and histograms before the external listener hears about the insert
        // position.
        updateWatchListModel(watchListModel);
        addListener.accept(insertIndex);
    }

    public int getCountOfFilters(FilterProcessorPanelModel.FilterLabel filterLabel) {
        // Compares order indexes rather than labels, so labels that share an index are counted
        // together.
        return (int) filters()
            .map(FilterProcessorPanelModel::getFilterLabel)
            .filter(label -> label.getOrderIndex() == filterLabel.getOrderIndex())
            .count();
    }

    // the kind of a field is determined by its belonging to the given supported fields
    private static boolean isFieldType(ScannerField field, WatchList.Type type, List<ScannerField> supportedFields) {
        // Only complex scans and single option hacker lists can mark a field as option or
        // fundamental; for any other type every field stays STOCK.
        return (type == WatchList.Type.COMPLEX_SCAN || type == WatchList.Type.SINGLE_OPTION_HACKER) &&
            supportedFields.contains(field);
    }

    private FilterProcessorPanelModel createFilterModel(FilterProcessorPanelModel.FilterLabel label) {
        // Each filter removes itself through this model's onRemove and reports field changes to
        // the wrapped external listener.
        return new FilterProcessorPanelModel(label, this::onRemove, isStockHacker, externalListener);
    }

    @Override
    public void updateFilters(WatchListModel watchListModel) {
        // Existing filters are cleared first. Then one filter is recreated per processor for this
        // logic type, and each is placed by label order, so the panel order can differ from the
        // processor order.
        removeAllFilters();
        for (int index = 0; index < watchListModel.getFilterProcessors(getLogicType()).size(); index++) {
            FilterProcessor processor = watchListModel.getFilterProcessors(getLogicType()).get(index);
            WatchList.Type type = watchListModel.getWatchListType();
            FilterProcessorPanelModel.FilterLabel label = FilterProcessorPanelModel.FilterLabel.STOCK;
            List<ScannerField> supportedFilterFields = watchListModel.getSupportedFilterFields();
            ScannerField scannerField = processor.getScannerField();

            // Option fields are checked before fundamental fields. A field in neither list stays
            // STOCK and uses the watch list's own supported fields.
            if (isFieldType(scannerField, type, WatchListModel.OPTION_FIELDS)) {
                label = FilterProcessorPanelModel.FilterLabel.OPTION;
                supportedFilterFields = WatchListModel.OPTION_FIELDS;
            } else if(isFieldType(scannerField, type, WatchListModel.FUNDAMENTAL_FIELDS)) {
                label = FilterProcessorPanelModel.FilterLabel.FUNDAMENTAL;
                supportedFilterFields = WatchListModel.FUNDAMENTAL_FIELDS;
            }
            FilterProcessorPanelModel filter = createFilterModel(label);
            int insertIndex = getIndexOfNewFilter(label);
            addFilter(filter, insertIndex);
            filter.setFilterProcessor(processor, supportedFilterFields);
        }
        // Rewrites the watch list model's processor list from the regrouped panels, so the
        // processor order now follows the panel order.
        updateWatchListModel(watchListModel);
        fireFiltersUpdated();
    }

    @Override
    public void updateWatchListModel(WatchListModel watchListModel) {
        List<FilterProcessor> filterProcessors = new ArrayList<>();
        // Collects processors in panel order. getExpression relies on this, because it looks up a
        // processor by panel index.
        forEachFilter(filter -> filterProcessors.add(filter.getFilterProcessor()));
        watchListModel.setFilterProcessors(filterProcessors, getLogicType());
        updateHistograms();
    }

    public void updateHistograms() {
        forEachFilterWithIndex((filter, index) -> {
            Expression expression = getExpression(watchListModel, index, getLogicType());
            Histogram histogram = watchListModel.getHistograms().get(expression);
            // A filter with no histogram for its expression keeps its previous one.
            if (histogram != null) {
                filter.updateHistogram(histogram);
            }
        });
    }

    public void updateMatches() {
        forEachFilterWithIndex((filter, index) -> {
            Expression expression = getExpression(watchListModel, index, getLogicType());
            Histogram histogram = watchListModel.getHistograms().get(expression);
            // Counts the histogram total between the bounds of the filter's low/high editor and
            // stores it as that filter's match count.
            int newMatchesCount = histogram.getTotal(
                    filter.getLowHighEditorModel().getHistogramLeftBound(),
                    filter.getLowHighEditorModel().getHistogramRightBound());
            filter.setMatchesCount(newMatchesCount);
        });
    }

    public void onScanFieldChange(FilterProcessorPanelModel filter) {   // on user filter field change
        // Runs first so that the expression read below comes from the newly chosen field rather
        // than the old one.
        updateWatchListModel(watchListModel);

        // Works on a copy of the map and hands the copy to addHistograms, so the model's own map
        // is not changed directly.
        Map<Expression, Histogram> histograms = new HashMap<>(watchListModel.getHistograms());
        int index = getFilterIndex(filter);
        Expression expression = getExpression(watchListModel, index, getLogicType());
        //the old histogram does not match the formula of a filter with selected field.
        histograms.put(expression, WatchListModel.EMPTY_HISTOGRAM);
        watchListModel.addHistograms(histograms);
    }

    private static Expression getExpression(WatchListModel watchListModel, int index, ScannerConditionGroup.LogicType logicType) {
        // index is a panel position. It points to the same filter's processor only because
        // updateWatchListModel writes processors in panel order.
        return watchListModel.getFilterProcessors(logicType).get(index).getValue();
    }

    public void addListener(Listener listener) {
        this.modelListener = listener;
    }

    @Override
    protected void fireFilterAdded(FilterProcessorPanelModel filter, int index) {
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
}
