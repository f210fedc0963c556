package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import javax.swing.event.ChangeListener;

/**
 * Model for representing content of sections pane
 * <p>The purpose of this interface is to divide the scrolling to 2 types:
 * one is special like {@link SmartScrollBar}, and one is ordinary one, like {@link JScrollBar}
 *
 * @see SectionHandle
 */
public interface SectionModel {

    /**
     * @return Number of sections for scrollable content
     */
    int getSectionCount();

    /**
     * @return The sum of all section sizes
     */
    int getTotalSize();

    /**
     * Returns a handle for a single section at the specified index
     */
    SectionHandle getSectionHandle(int section);

    /**
     * Adds a change listener to the model
     * this listener will fire on any change, which includes change of size of any of the sections
     * and total layout section count/sizes change
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Removes the provided change listener
     */
    void removeChangeListener(ChangeListener listener);

}
