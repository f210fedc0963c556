// Stand-in for the chart engine (com.fenvetro.toschart): a component that never shrinks.
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

public class NotShrinkableLogic implements ShrinkableStates {
    public static final NotShrinkableLogic INSTANCE = new NotShrinkableLogic();

    @Override
    public int getStatesCount() {
        return 1;
    }

    @Override
    public void setState(Component component, int state) {
    }
}
