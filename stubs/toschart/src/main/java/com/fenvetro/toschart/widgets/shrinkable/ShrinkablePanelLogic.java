// Stand-in for the chart engine (com.fenvetro.toschart): a panel of a shrinkable layout that is
// hidden when room runs out.
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * State 0 shows the panel, state 1 hides it. The panel may sit inside the component that is laid
 * out; it is the panel that is hidden.
 */
public class ShrinkablePanelLogic implements ShrinkableStates {
    private final JPanel panel;

    public ShrinkablePanelLogic(JPanel panel) {
        this.panel = panel;
    }

    @Override
    public int getStatesCount() {
        return 2;
    }

    @Override
    public void setState(Component component, int state) {
        panel.setVisible(state == 0);
    }
}
