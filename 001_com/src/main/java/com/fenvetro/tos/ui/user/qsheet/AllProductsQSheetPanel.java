/*
 * Quote sheet variant for all products that turns on the order group template action and shows the
 * all-products empty state until a symbol is chosen.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;

import java.awt.Component;

public class AllProductsQSheetPanel extends QSheetPanel {
    public AllProductsQSheetPanel(ContextDescriptor cd, boolean isAlert, boolean isThinkBack, ConfigurableTab tab) {
        super(cd, isAlert, isThinkBack, tab);
    }

    @Override
    protected boolean isOrderGroupTemplateActionEnabled() {
        return true;
    }

    @Override
    protected Component createEmptySymbolPlaceholderPanel(Component content) {
        return new TosEmptySymbolSelectorPlaceholderPanel(cd, content, new AllProductsEmptyStatePanel(cd));
    }
}
