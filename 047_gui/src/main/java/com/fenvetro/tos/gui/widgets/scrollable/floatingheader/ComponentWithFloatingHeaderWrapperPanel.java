/*
 * Overlays a header component on top of a wrapped component that fills this null-layout panel, and
 * keeps the header pinned to the top of the visible viewport area while the content scrolls. A
 * hierarchy listener tracks the nearest enclosing JScrollPane and moves an adjustment listener to
 * its vertical scroll bar, so each scroll change recomputes the header position. doLayout caches
 * the insets that adjustHeaderY later reads, so the header can only be placed correctly after a
 * layout pass. When the wrapped component is Expandable, a collapse that leaves its top scrolled
 * out of view scrolls back to it. Enclosing wrappers are accounted for while the header offset is
 * computed.
 */
package com.fenvetro.tos.gui.widgets.scrollable.floatingheader;

import com.fenvetro.tos.gui.widgets.Expandable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 *
 * <p>Note: this panel can give your unexpected results if it is uses with wrapper-components that need
 * opaque like scrollBar,
 * keep in mind that all children of such components must return <strong>false for
 * {@link #isOptimizedDrawingEnabled()}</strong>
 */
public class ComponentWithFloatingHeaderWrapperPanel extends JPanel {
    protected final JComponent component;
    protected final ComponentHeaderPanel headerPanel;
    protected final JComponent header;
    protected JScrollPane scrollPane;
    /**
     * This is the offset of this panel's content top within the viewport's view, set by the last
     * adjustHeaderY that found a viewport.
     */
    private int headerY;
    private boolean headerVisible;
    // fields below used to store local variables for performance reasons
    // It is safe to use them, since there are no thread and no recursive invocations of
    // methods that use them
    private Insets insets = new Insets(0, 0, 0, 0);
    /**
     * These are filled in by doLayout and read by adjustHeaderY and ensureSize.
     */
    private Insets componentInsets = new Insets(0, 0, 0, 0);

    public ComponentWithFloatingHeaderWrapperPanel(ComponentWithHeader component) {
        super(null);
        if (!(component instanceof JComponent)) {
            throw new IllegalArgumentException("component must be subclass of JComponent");
        }
        this.component = ((JComponent) component);
        headerPanel = component.getComponentScrollableHeaderPanel();
        if (headerPanel == null) {
            throw new IllegalArgumentException("getScrollableHeaderPanel of component cannot be null");
        }
        header = headerPanel.getHeaderComponent();
        AdjustmentListener adjustmentListener = new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                adjustHeaderY();
            }
        };
        // The header is added first, so it takes z-order index 0 and is painted over the
        // component.
        this.add(header);
        this.add(this.component);
        this.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                JScrollPane newScrollPane = (JScrollPane)
                        SwingUtilities.getAncestorOfClass(JScrollPane.class,
                                ComponentWithFloatingHeaderWrapperPanel.this);
                // The listener moves only when the enclosing scroll pane changes, so it is never
                // attached twice to the same bar.
                if (newScrollPane != scrollPane) {
                    if (scrollPane != null) {
                        scrollPane.getVerticalScrollBar().removeAdjustmentListener(adjustmentListener);
                    }
                    if (newScrollPane != null) {
                        newScrollPane.getVerticalScrollBar().addAdjustmentListener(adjustmentListener);
                    }
                    scrollPane = newScrollPane;
                }
            }
        });

        if (component instanceof Expandable) {
            final Expandable dropDown =  ((Expandable) component);
            dropDown.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // For example, with headerY 400 and the scroll value at 650, the collapse
                    // scrolls back to 400 so the top of the collapsed component is visible.
                    if (!dropDown.isExpanded() && scrollPane != null && headerVisible &&
                            headerY - scrollPane.getVerticalScrollBar().getValue() < 0) {
                        scrollPane.getVerticalScrollBar().setValue(headerY);
                    }
                }
            });
        }
    }

    public Component getComponent() {
        return component;
    }

    @Override
    public Dimension getPreferredSize() {
        return ensureSize(component.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
        return ensureSize(component.getMinimumSize());
    }

    @Override
    public Dimension getMaximumSize() {
        return ensureSize(component.getMaximumSize());
    }

    private Dimension ensureSize(Dimension dim) {
        // The size is copied so the component's own Dimension is not changed. A hidden component
        // makes the whole wrapper zero-sized.
        if (component.isVisible()) {
            dim = new Dimension(dim);
            Insets insets = getInsets(this.insets);
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
        } else {
            dim = new Dimension();
        }
        return dim;
    }

    /**
     * Positions the header so that it stays at the top of the visible part of the viewport
     * while the component is scrolled.
     */
    protected void adjustHeaderY() {
        int defaultTop = componentInsets.top + insets.top;
        int top = defaultTop;

        Container component = this, parent;

        // Walks up to the viewport, adding each ancestor's y offset. For each enclosing wrapper it
        // subtracts that wrapper's header height, and it adds back that wrapper's top insets when
        // that header sits below its default position.
        for (parent = component.getParent(); (parent != null) && !(parent instanceof JViewport);
             parent = parent.getParent()) {
            top += component.getY();
            component = parent;

            if (component instanceof ComponentWithFloatingHeaderWrapperPanel) {
                final ComponentWithFloatingHeaderWrapperPanel wp =
                        ((ComponentWithFloatingHeaderWrapperPanel) component);
                top -= wp.header.getPreferredSize().height;
                int wpDefaultTopInsets = wp.componentInsets.top + wp.insets.top;
                if (wp.header.getY() > wpDefaultTopInsets) {
                    top += wpDefaultTopInsets;
                }
            }
        }
        if (parent != null) {
            headerVisible = true;
            headerY = top;
            JViewport viewPort = (JViewport) parent;
            // top becomes the distance from the panel top to the viewport top, for example a
            // scroll of 500 minus a headerY of 300 gives 200. Below defaultTop the header rests at
            // its default place. Above high it is clamped so it stays inside the panel: with a
            // height of 400, a header of 30 and no insets, high is 370.
            top = scrollPane.getVerticalScrollBar().getValue() - top;
            if (top < defaultTop) {
                headerVisible = top < viewPort.getHeight();
                top = defaultTop;
            } else {
                int high = getHeight() - header.getPreferredSize().height - (componentInsets.bottom + insets.bottom);
                if (top > high) {
                    headerVisible = top < getHeight();
                    top = high;
                }
            }
        } else {
            // Outside any viewport the header stays at its default top.
            headerVisible = false;
        }
        header.setLocation(componentInsets.left + insets.left, top);
    }

    @Override
    public void doLayout() {
        if (component.isVisible()) {
            insets = getInsets(insets);
            componentInsets = component.getInsets(componentInsets);

            final int width = getWidth() - insets.left - insets.right;
            final int height = getHeight() - insets.top - insets.bottom;
            component.setBounds(insets.left, insets.top, width, height);
            // The header spans the component's inner width at its preferred height.
            header.setSize(width - componentInsets.left - componentInsets.right,
                    header.getPreferredSize().height);
            adjustHeaderY();
        } else {
            // Only the header is collapsed here; the hidden component's bounds are left as they
            // are.
            header.setBounds(0, 0, 0, 0);
        }
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // The header overlaps the component, so Swing must not assume that children never overlap
        // when painting.
        return false;
    }
}
