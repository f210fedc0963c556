/*
 * Wraps the sidebar grid's content panel in a PanelWithWarnings that shows the given messages. It
 * also wraps the content, name and control components in OnDemandDisabledWrapper. The warnings
 * panel's state is read from and written to the same Preferences node as the grid, always after
 * the superclass.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.widgets.PanelWithWarnings;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A {@link SidebarGridPanelAllocator} that wraps the grid content into a panel with warnings
 */
public class GridPanelAllocatorWithWarningPanel extends SidebarGridPanelAllocator {

    private final PanelWithWarnings warnings;

    public GridPanelAllocatorWithWarningPanel(ContextDescriptor cd, GadgetType defaultGadgetType,
                                              int initialRows, int initialColumns, TradeGadgetConfig tradeGadgetConfig,
                                              String... messages) {
        super(cd, defaultGadgetType, "", initialRows, initialColumns, tradeGadgetConfig);

        // Built after super() so that the inherited gridContentPanel already exists for the
        // warnings panel to wrap.
        this.warnings = UIName.set(new PanelWithWarnings(cd, gridContentPanel, messages),
                "GridPanelAllocatorWithWarningPanel.2");
    }

    @Override
    public JComponent getGridContent() {
        // A new wrapper is created on each call, but it always wraps the same warnings panel.
        return (JComponent) UIName.set(new OnDemandDisabledWrapper(cd, warnings), "GridPanelAllocatorWithWarningPanel.1");
    }

    @Override
    public JComponent getGridName() {
        // The wrapper's message is replaced with an empty label, so the name area shows no text
        // when disabled.
        return new OnDemandDisabledWrapper(cd, super.getGridName()) {
            @Override
            protected JComponent createMessage() {
                return (JComponent) UIName.set(new JLabel(), "GridPanelAllocatorWithWarningPanel.4");
            }
        };
    }

    @Override
    public JComponent getGridControl() {
        // As with the name, the control's disabled-state message is an empty label.
        return new OnDemandDisabledWrapper(cd, super.getGridControl()) {
            @Override
            protected JComponent createMessage() {
                return (JComponent) UIName.set(new JLabel(), "GridPanelAllocatorWithWarningPanel.3");
            }
        };
    }

    @Override
    public void configure(int defaultRowCount, int defaultColCount, Preferences node) {
        // The grid is configured first, then the warnings panel reads its own state from the same
        // node.
        super.configure(defaultRowCount, defaultColCount, node);
        warnings.configure(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        warnings.storeConfiguration(node);
    }

}
