// Stand-in for the chart engine (com.fenvetro.toschart): a component that is hidden when room runs
// out.
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

/**
 * State 0 shows the component, state 1 hides it.
 */
public class HidingShrinkableLogic implements ShrinkableStates {
    public static final HidingShrinkableLogic INSTANCE = new HidingShrinkableLogic();

    @Override
    public int getStatesCount() {
        return 2;
    }

    @Override
    public void setState(Component component, int state) {
        component.setVisible(state == 0);
    }
}
