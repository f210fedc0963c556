package com.fenvetro.tos.ui.user.actaccnt.gadget;

import java.awt.Container;

import javax.swing.JComponent;

/**
 * Holds the container the gadget items are placed in, laid out the way a {@link GadgetDisplayMode}
 * wants them.
 */
public class LayoutProfile<C extends Container> {

    private final C container;

    public LayoutProfile(C container) {
        this.container = container;
    }

    public C getContainer() {
        return container;
    }

    /**
     * Items are appended in the order they are added.
     */
    public void addComponent(JComponent component) {
        container.add(component);
    }
}
