/*
 * Reports the user-written studies used by the chart gadgets in a grid of cell panels. Each query
 * walks the container's cell panels afresh and collects the chart gadget from every composite
 * gadget, so results follow the grid's current contents. The grid is ready only when every chart
 * found is initialised. Study names are taken from the union of the charts' user indicators.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.CellPanelsContainer;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.ItemType;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.torbevel.tos.ui.user.techchart.TosChartUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GridUserStudiesChecker implements UserStudiesChecker {

    private final CellPanelsContainer cellPanelsContainer;

    public GridUserStudiesChecker(final CellPanelsContainer cellPanelsContainer) {
        this.cellPanelsContainer = cellPanelsContainer;
    }

    @Override
    public boolean isUserStudiesCheckerReady() {
        // An empty grid, or one with no charts, counts as ready.
        for (ChartGadget chartGadget : getChartGadgets()) {
            if (!chartGadget.isInitialized()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Collection<String> getUsedUserStudes() {
        // Nothing is cached; each call rebuilds the chart list and the indicator set.
        return TosChartUtils.getScriptNames(getUserIndicators());
    }

    private Collection<ThinkscriptBasedIndicator> getUserIndicators() {
        // The HashSet keeps one copy of indicators that are equal across charts. Its iteration
        // order is unspecified.
        final Set<ThinkscriptBasedIndicator> userStudies = new HashSet<>();
        for (ChartGadget chartGadget : getChartGadgets()) {
            userStudies.addAll(chartGadget.getUserIndicators());
        }
        return userStudies;
    }

    private Collection<ChartGadget> getChartGadgets() {
        final List<ChartGadget> chartGadgaets = new LinkedList<>();

        for (CellPanel cellPanel : cellPanelsContainer.getCellPanels()) {
            // Null cells are skipped. Only composite gadgets are inspected, so other gadget types
            // contribute nothing.
            AbstractGadget gadget = cellPanel != null ? cellPanel.getGadget() : null;

            if (gadget instanceof CompositeGadget) {
                final CompositeGadget compositeGadget = (CompositeGadget) gadget;
                // The CHARTS item is cast directly, and a missing item (null) is skipped.
                final ChartGadget chartGadget = (ChartGadget) compositeGadget.getGadget(ItemType.CHARTS);
                if (chartGadget != null) {
                    chartGadgaets.add(chartGadget);
                }
            }
        }
        return chartGadgaets;
    }
}
