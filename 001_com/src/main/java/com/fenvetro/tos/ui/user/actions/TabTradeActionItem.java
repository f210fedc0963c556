/*
 * Symbol action tied to a tabbed pane. If the tab shown is a configurable layout named TRADE or
 * listed in the special layouts set, it runs the TRADE action for the symbol through the action
 * registry. In any other case it falls back to the inherited symbol-property handling.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.Layouts;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.util.CompoundTab;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class TabTradeActionItem extends SymbolPropertyActionItem {
    private final JTabbedPane tabs;

    public TabTradeActionItem(ContextDescriptor cd, Component component, String name, JTabbedPane tabs) {
        super(cd, component, name, false, false);
        this.tabs = tabs;
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext action_context) {
        Component c = tabs.getSelectedComponent();
        // One level of compound tab is unwrapped, so the check applies to the inner tab that is
        // actually shown.
        if (c instanceof CompoundTab)
            c = ((CompoundTab)c).getSelectedTab();
        if (c instanceof ConfigurableLayout) {
            ConfigurableLayout layout = (ConfigurableLayout)c;
            String layoutName = layout.getLayoutName();
            if (Layouts.SPECIAL_LAYOUTS.contains(layoutName) || "TRADE".equals(layoutName)) {
                // The return skips the inherited handling, so only the trade action runs for these
                // layouts.
                ActionRegistry.executeAction(getContextDescriptor(), TRADE, symbol);
                return;
            }
        }
        super.executeSymbolAction(symbol, action_context);
    }
}
