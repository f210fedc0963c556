/*
 * Adds a presets button panel to the right side of the symbol selector, and puts each visible
 * chart's manage panel at the top of that chart's content. updateManagePanel builds the panel, and
 * fillHeader adds it only if it exists. clearContentAndHeader drops the panel. So the header shows
 * the presets button only when updateManagePanel has run since the last clear.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.GridItem;
import com.fenvetro.tos.ui.user.util.composite.ItemType;

import javax.swing.JPanel;

public class ActiveTraderCompositeGadget extends CompositeGadget {

    private JPanel symbolSelectorRightManagePanel;

    public ActiveTraderCompositeGadget(ContextDescriptor parentCd, TradeGadgetConfig tradeGadgetConfig, ItemType defaultType) {
        super(parentCd, tradeGadgetConfig, defaultType);
    }

    @Override
    protected void fillHeader() {
        super.fillHeader();
        // The panel is null before updateManagePanel runs and after clearContentAndHeader, and the
        // header is then filled without it.
        if (symbolSelectorRightManagePanel != null)
            symbolSelector.addComponent(symbolSelectorRightManagePanel, 1, 101);
    }

    @Override
    protected void addChartManagePanel() {
        // Hidden charts are skipped, and every visible chart item must hold a ChartGadget or the
        // cast throws ClassCastException.
        for (ItemType chartItem : CHARTS) {
            GridItem chart = getVisibleItem(chartItem);
            if (chart == null)
                continue;
            ChartGadget cp = (ChartGadget) chart.getGadget();
            cp.getContent().add(cp.getManagePanel(), "North");
        }
    }

    @Override
    protected void updateManagePanel() {
        super.updateManagePanel();

        // Each call builds a new panel that replaces the old one, and it only reaches the header
        // through the next fillHeader.
        symbolSelectorRightManagePanel = UIName.set(new JPanel(), "ActiveTraderCompositeGadget.2");
        symbolSelectorRightManagePanel.setOpaque(false);
        symbolSelectorRightManagePanel.add(UIName.set(new ActiveTraderPresetsButton(this), "ActiveTraderCompositeGadget.1"));
    }

    /**
     * Clears all gadget content and header.
     * Override to clean more.
     */
    @Override
    protected void clearContentAndHeader() {
        super.clearContentAndHeader();
        // Dropping the reference keeps the next fillHeader from adding a panel built for the
        // cleared header.
        symbolSelectorRightManagePanel = null;
    }
}
