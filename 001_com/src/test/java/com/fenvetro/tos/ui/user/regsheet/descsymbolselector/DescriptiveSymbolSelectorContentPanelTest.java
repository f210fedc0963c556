package com.fenvetro.tos.ui.user.regsheet.descsymbolselector;

import org.junit.jupiter.api.Test;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;

class DescriptiveSymbolSelectorContentPanelTest {

    /**
     * A label taken out of the symbol selector bar (as the composite gadget does with its borrow
     * and position labels when Active Trader is hidden) no longer stands in the bar.
     */
    @Test
    void aRemovedComponentLeavesThePanel() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DescriptiveSymbolSelectorContentPanel panel = new DescriptiveSymbolSelectorContentPanel();
            JLabel borrow = new JLabel("ETB");
            panel.addComponent(new DssComponentWrapper(new JLabel("AAPL"), 100, 1));
            panel.addComponent(new DssComponentWrapper(borrow, 603, 80));

            panel.removeComponent(borrow);

            assertFalse(SwingUtilities.isDescendingFrom(borrow, panel));
        });
    }
}
