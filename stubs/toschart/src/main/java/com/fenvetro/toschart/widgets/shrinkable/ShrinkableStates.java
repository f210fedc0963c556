// Stand-in for the chart engine (com.fenvetro.toschart): the states a component of a shrinkable
// layout goes through as space runs out.
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

/**
 * State 0 is the full component. Where there is more than one state, the last one hides the
 * component, and the layout gives it no room.
 */
public interface ShrinkableStates {
    int getStatesCount();

    /**
     * Puts the component, as laid out, into the given state.
     */
    void setState(Component component, int state);
}
