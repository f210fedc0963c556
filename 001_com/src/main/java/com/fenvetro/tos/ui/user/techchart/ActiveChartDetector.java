/*
 * Listens to a context's active-cell, active-frame, active-tab and charting properties. Whenever
 * any of them fires, it pushes the active grid tag and chart into the shared ChartGroupManager.
 * The manager is updated only when the active cell is a CellPanel inside the active frame and, if
 * a tab is active, inside that tab; otherwise it is left as it was. attachTo is the only way to
 * create a detector, because the constructor is private.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.ItemType;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;

import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 *  Detect active grid/cell and set them to {@link ChartGroupManager}.
 */
class ActiveChartDetector implements PropertyListener {

    private final ContextDescriptor cd;

    private ActiveChartDetector(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A null or non-CellPanel active cell value becomes null and stops the update.
        CellPanel cellPanel = CellPanel.ACTIVE_CELL_KEY.getValue(cd) instanceof CellPanel ? (CellPanel) CellPanel.ACTIVE_CELL_KEY.getValue(cd) : null;
        if (cellPanel == null)
            return;

        // The frame that holds this context must be the active frame, so a detector in an inactive
        // window does not overwrite the manager's state.
        Window w = DetachedFrame.lookup(cd);
        if (w != DetachedFrame.ACTIVE_FRAME_KEY.getValue(cd)) {
            return;
        }

        ConfigurableTab activeTab = DetachedFrame.ACTIVE_TAB.getValue(cd);
        if (activeTab != null) {
            // Cell panel might belong to different tab
            Container currentTab = SwingUtilities.getAncestorOfClass(ConfigurableTab.class, cellPanel.getComponent());
            if (currentTab != activeTab)
                return;
        }

        ChartGroupManager chartGroupManager = ChartGroupManager.getInstance();
        // The grid tag is set even when the cell holds no chart gadget; in that case the active
        // chart is then cleared.
        chartGroupManager.setActiveGridTag(CellPanel.GRID_TAG.getValue(cd));

        ChartGadget activeChartGadget = getChartGadget(cellPanel);

        if (activeChartGadget == null) {
            chartGroupManager.setActiveChart(null); // reset active chart
        }  else {
            Charting charting = activeChartGadget.getCharting();
            // The active chart is null while the gadget has no Charting yet.
            chartGroupManager.setActiveChart(charting != null ? activeChartGadget.getCharting().getChart() : null);
        }
    }

    /**
     * Returns the cell's gadget if it is a chart, or the CHARTS item of a composite gadget, cast
     * to ChartGadget; any other gadget gives null.
     */
    private static ChartGadget getChartGadget(CellPanel cellPanel) {
        AbstractGadget gadget = cellPanel.getGadget();

        if (gadget instanceof ChartGadget)
            return (ChartGadget) gadget;

        if (gadget instanceof CompositeGadget) {
            return (ChartGadget) ((CompositeGadget) gadget).getGadget(ItemType.CHARTS);
        }

        return null;
    }

    /**
     * create "detector", attach it to cd and register listeners for detector
     */
    static void attachTo(ChartGadget chartGadget) {
        // The detector is held only through these four listener registrations. A change to any of
        // the four properties re-runs propertyFired.
        ContextDescriptor cd = chartGadget.getContextDescriptor();
        ActiveChartDetector detector = new ActiveChartDetector(cd);

        cd.addListener(CellPanel.ACTIVE_CELL_KEY, detector);
        cd.addListener(DetachedFrame.ACTIVE_FRAME_KEY, detector);
        cd.addListener(DetachedFrame.ACTIVE_TAB, detector);
        cd.addListener(ChartGadget.CHARTING, detector);
    }

}
