package com.fenvetro.tos.gui.widgets;

import java.awt.event.ActionListener;

/**
 * A component that can be expanded and collapsed. Action listeners are told of each change of the
 * state.
 */
public interface Expandable {

    /**
     * @return true when expanded, false when collapsed
     */
    boolean isExpanded();

    /**
     * Expands (true) or collapses (false) the component.
     */
    void setExpanded(boolean expanded);

    /**
     * Adds a listener that is told when the component is expanded or collapsed.
     */
    void addActionListener(ActionListener listener);

    void removeActionListener(ActionListener listener);
}
