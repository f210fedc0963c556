/*
 * Implements a split pane divider that shows a single flat open/close button in place of Swing's
 * one-touch arrows and lets the pane switch between a collapsed and an expanded position. The
 * collapsed state is kept on the split pane through FatSplitPaneDividerSupport. Button clicks and
 * divider location changes write that state. The "FatSplitPane.collapsed" property change then
 * moves the divider through the collapse direction strategy and refreshes the button. A mouse
 * press on the divider or the pane starts a drag controller that pins the divider to the collapsed
 * location once the pointer keeps pushing past the expand boundary.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.tos.ui.seahorselaf.commonui.divider.SeahorseSplitPaneDivider;
import com.fenvetro.tos.ui.seahorselaf.commonui.divider.SeahorseSplitPaneDividerPainter;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SplitPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SeahorseFatSplitPaneDivider extends SeahorseSplitPaneDivider implements ActionListener {

    /**
     * Button thickness in font-size units; the constructor converts it to pixels, and the layout
     * caps it at the space available.
     */
    private static final float FS_BUTTON_SIZE = 5;
    private static final ResourceGetter<ButtonColorScheme> BUTTON_COLOR_GETTER = new OpenCloseButtonColorGetter();
    private final AbstractButton openCloseButton;
    private final int openCloseButtonSize;
    /**
     * False only while propertyChange copies a divider location change into the collapsed flag.
     */
    private boolean collapsing = true;
    /**
     * Left or right strategy, chosen once in the constructor; it supplies icons, boundaries and
     * collapsed positions, and applies collapsing.
     */
    private final AbstractCollapseDirection collapseDirection;
    /**
     * Created only on Mac; every use below is guarded by the same isMac check, so on other
     * platforms the field stays null and is skipped.
     */
    private final MacMouseReleaseAwtListener macMouseReleaseListener =
        MacMouseReleaseAwtListener.isMac() ? new MacMouseReleaseAwtListener(this) : null;

    public SeahorseFatSplitPaneDivider(BasicSplitPaneUI ui, boolean collapseToLeft, SplitPaneColorScheme colorScheme,
        FontSizeResolver sizeResolver, FontResolver fontResolver)
    {
        super(ui, colorScheme, sizeResolver, fontResolver);
        // Must be assigned before createToggleButton, which asks the direction for the expanded
        // icon.
        collapseDirection = collapseToLeft ? new LeftCollapseDirection() : new RightCollapseDirection();
        openCloseButtonSize = sizeResolver.convertFontSizeToPixels(FS_BUTTON_SIZE);
        openCloseButton = createToggleButton();
        openCloseButton.addActionListener(this);
        add(openCloseButton);
        ((SeahorseFatSplitPaneDividerPainter) painter).setOpenCloseButton(openCloseButton);

        // Replaces the layout so the button is placed after the superclass layout has run.
        setLayout(new FatDividerLayout());

        // Sets the first visibility and icon now that the button exists; calls made before this
        // point skipped the button.
        updateToggleButton();
    }

    @Override
    protected JButton createLeftOneTouchButton() {
        // Plain unstyled buttons; oneTouchExpandableChanged takes them out of the divider, while
        // getLeftButton and getRightButton still return them.
        return new JButton();
    }

    @Override
    protected JButton createRightOneTouchButton() {
        return new JButton();
    }

    /**
     * Removes the thumb buttons added by the superclass and updates the toggle button instead.
     */
    protected void oneTouchExpandableChanged() {
        super.oneTouchExpandableChanged();

        remove(leftButton);
        remove(rightButton);

        updateToggleButton(); // update toggle button visibility

        // This method can run from the Basic divider constructor through setBasicSplitPaneUI,
        // before collapseDirection is assigned, so the collapsed position is applied on a later
        // event instead of immediately.
        if (FatSplitPaneDividerSupport.isCollapsed(splitPane)) {
            // apply the collapsed state later on the event dispatch thread
            SwingUtilities.invokeLater(this::invokeLaterRun);
        }
    }

    private void invokeLaterRun() {
        // The UI may have been removed before this deferred call runs.
        if (splitPane != null) {
            collapseDirection.setCollapsed(this, true);
        }
    }

    protected AbstractButton createToggleButton() {
        CustomButton button = new FlatButton(collapseDirection.getToggleButtonIcon(false));
        button.setColorSchemeGetter(BUTTON_COLOR_GETTER);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        button.setFocusable(false);
        return button;
    }

    @Override
    public void setBasicSplitPaneUI(BasicSplitPaneUI newUI) {
        // Detaches every listener from the old pane first, so switching UIs does not leave a pane
        // delivering events to this divider twice.
        if (splitPane != null) {
            splitPane.removePropertyChangeListener(this);
            if (mouseHandler != null) {
                splitPane.removeMouseListener(mouseHandler);
                splitPane.removeMouseMotionListener(mouseHandler);
                removeMouseListener(mouseHandler);
                removeMouseMotionListener(mouseHandler);
                mouseHandler = null;
            }
        }
        splitPaneUI = newUI;
        if (newUI != null) {
            splitPane = newUI.getSplitPane();
            if (splitPane != null) {
                if (mouseHandler == null) {
                    // Uses the custom handler below instead of the Basic one, so presses start a
                    // FatDragControllerImpl.
                    mouseHandler = createMouseHandler();
                }
                splitPane.addMouseListener(mouseHandler);
                splitPane.addMouseMotionListener(mouseHandler);
                addMouseListener(mouseHandler);
                addMouseMotionListener(mouseHandler);
                splitPane.addPropertyChangeListener(this);
                // The pane already has one-touch mode, and no property change will report it, so
                // the setup is applied here.
                if (splitPane.isOneTouchExpandable()) {
                    oneTouchExpandableChanged();
                }
            }
        } else {
            splitPane = null;
        }
    }

    private BasicSplitPaneDivider.MouseHandler createMouseHandler() {
        return new BasicSplitPaneDivider.MouseHandler() {
            public void mousePressed(MouseEvent e) {
                // Starts a drag only for a press on the divider or the pane itself, while no drag
                // is running and the pane is enabled.
                if ((e.getSource() == SeahorseFatSplitPaneDivider.this || e.getSource()==splitPane) &&
                        dragger == null && splitPane.isEnabled()) {
                    // With non-continuous layout the UI shows a separate divider during drags; the
                    // listeners move to it whenever it changes, so its drag and release events
                    // reach this handler.
                    Component newHiddenDivider = splitPaneUI.getNonContinuousLayoutDivider();
                    if (hiddenDivider != newHiddenDivider) {
                        if (hiddenDivider != null) {
                            hiddenDivider.removeMouseListener(this);
                            hiddenDivider.removeMouseMotionListener(this);
                        }
                        hiddenDivider = newHiddenDivider;
                        if (hiddenDivider != null) {
                            hiddenDivider.addMouseMotionListener(this);
                            hiddenDivider.addMouseListener(this);
                        }
                    }
                    // A drag needs both sides; if either is missing, the press is only consumed.
                    if (splitPane.getLeftComponent() != null &&
                         splitPane.getRightComponent() != null) {
                        if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                            dragger = new SeahorseFatSplitPaneDivider.FatDragControllerImpl(e);
                        }
                        else {
                            throw new IllegalStateException("Only Horizontal Split is implemented");
                        }
                        FatDragController fatDragController = (FatDragController) dragger;
                        // An invalid controller leaves no drag in progress and uninstalls the Mac
                        // release listener.
                        if (!fatDragController.isValid()) {
                            removeListeners();
                            dragger = null;
                        } else {
                            // Installs the release listener and lets the UI prepare, then feeds
                            // the press as the first drag position.
                            prepareForDragging();
                            fatDragController.continueDrag(e);
                        }
                    }
                    e.consume();
                }
            }
        };
    }

    /**
     * PropertyChangeListener method.
     * Updates the UI when any of {@code JSplitPane} bound properties change.
     */
    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);

        String propertyName = e.getPropertyName();
        if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(propertyName)) {
            try {
                // Mirrors a divider move into the collapsed flag: a location on the collapsed side
                // of the expand boundary sets it to true, any other location sets it to false.
                boolean shouldCollapse = shouldCurrentLocationBeCollapsed(splitPane);
                // While collapsing is false, a collapsed change fired during this write only
                // refreshes the button and does not move the divider that just moved.
                collapsing = shouldCollapse;
                FatSplitPaneDividerSupport.setCollapsed(splitPane, shouldCollapse);
            } finally {
                // Restored in finally, so a failing write cannot leave later collapse events
                // ignored.
                collapsing = true;
            }
        } else if ("FatSplitPane.collapsed".equals(propertyName)) {
            // Moves the divider to match the new flag, unless the change came from the divider
            // location branch above.
            if (collapsing)
                collapseDirection.setCollapsed(this, FatSplitPaneDividerSupport.isCollapsed(splitPane));
            updateToggleButton();
        }
    }

    /**
     * Update visibility of toggle button.
     */
    protected void updateToggleButton() {
        // The null check covers calls made before the constructor assigns the button, such as
        // those from the superclass constructor through setBasicSplitPaneUI.
        if (openCloseButton != null) {
            openCloseButton.setVisible(collapseDirection.isToggleButtonVisible(this));
            // Icon and enabled state are refreshed only while the button is shown and a pane is
            // attached.
            if (openCloseButton.isVisible() && splitPane != null) {
                openCloseButton.setIcon(collapseDirection.getToggleButtonIcon(
                    FatSplitPaneDividerSupport.isCollapsed(splitPane)));
                openCloseButton.setEnabled(splitPane.isEnabled());
            }
        }
    }

    // ------------------------------------------------------------------
    // Section for moving the mouse over the divider

    @Override
    public void paint(Graphics g) {
        // Rollover is recomputed from the global pointer position on every paint, so the button
        // highlight follows the real pointer.
        openCloseButton.getModel().setRollover(GlobalMouseTracker.getMousePosition(openCloseButton) != null);
        super.paint(g);
    }

    @Override
    public boolean shouldPaintMouseOver(boolean mouseOverFlag) {
        // Turns off the divider's own hover painting while the pointer is over the button.
        return super.shouldPaintMouseOver(mouseOverFlag) && GlobalMouseTracker.getMousePosition(openCloseButton) == null;
    }

    // ------------------------------------------------------------------
    // Section for creating the painter

    @Override
    protected SeahorseSplitPaneDividerPainter createPainter(SplitPaneColorScheme colorScheme,
        FontSizeResolver sizeResolver, FontResolver fontResolver) {
        return new SeahorseFatSplitPaneDividerPainter(colorScheme, sizeResolver, fontResolver);
    }

    // ------------------------------------------------------------------
    // Click on the toggle button

    @Override
    public void actionPerformed(ActionEvent e) {
        // The armed flag is true only around this click-triggered write.
        FatSplitPaneDividerSupport.setArmed(splitPane, true);

        // A remembered location that lies in the collapsed zone is replaced by the expand boundary
        // before the flag flips.
        if (shouldLastLocationBeCollapsed(splitPane))
            splitPane.setLastDividerLocation(collapseDirection.getExpandBoundary(splitPane));

        // If this write fires the "FatSplitPane.collapsed" change, propertyChange moves the
        // divider and updates the icon.
        FatSplitPaneDividerSupport.setCollapsed(splitPane, !FatSplitPaneDividerSupport.isCollapsed(splitPane));
        
        FatSplitPaneDividerSupport.setArmed(splitPane, false);
    }

    // ------------------------------------------------------------------
    // Internal classes and methods

    JButton getLeftButton() {
        // Returns the one-touch buttons even after they have been removed from the divider.
        return leftButton;
    }

    JButton getRightButton() {
        return rightButton;
    }

    /**
     * Forwards a mouse release seen on another component to the split pane, in the pane's
     * coordinates, so an active drag still ends there.
     */
    void dispatchMouseReleaseEvent(Component source, MouseEvent evt) {
        if (dragger == null)
            return;
        // Events from these sources already reach the mouse handler directly, so forwarding them
        // would deliver the release twice.
        if (source == splitPane || source == this || source == hiddenDivider)
            return;
        splitPane.dispatchEvent(SwingUtilities.convertMouseEvent(source, evt, splitPane));
        evt.consume();
    }

    protected class FatDividerLayout extends BasicSplitPaneDivider.DividerLayout {
        protected FatDividerLayout() {
        }

        @Override
        public void layoutContainer(Container c) {
            super.layoutContainer(c);

            // Example: border 2 on a 10 by 100 divider in a horizontal split gives x 2, y 2, w 6,
            // h 96; a 20-pixel button then lands at y 2 + (96 - 20) / 2 = 40, with bounds 6 by 20.
            int borderSize = painter.getBorderSize();
            int x = borderSize;
            int y = borderSize;
            borderSize *= 2;
            int w = c.getWidth() - borderSize;
            int h = c.getHeight() - borderSize;

            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                // The button spans the full inner width and is centered along the height, capped
                // at that height when the divider is shorter than the button.
                int buttonSize = Math.min(openCloseButtonSize, h);
                openCloseButton.setBounds(x, y + (h - buttonSize) / 2, w, buttonSize);
            } else {
                // Mirror case: the button is centered across the width and spans the full inner
                // height.
                int buttonSize = Math.min(openCloseButtonSize, w);
                openCloseButton.setBounds(x + (w - buttonSize) / 2, y, buttonSize, h);
            }
        }
    }

    /**
     * Makes the protected DragController steps public, so mousePressed can drive the controller
     * through this interface.
     */
    protected interface FatDragController {
        boolean isValid();
        void continueDrag(MouseEvent e);
    }

    @Override
    protected void prepareForDragging() {
        // The Mac release listener is installed before the superclass prepares the drag. It is
        // removed in finishDraggingTo, or when the controller is invalid.
        if (MacMouseReleaseAwtListener.isMac())
            macMouseReleaseListener.install();
        super.prepareForDragging();
    }

    protected void finishDraggingTo(int location) {
        // Keeps the armed flag true while the superclass commits the final location, as
        // actionPerformed does for clicks.
        FatSplitPaneDividerSupport.setArmed(splitPane, true);
        super.finishDraggingTo(location);
        removeListeners();
        FatSplitPaneDividerSupport.setArmed(splitPane, false);
    }

    private void removeListeners() {
        if (MacMouseReleaseAwtListener.isMac())
            macMouseReleaseListener.uninstall();
    }

    protected class FatDragControllerImpl extends BasicSplitPaneDivider.DragController implements FatDragController {

        /**
         * Drag position at which snapping starts; it equals collapsedLocation when the direction
         * reports no collapsing component.
         */
        private final int expandBoundary;
        /**
         * Location the divider is pinned to once the pointer pushes past the boundary.
         */
        private final int collapsedLocation;
        /**
         * Previous pointer coordinate in split-pane space, compared with the new one to find the
         * drag direction.
         */
        private int lastLocation;
        /**
         * Location repeated when the pointer sits still at the boundary.
         */
        private int lastCollapsedLocation;

        public FatDragControllerImpl(MouseEvent e) {
            super(e);
            JSplitPane splitPane = splitPaneUI.getSplitPane();
            collapsedLocation = collapseDirection.getCollapsedLocation(splitPane, SeahorseFatSplitPaneDivider.this);
            expandBoundary = !collapseDirection.hasCollapsingComponent(splitPane) ? collapsedLocation :
                collapseDirection.getExpandBoundary(splitPane);
        }

        @Override
        protected int getNeededLocation(int x, int y) {
            int newX = super.getNeededLocation(x, y);

            // Moving back, or a result other than the boundary, keeps the plain result and
            // remembers the boundary. A zero diff repeats the last choice. A positive diff at the
            // boundary snaps to collapsedLocation. Example with boundary 150 and collapsed
            // location 0: a result of 150 with diff 3 returns 0, and a following call with diff 0
            // returns 0 again.
            int diff = collapseDirection.calcDiff(lastLocation, x);
            if (diff < 0 || newX != expandBoundary)
                lastCollapsedLocation = expandBoundary;
            else if (diff == 0) // Keep same collapsed location
                newX = lastCollapsedLocation;
            else {
                lastCollapsedLocation = collapsedLocation;
                newX = collapsedLocation;
            }
            lastLocation = x;

            return newX;
        }

        @Override
        protected int positionForMouseEvent(MouseEvent e) {
            // Divider events are in the divider's own coordinates, so its x offset is added;
            // events from other sources are used unchanged.
            lastLocation = e.getSource() == SeahorseFatSplitPaneDivider.this ?
                e.getX() + getLocation().x : e.getX();
            // Seeds lastCollapsedLocation from the side of the expand boundary the pointer is on;
            // the returned position itself comes from the superclass.
            boolean shouldBeCollapsed = collapseDirection.shouldBeCollapsed(lastLocation, expandBoundary);
            lastCollapsedLocation = shouldBeCollapsed ? expandBoundary : collapsedLocation;
            return super.positionForMouseEvent(e);
        }


        @Override
        public boolean isValid() {
            return super.isValid();
        }

        @Override
        public void continueDrag(MouseEvent e) {
            super.continueDrag(e);
        }
    }

    /**
     * Clicks a button at once, with no visible press; a null button is ignored.
     */
    protected static void doClick(JButton button) {
        if (button != null)
            button.doClick(0); // click with zero press time
    }

    // ------------------------------------------------------------------------
    // Utility methods
    // ------------------------------------------------------------------------

    private boolean shouldCurrentLocationBeCollapsed(JSplitPane splitPane) {
        return shouldBeCollapsed(splitPane.getDividerLocation());
    }

    private boolean shouldLastLocationBeCollapsed(JSplitPane splitPane) {
        return shouldBeCollapsed(splitPane.getLastDividerLocation());
    }

    /**
     * Recomputes the expand boundary for the attached pane on every call, so both location checks
     * use the current value.
     */
    private boolean shouldBeCollapsed(int dividerLocation) {
        int expandBoundary = collapseDirection.getExpandBoundary(splitPane);
        return collapseDirection.shouldBeCollapsed(dividerLocation, expandBoundary);
    }
}
