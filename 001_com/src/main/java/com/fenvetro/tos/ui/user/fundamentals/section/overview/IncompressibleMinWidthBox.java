/*
 * Wraps one component in a horizontal box. The box's preferred size is the component's own, but
 * its minimum width stays at the widest preferred width seen so far, so layouts cannot shrink it
 * as the content narrows.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.ui.user.util.Resettable;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class IncompressibleMinWidthBox extends Box implements Resettable {
    private final JComponent component;
    private int width;

    public IncompressibleMinWidthBox(JComponent component) {
        super(BoxLayout.X_AXIS);

        this.component = component;
        add(component);
    }

    // The minimum width only grows; it is cleared by reset().
    @Override
    public Dimension getMinimumSize() {
        Dimension prefSize = component.getPreferredSize();
        // Example: preferred widths of 80 and then 60 give minimum widths of 80 and 80; after a
        // reset, 60 gives 60.
        if (width > prefSize.width) {
            prefSize.width = width;
        } else {
            width = prefSize.width;
        }

        return prefSize;
    }

    @Override
    public Dimension getPreferredSize() {
        return component.getPreferredSize();
    }

    @Override
    public void reset() {
        width = 0;
    }
}
