package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import com.fenvetro.tos.gui.widgets.DropDownPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * Default implementation of {@link SectionHandle}
 */
public class ComponentSectionHandle implements SectionHandle {
    protected final Component component;
    protected int orientation;

    /**
     * Constructs a new section handle
     *
     * @param component         Must not be null
     * @param orientation Must be {@link SwingConstants#VERTICAL} or {@link SwingConstants#HORIZONTAL}
     */
    public ComponentSectionHandle(Component component, int orientation) {
        this.component = component;
        this.orientation = orientation;
        // The fields are assigned before this check, but an invalid orientation still fails
        // construction, so a handle never holds one.
        if (orientation != SwingConstants.VERTICAL && orientation != SwingConstants.HORIZONTAL) {
            throw new IllegalArgumentException("Unknown orientation");
        }
    }

    /**
     * @see SectionHandle#getSize()
     */
    @Override
    public int getSize() {
        // The size follows the scroll axis: the height for vertical scrolling and the width for
        // horizontal scrolling.
        return orientation == SwingConstants.VERTICAL ? component.getHeight() : component.getWidth();
    }

    /**
     * @see SectionHandle#getTitle()
     */
    @Override
    public String getTitle() {
        // Only DropDownPanel components have a title. Any other component yields null.
        if (component instanceof DropDownPanel) {
            return ((DropDownPanel) component).getButtonText();
        }
        return null;
    }

    /**
     * @see SectionHandle#goTo()
     */
    @Override
    public void goTo() {
        // Sums the component's own offset and each ancestor's offset up to the view held by the
        // JViewport. For example, a component at y=30 inside a panel at y=200 within the view
        // scrolls to y=230.
        boolean vertical = orientation == SwingConstants.VERTICAL;
        Component c = component;
        // This number will contain the sum of all the parent's offsets until we reach the JViewport
        int offset = 0;
        // If no ancestor is a JViewport, the loop ends at a null parent and nothing scrolls.
        do {
            // Go to next parent
            Container parent = c.getParent();
            // If this parent is a viewport
            if (parent instanceof JViewport) {
                // The other axis is set to 0, so going to a section also scrolls back to the start
                // of that axis.
                JViewport viewport = (JViewport) parent;
                // Validate it
                viewport.validate();
                // Scroll the view to the component's position
                viewport.setViewPosition(vertical ? new Point(0, offset) : new Point(offset, 0));
                break;
            }

            // Add parent's offset and repeat
            offset += vertical ? c.getY() : c.getX();
            c = parent;
        } while (c != null);
    }

    /**
     * @see SectionHandle#open()
     */
    @Override
    public void open() {
        // No "open" yet
    }
}
