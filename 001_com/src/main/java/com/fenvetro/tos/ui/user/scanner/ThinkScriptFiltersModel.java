/*
 * Keeps an ordered list of thinkScript filter panel models for one logic type and syncs it with a
 * WatchListModel. updateWatchListModel writes each filter's processor out in order, and
 * updateFilters rebuilds the panels from the stored processors. Structural changes go to at most
 * one FilterListener, while adds are also reported to the external ThinkScriptFilterListener. When
 * a user add fails the study permission check, the listener is only asked to show a message.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptFilterProcessor;
import com.fenvetro.tos.scanner.ScannerConditionGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.scanner.listeners.ThinkScriptFilterListener;
import com.fenvetro.tos.util.WatchListModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ThinkScriptFiltersModel extends AbstractFiltersModel<ThinkScriptFilterPanelModel> {

    private final ContextDescriptor cd;
    private final ThinkScriptFilterListener externalListener;
    /**
     * Only one listener is kept: addListener replaces it, and every fire method does nothing while
     * it is null.
     */
    private FilterListener modelListener;

    ThinkScriptFiltersModel(@NotNull ContextDescriptor cd, @NotNull ThinkScriptFilterListener externalListener,
        @NotNull ScannerConditionGroup.LogicType logicType)
    {
        // The base class gets the external listener's onRemove, while each panel model made here
        // gets this model's own onRemove.
        super(externalListener::onRemove, logicType);
        this.cd = cd;
        this.externalListener = externalListener;
    }

    public void addStudyFilter() {
        // Read before the add, so it is the new filter's position: with two filters present, onAdd
        // receives 2.
        int insertIndex = filtersNum();
        if (StudyFilterPermissionChecker.isStudyFilterDenied(cd)) {
            fireShowFilterDenied();
            return;
        }

        ThinkScriptFilterPanelModel filter =
            new ThinkScriptFilterPanelModel(cd, this::onRemove, externalListener, false);
        addFilter(filter);

        // The script agent is created before a study is chosen, and the default study is the first
        // one of the first scanner menu group.
        filter.createScriptAgent(null);
        filter.selectStudy(ThinkScriptFilterPanelModel.SCANNER_MENU_GROUPS[0].getStudies().iterator().next(),
            "", null);

        externalListener.onAdd(insertIndex);
    }

    @Override
    protected void updateWatchListModel(WatchListModel watchListModel) {
        List<ThinkScriptFilterProcessor> result = new ArrayList<>();
        forEachFilter(filter -> result.add(filter.getProcessor()));
        watchListModel.setThinkScriptFilters(result, getLogicType());
    }

    @Override
    protected void updateFilters(WatchListModel watchListModel) {
        // Old panels are cleared so loading never appends to them, and listeners hear a single
        // filtersUpdated at the end.
        removeAllFilters();
        for (ThinkScriptFilterProcessor processor : watchListModel.getThinkScriptFilters(getLogicType())) {
            ThinkScriptFilterPanelModel filter =
                new ThinkScriptFilterPanelModel(cd, this::onRemove, externalListener, true);
            addFilter(filter);
            filter.setProcessor(processor);
        }
        fireFiltersUpdated();
    }

    public void addListener(FilterListener listener) {
        this.modelListener = listener;
    }

    @Override
    protected void fireFilterAdded(ThinkScriptFilterPanelModel filter, int index) {
        if (modelListener == null)
            return;
        modelListener.filterAdded(filter, index);
    }

    @Override
    protected void fireFilterRemoved(int index) {
        if (modelListener == null)
            return;
        modelListener.filterRemoved(index);
    }

    @Override
    protected void fireAllFiltersRemoved() {
        if (modelListener == null)
            return;
        modelListener.allFiltersRemoved();
    }

    @Override
    protected void fireFiltersUpdated() {
        if (modelListener == null)
            return;
        modelListener.filtersUpdated();
    }

    private void fireShowFilterDenied() {
        if (modelListener == null)
            return;
        modelListener.showFilterDenied();
    }

    interface FilterListener extends AbstractFiltersModel.Listener {
        void showFilterDenied();
    }
}
