// Stand-in for the chart engine (com.fenvetro.toschart): a button of a shrinkable layout.
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

import javax.swing.AbstractButton;

/**
 * A hideable button is hidden when room runs out (state 1); any other button keeps its place.
 *
 * @param <T> the kind of button
 */
public class ShrinkableButtonLogic<T extends AbstractButton> implements ShrinkableStates {
    protected final T button;
    private final boolean hideable;

    public ShrinkableButtonLogic(T button, boolean hideable) {
        this.button = button;
        this.hideable = hideable;
    }

    @Override
    public int getStatesCount() {
        return hideable ? 2 : 1;
    }

    @Override
    public void setState(Component component, int newState) {
        component.setVisible(newState == 0);
    }
}
