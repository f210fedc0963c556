/*
 * Wraps one component as a model with at most one section, which exists only while the component
 * is visible. The factory makes the handle once and every call reuses it. Resize, show and hide
 * events on the component notify this model's listeners, while moves are ignored, so a parent
 * model can rebuild its sections.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Implementation of {@link SectionModel} that is used as a single section
 */
public class SingleComponentSectionModel extends AbstractSectionModel implements ComponentListener {
    private final Component component;
    private final SectionHandle sectionHandle;

    public SingleComponentSectionModel(Component component, ComponentSectionHandleFactory sectionHandleFactory) {
        this.component = component;
        sectionHandle = sectionHandleFactory.createSectionHandle(component);
        component.addComponentListener(this);
    }

    public Component getComponent() {
        return component;
    }

    @Override
    public int getSectionCount() {
        return component.isVisible() ? 1 : 0;
    }

    @Override
    public int getTotalSize() {
        return component.isVisible() ? sectionHandle.getSize() : 0;
    }

    @Override
    public SectionHandle getSectionHandle(int section) {
        // The index is not checked; any value returns the same handle, even when getSectionCount
        // is 0.
        return sectionHandle;
    }

    /**
     * Notifies listeners about the change
     */
    @Override
    public void componentResized(ComponentEvent e) {
        fireChangeListener();
    }

    /**
     * Ignored
     */
    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {
        fireChangeListener();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        fireChangeListener();
    }

    /**
     * Equality and hash follow the wrapped component, so two models over the same component match
     * in list lookups such as contains and remove.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return component.equals(((SingleComponentSectionModel) o).component);
    }

    @Override
    public int hashCode() {
        return component.hashCode();
    }
}
