package com.fenvetro.tos.ui.user.util.multisplit;

import com.fenvetro.tos.gui.widgets.Expandable;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.flexgrid.DividerPainter;
import com.fenvetro.tos.ui.user.util.flexgrid.DividerPainterImpl;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.event.MouseInputListener;

/**
 * {@link JPanel} implementation of multi-split pane.
 * Includes 2 sub-modules: model and layout. Model contains list of components and dividers between components.
 * Layout stacks the children vertically with dividers between them.
 * <p/>
 * Components added to the pane are passed to the model, which then adds them to the pane.
 */
public class MultiSplitPane extends JPanel implements LAFAware, Scrollable, MouseInputListener {

    /**
     * Internal model.
     */
    private final MultiSplitPaneModel model;
    /**
     * Internal divider painter.
     */
    private final DividerPainter dividerPainter;
    /**
     * Internal flag for continuous layout mode.
     * If enabled then resizing is performed not only on drag release but instantly.
     *
     * @see #isContinuousLayout()
     */
    private boolean continuousLayout = true;
    /**
     * Bounds of divider under hover.
     */
    private final Rectangle hoverSplitterBounds = new Rectangle();
    /**
     * Helper flag indicating whether dragging divider is currently underway.
     */
    private boolean dragUnderway;
    /**
     * Divider being dragged, or <tt>null</tt>.
     */
    private MultiSplitPaneDivider dragDivider;
    /**
     * Initial divider bounds to visualize initial state in paint method.
     */
    private Rectangle initialDividerBounds;
    /**
     * Initial dimension of a component resized with divider.
     */
    private Dimension initialComponentDimension;
    /**
     * Initial offset of the start point to the divider.
     */
    private int dragOffsetY;
    /**
     * Position of upper bound. Used to prevent dragging divider behind upper component.
     */
    private int dragMin = -1;
    /**
     * Position of bottom bound. Used to prevent dragging divider behind bottom component.
     */
    private int dragMax = -1;
    /**
     * <tt>ESC</tt> key listener. Used to cancel current divider drag.
     */
    private final AWTEventListener keyListener = new AWTEventListener() {
        @Override
        public void eventDispatched(AWTEvent event) {
            // This listener is global and registered only while a drag is underway. ESC is
            // consumed so it is not handled elsewhere as well.
            if (dragUnderway && ( event instanceof KeyEvent && ((KeyEvent)event).getKeyCode() == KeyEvent.VK_ESCAPE)) {
                cancelDrag();
                ((KeyEvent)event).consume();
            }
        }
    };

    /**
     * Constructs multi-split pane with standard divider painter.
     *
     * @see #MultiSplitPane(DividerPainter dividerPainter)
     */
    public MultiSplitPane() {
        this(new DividerPainterImpl());
    }

    /**
     * Constructs multi-split pane with passed divider painter.
     *
     * @param dividerPainter divider painter.
     */
    public MultiSplitPane(DividerPainter dividerPainter) {
        // Created without a layout, then given its own layout, which is the only kind setLayout
        // accepts.
        super(null);
        this.dividerPainter = dividerPainter;
        setLayout(new MultiSplitLayout(this));
        this.model = new MultiSplitPaneModel();
        // Model changes are applied through the JPanel methods via super. This class's own
        // addImpl, remove and removeAll route back into the model and would loop.
        model.addListener(new MultiSplitPaneModelListener() {
            @Override
            public void componentAdded(Component component, int idx) {
                addComponent(component, idx);
            }

            @Override
            public void componentRemoved(int idx) {
                MultiSplitPane.super.remove(idx);
            }

            @Override
            public void componentsCleared() {
                MultiSplitPane.super.removeAll();
            }

            private void addComponent(Component component, int idx) {
                MultiSplitPane.super.addImpl(component, null, idx);
            }
        });
        // The pane listens to its own mouse events for divider hover, cursor and drag.
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Returns internal model used by this split component.
     *
     * @return internal model used by this split component
     */
    public MultiSplitPaneModel getModel() {
        return model;
    }

    /**
     * Returns the size of a divider in internal divider painter.
     *
     * @return the divider size
     */
    public int getDividerSize() {
        return dividerPainter.getDividerSize();
    }

    /**
     * Accepts only <tt>null</tt> or an instance of {@link MultiSplitLayout}.
     *
     * @param mgr  the specified layout manager
     * @throws IllegalArgumentException if <em>layout</em> is not instance of {@link MultiSplitLayout}
     */
    @Override
    public void setLayout(LayoutManager mgr) {
        // Null stays allowed, as passed by the constructor's super(null).
        if (mgr != null && !(mgr instanceof MultiSplitLayout)) {
            throw new IllegalArgumentException("MultiSplitPane uses MultiSplitLayout as layout manager, but " + mgr);
        }
        super.setLayout(mgr);
    }

    /**
     * Returns <tt>true</tt> if the continuous layout is enabled. If enabled then components are resized while
     * the divider is dragged. Otherwise only the dragged divider is repainted until the drag is finished.
     *
     * @return whether the continuous layout is enabled
     */
    public boolean isContinuousLayout() {
        return continuousLayout;
    }

    /**
     * Overrides this method to add additional painting features to multi-split pane: paints all components and then
     * paints dividers, including the dragging divider at its initial and current positions.
     *
     * @param g  the <tt>Graphics</tt> context within which painting can occur.
     */
    @Override
    protected void paintChildren(Graphics g) {
        // Dividers are painted after the children so they are drawn on top of them.
        super.paintChildren(g);
        Rectangle clipRect = g.getClipBounds();
        // With no clip rectangle no dividers are painted.
        if (clipRect != null) {
            Graphics childGraphics = g.create();
            try {
                paintChildrenImpl(g, clipRect);
            } finally {
                childGraphics.dispose();
            }
        }
    }

    /**
     * Paints dividers intersecting the clip rectangle.
     *
     * @param g graphics
     * @param clipRect clipRect
     */
    protected void paintChildrenImpl(Graphics g, Rectangle clipRect) {
        // The position may be null, for example when the pointer is outside the pane; then no
        // divider counts as hovered.
        Point mousePosition = GlobalMouseTracker.getMousePosition(this);
        for (MultiSplitPaneDivider divider : getModel().getDividersIn(clipRect)) {
            Rectangle dividerBounds = divider.getBounds();
            boolean isHover = false;
            // The dragged divider is drawn twice: as a normal divider at its initial bounds, with
            // hover tested there, and as a dragging divider at its current bounds.
            if (divider == dragDivider) {
                if (mousePosition != null) {
                    isHover = initialDividerBounds.contains(mousePosition);
                }
                dividerPainter.paintDivider(g, false, isHover, initialDividerBounds);
                dividerPainter.paintDraggingDivider(g, false, dividerBounds);
            } else {
                if (mousePosition != null) {
                    isHover = dividerBounds.contains(mousePosition);
                }
                dividerPainter.paintDivider(g, false, isHover, dividerBounds);
            }
        }
    }

    /**
     * Implementation of <tt>MouseInputListener</tt>.
     */
    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
        // Every press tries to start a drag; a press away from a divider leaves no drag underway.
        startDrag(e.getX(), e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        finishDrag();
        checkHoverDivider(e.getPoint());
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        updateCursor(e.getX(), e.getY(), true);
        checkHoverDivider(e.getPoint());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Passing false resets the cursor to the default on exit.
        updateCursor(e.getX(), e.getY(), false);
        checkHoverDivider(e.getPoint());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        updateDrag(e.getY());
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        updateCursor(e.getX(), e.getY(), true);
        checkHoverDivider(e.getPoint());
    }
    /* End of implementation of <tt>MouseInputListener</tt>. */

    /**
     * Repaint hovered divider if changed.
     *
     * @param point mouse position or null if exited multi-split pane.
     */
    private void checkHoverDivider(Point point) {
        // A null point means nothing is hovered, which compares as an empty rectangle.
        MultiSplitPaneDivider hoverDivider = point == null ? null : getModel().getDividersAt(point);
        Rectangle bounds = hoverDivider != null ? hoverDivider.getBounds() : new Rectangle();
        // Both the new and the old bounds are repainted so the previous highlight is cleared;
        // nothing is repainted while the hover stays the same.
        if (!hoverSplitterBounds.equals(bounds)) {
            repaint(bounds);
            repaint(hoverSplitterBounds);
            hoverSplitterBounds.setBounds(bounds);
        }
    }

    /**
     * Starts divider dragging.
     *
     * @param x x-coordinate of dragging start
     * @param y y-coordinate of dragging start
     *
     * @see #updateDrag(int)
     * @see #cancelDrag()
     */
    private void startDrag(int x, int y) {
        MultiSplitPaneDivider divider = getModel().dividerAt(x, y);
        if (divider != null) {
            // A copy is kept as the position to paint as initial and to restore on cancel.
            initialDividerBounds = new Rectangle(divider.getBounds());
            initialComponentDimension = divider.getOwner().getSize();
            // Keeps the grab point. A press at y = 203 on a divider at 200 gives an offset of 3,
            // so dragging to 250 puts the divider at 247 without a jump.
            dragOffsetY = y - initialDividerBounds.y;
            setDragDivider(divider);
            Component prev = divider.getOwner();
            boolean fixedDropDownState = prev instanceof Expandable && !((Expandable)prev).isExpanded();
            // A collapsed Expandable owner pins the divider: min and max are both its current y.
            if (fixedDropDownState) {
                dragMin = initialDividerBounds.y;
                dragMax = dragMin;
            } else {
                int prevNodeY = prev.getBounds().y;
                // Range follows the owner's minimum and maximum heights. An owner at y = 100 with
                // min 50 and max 300 gives dragMin 149 and dragMax 400.
                dragMin = prevNodeY + prev.getMinimumSize().height - 1;
                dragMax = Math.max(prevNodeY + prev.getMaximumSize().height, prev.getMaximumSize().height);
            }
            dragUnderway = true;
            // Registered only for the drag and removed in clearDragState.
            Toolkit.getDefaultToolkit().addAWTEventListener(keyListener, AWTEvent.KEY_EVENT_MASK);
        } else {
            dragUnderway = false;
        }
    }

    /**
     * Updates divider position on drag. Validates and paints new divider position.
     *
     * @param y y-coordinate of dragging position
     */
    private void updateDrag(int y) {
        y -= dragOffsetY;
        if (dragUnderway) {
            Rectangle bounds = new Rectangle(dragDivider.getBounds());
            // Clamp into the range from startDrag, e.g. 120 becomes 149 and 450 becomes 400 for
            // the bounds above.
            bounds.y = Math.min(Math.max(y, dragMin), dragMax);
            // Nothing to do if the owner's bottom already sits at the clamped position.
            if (dragDivider.getOwner().getSize().height + dragDivider.getOwner().getY() == bounds.y) {
                return;
            }
            dragDivider.setBounds(bounds);
            // In continuous mode the owner is resized on each move. Otherwise only the divider
            // moves, and the owner is resized on release.
            if (isContinuousLayout()) {
                updateComponentSizeFromDraggingDivider();
                revalidate();
            } else {
                repaint();
            }
        }
    }

    /**
     * Overrides this method to prevent invalidating this component on divider dragging if
     * {@link #isContinuousLayout()} is <tt>false</tt>.
     */
    @Override
    public void invalidate() {
        // During a non-continuous drag invalidation is dropped, so no relayout runs until the drag
        // ends.
        if (!dragUnderway || isContinuousLayout()) {
            super.invalidate();
        }
    }

    /**
     * Completely finishes the drag divider operation.
     */
    private void finishDrag() {
        if (dragUnderway) {
            // The size must be applied before clearDragState, which clears the dragged divider.
            updateComponentSizeFromDraggingDivider();
            clearDragState();
            Util.trueRepaint(this);
        }
    }

    /**
     * Update component size from current dragging divider position.
     */
    private void updateComponentSizeFromDraggingDivider() {
        Rectangle bounds = new Rectangle(dragDivider.getBounds());
        Dimension size = dragDivider.getOwner().getSize();
        // Owner height is the divider top minus the owner top: an owner at 100 with the divider at
        // 247 gets 147.
        size.height = bounds.y - dragDivider.getOwner().getY();
        dragDivider.getOwner().setSize(size);
    }

    /**
     * Cancels dragging and restores initial component size, divider position and cursor.
     */
    private void cancelDrag() {
        if (dragUnderway) {
            // Size and divider are restored before clearDragState clears the dragged divider. The
            // cursor is reset here because updateCursor ignores events while a drag is underway.
            dragDivider.getOwner().setSize(initialComponentDimension);
            dragDivider.setBounds(initialDividerBounds);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            repaint();
            revalidate();
            clearDragState();
        }
    }

    /**
     * Clears drag state.
     */
    private void clearDragState() {
        checkHoverDivider(GlobalMouseTracker.getMousePosition(this));
        setDragDivider(null);
        initialDividerBounds = null;
        dragOffsetY = 0;
        dragMin = -1;
        dragMax = -1;
        dragUnderway = false;
        // After this ESC no longer reaches the pane.
        Toolkit.getDefaultToolkit().removeAWTEventListener(keyListener);
    }

    /**
     * Sets dragged divider.
     */
    private void setDragDivider(MultiSplitPaneDivider divider) {
        dragDivider = divider;
        // Repaint so the drag-specific divider painting starts or stops.
        repaint();
    }

    /**
     * Update cursor type if divider is hovered or returns default cursor if unhovered.
     */
    private void updateCursor(int x, int y, boolean show) {
        // During a drag the cursor is left unchanged, even when the pointer leaves the divider.
        if (!dragUnderway) {
            int cursorType = Cursor.DEFAULT_CURSOR;
            if (show) {
                MultiSplitPaneDivider divider = getModel().dividerAt(x, y);
                if (divider != null) {
                    cursorType = Cursor.N_RESIZE_CURSOR;
                }
            }
            setCursor(Cursor.getPredefinedCursor(cursorType));
        }
    }

    /**
     * Adds component to model. Overrides this method as component is added to a model directly that then sets it to
     * pane.
     *
     * @param comp component to add.
     * @param constraints must be <tt>null</tt>.
     * @param index add component at passed index.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // The layout ignores constraints; the model decides placement and then adds the component
        // back through its listener.
        if (constraints != null) {
            throw new IllegalArgumentException("Constraints assumed to be null");
        }
        model.add(comp, index);
    }

    /**
     * Removes component from model.
     *
     * @see #addImpl(Component, Object, int)
     */
    @Override
    public void remove(int index) {
        model.remove(index);
    }

    /**
     * Clears whole model.
     *
     * @see #remove(int)
     */
    @Override
    public void removeAll() {
        model.clear();
    }

    /**
     * Returns preferred size of this with width equals to its width and height taken from the model.
     *
     * @return preferred size of this component
     */
    @Override
    public Dimension getPreferredSize() {
        // Using the current width means the preferred size never asks for more width; the height
        // comes from the model.
        return new Dimension(getWidth(), model.getPreferredSize().height);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Scrolling moves 1 pixel per unit, whatever the orientation or direction.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Scrolling moves 300 pixels per block, whatever the orientation or direction.
        return 300;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Width follows the viewport, while height does not, so tall content scrolls vertically.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        dividerPainter.lookAndFeelUpdated(laf);
        for (Component component : getComponents()) {
            if (component instanceof SwitchableTraderInterfacePanel) {
                SwitchableTraderInterfacePanel panel = (SwitchableTraderInterfacePanel) component;
                // The layout keeps current heights, so collapsed panels are reset to their
                // preferred size under the new look and feel.
                if (!panel.isExpanded()) {
                    component.setSize(component.getPreferredSize());
                }
            }
        }
        // Relayout and repaint, since the divider size may have changed with the look and feel.
        invalidate();
        repaint();
    }
}
