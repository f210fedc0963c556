package com.fenvetro.tos.ui.seahorselaf.commonui.divider;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SplitPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * <p>{@code SeahorseSplitPaneDivider} is used in {@link SeahorseSplitPaneUI} as a divider to drag split panes size.
 *
 * <p>It uses {@link SeahorseSplitPaneDividerPainter} to paint various divider parts.
 *
 * <p>It handles the following:
 * <ul>
 *     <li>paints {@link #isMouseOver()} differently from superclass version <br>
 *         see {@link #isMouseOver()} for more details
 *     <li>paints {@code pressed} state - property 'DIVIDER_PRESSED', Boolean.TRUE / Boolean.FALSE <br>
 *         its value is updated when dragging starts and finishes
 * </ul>
 *
 * @see SeahorseSplitPaneDividerPainter
 */
public class SeahorseSplitPaneDivider extends BasicSplitPaneDivider {
    /**
     * Used to update {@link #pressed} state
     */
    private static final String DIVIDER_PRESSED_PROPERTY = "DIVIDER_PRESSED";
    /**
     * Interval for {@link #timer}
     */
    private static final int MOUSE_OVER_CHECK_INTERVAL = 50;

    /**
     * Built in the constructor through the overridable createPainter, so an override must not rely
     * on subclass fields, which are still unset then.
     */
    protected final SeahorseSplitPaneDividerPainter painter;

    private final Timer timer;
    private boolean pressed;

    public SeahorseSplitPaneDivider(BasicSplitPaneUI ui, SplitPaneColorScheme colorScheme,
                                    FontSizeResolver sizeResolver, FontResolver fontResolver)
    {
        super(ui);
        painter = createPainter(colorScheme, sizeResolver, fontResolver);
        // Polls every 50 ms while hover is known only from the global mouse tracker.
        timer = new Timer(MOUSE_OVER_CHECK_INTERVAL, new TimerActionListener());
        // The own setBorder ignores every call, so the border is cleared once through super and
        // stays null.
        super.setBorder(null);
        // The pressed field changes only through this property event; firePropertyChange sends
        // nothing when old and new values are equal, so no repaint happens then.
        addPropertyChangeListener(DIVIDER_PRESSED_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                pressed = Boolean.TRUE.equals(evt.getNewValue());
                repaint();
            }
        });
    }

    protected SeahorseSplitPaneDividerPainter createPainter(SplitPaneColorScheme colorScheme, FontSizeResolver sizeResolver, FontResolver fontResolver) {
        return new SeahorseSplitPaneDividerPainter(colorScheme, sizeResolver, fontResolver);
    }

    /**
     * Returns preferred {@link #dividerSize} for this divider
     */
    public int getPreferredDividerSize() {
        return painter.getPreferredDividerSize();
    }

    @Override
    public void paint(Graphics g) {
        boolean horisontal = splitPaneUI.getOrientation() == JSplitPane.HORIZONTAL_SPLIT;
        // The pressed state is passed as the painter's moving flag.
        painter.paint(g, 0, 0, getWidth(), getHeight(), horisontal, isEnabled(), isMouseOver(), pressed);
        paintComponents(g);
    }

    /**
     * <p>This method is called inside {@link #paint(Graphics)}.
     *
     * <p>The divider is treated as hovered when it is not being dragged and either the superclass
     * mouse over flag is set or the mouse is currently over it according to {@link GlobalMouseTracker}.
     *
     * <p>If the hover is detected only by the global tracker, a timer is started which repaints
     * the divider once both sources agree again.
     */
    @Override
    public final boolean isMouseOver() {
        boolean mouseOverFlag = getMouseOverFlag();
        boolean ownMouseOver = shouldPaintMouseOver(mouseOverFlag);
        // Called on every paint; starting a Swing Timer that is already running has no effect.
        if (ownMouseOver && !mouseOverFlag) {
            // hover is known only from the global tracker, poll until it changes
            timer.start();
        }
        return ownMouseOver;
    }

    public final boolean getMouseOverFlag() {
        return super.isMouseOver();
    }

    /**
     * Returns {@code true} when the divider is not dragged and either {@code mouseOverFlag} is set
     * or the mouse is over this divider.
     */
    public boolean shouldPaintMouseOver(boolean mouseOverFlag) {
        // dragger is non-null while dragging, so no hover is shown during a drag.
        return dragger == null && (mouseOverFlag || GlobalMouseTracker.getMousePosition(this) != null);
    }

    @Override
    public void setBorder(Border border) {
        // does nothing
    }

    @Override
    protected void prepareForDragging() {
        super.prepareForDragging();
        // Pressed becomes true only after the superclass has prepared the drag.
        updatePressedState(true);
    }

    @Override
    protected void finishDraggingTo(int location) {
        // Pressed is cleared before the superclass finishes the drag.
        updatePressedState(false);
        super.finishDraggingTo(location);
    }

    /**
     * Paints current divider at the given location.
     *
     * <p>It uses the following logic:
     * <ul>
     *     <li> <b>paint background as always</b> <br>
     *          using {@link #painter}, always as enabled and moving
     *     <li> <b>paint components over background</b> <br>
     *          translated to the given location
     * </ul>
     */
    public void paintOnMove(Graphics g, int x, int y, int width, int height) {
        // The divider itself is unpressed; the copy painted at the drag location gets the moving
        // look because true is passed below.
        updatePressedState(false);

        boolean horisontal = splitPaneUI.getOrientation() == JSplitPane.HORIZONTAL_SPLIT;
        painter.paint(g, x, y, width, height, horisontal, true, isMouseOver(), true);
        // Child components paint relative to the origin, so the graphics is shifted to the drag
        // location and shifted back afterwards for later painting.
        g.translate(x, y);
        paintComponents(g);
        g.translate(-x, -y);
    }

    private void updatePressedState(boolean pressed) {
        firePropertyChange(DIVIDER_PRESSED_PROPERTY, this.pressed, pressed);
    }

    @Override
    protected void setMouseOver(boolean mouseOver) {
        super.setMouseOver(mouseOver);
        // Hover changes the painted color, so the divider is repainted right away.
        repaint();
    }

    protected class TimerActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            boolean mouseOverFlag = getMouseOverFlag();
            // Stops once both sources agree. Example: the flag is false and the mouse has left, so
            // both are false and one last repaint clears the hover.
            if (shouldPaintMouseOver(mouseOverFlag) == mouseOverFlag) {
                timer.stop();
                repaint();
            }
        }
    }

    //////////////////////////////////////
    // Don't need Buttons in Divider
    /////////////////////////////////////

    @Override
    protected JButton createLeftOneTouchButton() {
        // Returning null means no one-touch expand buttons are added.
        return null;
    }

    @Override
    protected JButton createRightOneTouchButton() {
        return null;
    }



}
