// Stand-in for the chart engine (com.fenvetro.toschart): an empty component that takes the spare
// room of a shrinkable layout.
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

public class GlueShrinkableLogic implements ShrinkableStates {
    public static final GlueShrinkableLogic INSTANCE = new GlueShrinkableLogic();

    @Override
    public int getStatesCount() {
        return 1;
    }

    @Override
    public void setState(Component component, int state) {
    }
}
