/*
 * A floating panel with increment and decrement buttons that grows out of a spinner's arrow area
 * while hovered and shrinks back when the mouse leaves. It starts from the buttons panel's
 * rectangle, or one given by a subclass, in root pane coordinates, grows to 1.5 times the start
 * height less the gap, and is added to the layered pane one layer above POPUP_LAYER. Three Swing
 * timers drive the state held in mode: startAnimationTimer delays showing, animationTimer grows or
 * shrinks the panel frame by frame, and hoverTimer polls the mouse to begin hiding. Subclasses
 * supply the button handler through createHandler, which runs during this constructor before any
 * subclass fields are assigned.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class UpDownPopupPanel extends JPanel {

    private static final double ZOOM = 1.5;
    private static final int START_ANIMATION_DELAY = 75;
    private static final int CHECK_HOVER_DELAY = 100;
    private static final int ANIMATION_DELAY = 20;


    protected final JComponent owner;
    protected int gap;
    protected JPanel upDownButtonsPanel;

    /**
     * The start rectangle matches the buttons area plus this panel's insets, offset by the root
     * pane insets, so the panel's content lines up with the original buttons.
     */
    protected Point startLocation;
    protected Dimension startSize;
    private int endHeight;
    protected int outerSpinnerBorder;
    /**
     * Pixels moved per animation frame at the top and at the bottom, so the height changes by
     * twice this value each frame.
     */
    private int step;
    protected Point popupLocation;
    protected Dimension popupSize;
    private Timer hoverTimer;
    private Timer animationTimer;
    private Timer startAnimationTimer;
    private AbstractArrowButtonHandler handler;

    protected SpinnerUpDownButton incrementButton;
    protected SpinnerUpDownButton decrementButton;

    /**
     * The usual path is HIDDEN, START_DELAY, IN, VISIBLE, OUT and back to HIDDEN, while QUICK_IN
     * goes straight to VISIBLE.
     */
    protected enum Mode {START_DELAY, QUICK_IN, IN, OUT, VISIBLE, HIDDEN}

    protected Mode mode = Mode.HIDDEN;

    UpDownPopupPanel(JComponent owner, int gap, int outerSpinnerBorder, JPanel upDownButtonsPanel) {
        // Only this constructor installs UpDownLayoutManager before setup adds the buttons, and
        // the other one leaves it to the subclass.
        setLayout(new UpDownLayoutManager(gap));
        this.owner = owner;
        this.gap = gap;
        this.upDownButtonsPanel = upDownButtonsPanel;
        this.outerSpinnerBorder = outerSpinnerBorder;
        setup();
    }

    protected UpDownPopupPanel(JComponent owner) {
        this.owner = owner;
        setup();
    }

    private void setup() {
        createContent(createHandler());
        createTimers();
        setVisible(false);

        // Keeps mouse events from reaching the components beneath the popup
        addMouseListener(new MouseAdapter() {});
    }

    @Override protected void paintBorder(Graphics g) {
        Area area = new Area(new Rectangle2D.Float(0, 0,
                getWidth(), getHeight()));

        // The strips cut from each side edge are outerSpinnerBorder wide and cover the start
        // rectangle less its own outer border, so the border is not painted there. For example, a
        // start y of 100, a popup y of 95 and a border of 1 put the strips at y 6.
        int y = startLocation.y - popupLocation.y + outerSpinnerBorder;
        int h = startSize.height - outerSpinnerBorder * 2;
        area.subtract(new Area(new Rectangle2D.Float(0, y, outerSpinnerBorder, h)));
        area.subtract(new Area(new Rectangle2D.Float(getWidth() - outerSpinnerBorder, y, outerSpinnerBorder, h)));

        g.setClip(area);
        super.paintBorder(g);
        g.setClip(null);
    }

    public void applyButtonsColorScheme(ButtonColorScheme buttonColorScheme) {
        incrementButton.setColorScheme(buttonColorScheme);
        decrementButton.setColorScheme(buttonColorScheme);
    }

    private void createTimers() {
        hoverTimer = new Timer(CHECK_HOVER_DELAY, e -> {
            // Once the owner is hidden the popup is hidden hard, and the hover check that follows
            // then fails and stops the polling.
            if (!owner.isShowing()) {
                hidePopup(true);
            }
            if (!checkHover()) {
                triggerHidePopup();
                hoverTimer.stop();
            }
        });

        animationTimer = new Timer(ANIMATION_DELAY, e -> {
            if (mode == Mode.IN) {
                popupLocation.y -= step;
                popupSize.height += 2 * step;
                // The height can pass endHeight. For example, a start height of 20 and a gap of 2
                // give an end height of 27 and a step of 1, so growth stops at 28.
                if (popupSize.height >= endHeight) {
                    mode = Mode.VISIBLE;
                    animationTimer.stop();
                }
            } else if (mode == Mode.OUT) {
                popupLocation.y += step;
                popupSize.height -= 2 * step;
                // Reaching the start height again removes the popup with a hard hide.
                if (popupSize.height <= startSize.height) {
                    hidePopup(true);
                }
            } else {
                // Any other mode stops the animation, and the position is still synced once.
                animationTimer.stop();
            }
            syncLocationAndSize();
        });
        startAnimationTimer = new Timer(START_ANIMATION_DELAY, e -> {
            if (mode == Mode.START_DELAY) {
                // The popup shows only if the mouse is still over it or its owner after the delay;
                // otherwise mode stays START_DELAY until the hover timer calls triggerHidePopup.
                if (checkHover()) {
                    startShowing(true);
                    return;
                }
            }
        });
        startAnimationTimer.setRepeats(false);
    }

    protected void createContent(AbstractArrowButtonHandler handler) {
        this.handler = handler;
        incrementButton = new SpinnerUpDownButton(SpinnerUpDownButton.Side.INCREMENT);
        incrementButton.addActionListener(handler);
        incrementButton.addMouseListener(handler);
        AwrySwingUtil.doNotCancelPopup(incrementButton, false);

        decrementButton = new SpinnerUpDownButton(SpinnerUpDownButton.Side.DECREMENT);
        decrementButton.addActionListener(handler);
        decrementButton.addMouseListener(handler);
        AwrySwingUtil.doNotCancelPopup(decrementButton, false);

        add(incrementButton, UpDownLayoutManager.Mode.UP.name());
        add(decrementButton, UpDownLayoutManager.Mode.DOWN.name());
        AwrySwingUtil.doNotCancelPopup(this, false);
    }

    public void triggerShowPopup() {
        hoverTimer.start();
        // An OUT animation is reversed in place while animationTimer keeps running, and
        // START_DELAY, IN and VISIBLE are left unchanged.
        if (mode == Mode.OUT) {
            mode = Mode.IN;
        } else if (mode == Mode.HIDDEN) {
            mode = Mode.START_DELAY;
            startAnimationTimer.start();
        } else if (mode == Mode.QUICK_IN) {
            startShowing(false);
        }
    }

    private void startShowing(boolean withAnimation) {
        mode = withAnimation ? Mode.IN : Mode.VISIBLE;
        JRootPane rootPane = owner.getRootPane();
        calculateLocationAndSizes(rootPane);
        popupLocation = new Point(startLocation);
        popupSize = new Dimension(startSize);
        if (!withAnimation) {
            // The extra remainder gives the same final height the animation would reach. For
            // example, start 20, end 27 and step 1 give 28, and the top moves up by 4 so the popup
            // stays centred.
            int actualEndHeight = endHeight + (endHeight - popupSize.height) % (2 * step);
            popupLocation.y -= (actualEndHeight - popupSize.height) / 2;
            popupSize.height = actualEndHeight;
        }
        syncLocationAndSize();
        setVisible(true);

        // The panel is placed above the popup layer so it covers other popups.
        rootPane.getLayeredPane().add(this, Integer.valueOf(JLayeredPane.POPUP_LAYER + 1));
        if (withAnimation) {
            animationTimer.start();
        }
    }

    /**
     * Keeps an open popup aligned with its owner by moving it by the change in start location,
     * without changing its size.
     */
    public void adjustLocation() {
        if (startLocation == null || !isShowing() || owner.getRootPane() == null) {
            return;
        }
        Point newLocation = calculateStartLocation(owner.getRootPane(), getInsets());
        if (startLocation.equals(newLocation)) {
            return;
        }
        int dy = newLocation.y - startLocation.y;
        int dx = newLocation.x - startLocation.x;
        popupLocation.translate(dx, dy);
        startLocation = newLocation;
        setLocation(popupLocation);
    }

    protected Point getStartLocation() {
        return SwingUtilities.convertPoint(upDownButtonsPanel,
                upDownButtonsPanel.getLocation(), owner.getRootPane());
    }

    protected Point calculateStartLocation(JRootPane rootPane, Insets insets) {
        Point startLocation = getStartLocation();
        startLocation.x -= insets.left;
        startLocation.y -= insets.top;
        // The same variable is reused for the root pane insets, which are subtracted as well.
        insets = rootPane.getInsets();
        startLocation.x -= insets.left;
        startLocation.y -= insets.top;
        return startLocation;
    }

    protected Dimension getStartSize() {
        // getSize returns a new Dimension, so calculateStartSize can change it in place.
        return upDownButtonsPanel.getSize();
    }

    private Dimension calculateStartSize(Insets insets) {
        Dimension startSize = getStartSize();
        startSize.width += insets.left + insets.right;
        startSize.height += insets.top + insets.bottom;
        return startSize;
    }

    private void calculateLocationAndSizes(JRootPane rootPane) {
        Insets insets = getInsets();
        startLocation = calculateStartLocation(rootPane, insets);
        startSize = calculateStartSize(insets);
        endHeight = (int) Math.round((startSize.height - gap) * ZOOM);
        // The step is about a tenth of the growth and at least 1. For example, a start height of
        // 40 and a gap of 2 give an end height of 57, a step of 2 and five frames.
        step = Math.max((int) Math.round((endHeight - startSize.height) / 10D), 1);
    }

    private void startOutAnimation() {
        mode = Mode.OUT;
        animationTimer.start();
    }

    private void syncLocationAndSize() {
        setLocation(popupLocation.x, popupLocation.y);
        setSize(popupSize.width, popupSize.height);
        // Laying out at once resizes the buttons on every animation frame.
        doLayout();
    }

    /**
     * Hovering over either the popup or its owner counts.
     */
    protected boolean checkHover() {
        if (isShowing() && GlobalMouseTracker.getMousePosition(this) != null) {
            return true;
        }
        if (owner.isShowing() && GlobalMouseTracker.getMousePosition(owner) != null) {
            return true;
        }
        return false;
    }

    /**
     * Cancels a pending show when in START_DELAY, turns growth into shrinking when in IN, and
     * starts shrinking when in VISIBLE; QUICK_IN, OUT and HIDDEN are left unchanged.
     */
    void triggerHidePopup() {
        if (mode == Mode.IN) {
            mode = Mode.OUT;
        } else if (mode == Mode.START_DELAY) {
            mode = Mode.HIDDEN;
        } else if (mode == Mode.VISIBLE) {
            startOutAnimation();
        }
    }

    void hidePopup(boolean hard) {
        // A soft hide is ignored while a quick show is pending.
        if (mode == Mode.HIDDEN || !hard && mode == Mode.QUICK_IN) {
            return;
        }
        animationTimer.stop();
        hoverTimer.stop();
        mode = Mode.HIDDEN;
        resetButton(incrementButton);
        resetButton(decrementButton);
        setVisible(false);
        Container parent = getParent();
        if (parent != null) {
            // Removal is deferred, and it is skipped if the panel has been moved elsewhere or
            // shown again in the meantime.
            SwingUtilities.invokeLater(() -> {
                if (getParent() == parent && !isVisible()) {
                    parent.remove(this);
                }
            });
        }
    }

    protected void resetButton(AbstractButton b) {
        b.getModel().setPressed(false);
        b.getModel().setArmed(false);
    }

    protected AbstractArrowButtonHandler getHandler() {
        return handler;
    }

    protected abstract AbstractArrowButtonHandler createHandler();

    public void triggerQuickShowPopup() {
        // Setting QUICK_IN first makes triggerShowPopup call startShowing(false), which skips both
        // the delay and the animation.
        mode = Mode.QUICK_IN;
        triggerShowPopup();
    }

    /**
     * Returns null for any component other than the two buttons, as sideToButton does for any
     * other side.
     */
    protected SpinnerUpDownButton.Side buttonToSide(Component button) {
        if (button == incrementButton) {
            return SpinnerUpDownButton.Side.INCREMENT;
        }
        if (button == decrementButton) {
            return SpinnerUpDownButton.Side.DECREMENT;
        }
        return null;
    }

    protected AbstractButton sideToButton(SpinnerUpDownButton.Side type) {
        if (type == SpinnerUpDownButton.Side.INCREMENT) {
            return incrementButton;
        }
        if (type == SpinnerUpDownButton.Side.DECREMENT) {
            return decrementButton;
        }
        return null;
    }

    /**
     * Serves each arrow button as both its mouse listener and its action listener, and by default
     * the action does nothing.
     */
    protected abstract static class AbstractArrowButtonHandler extends MouseAdapter implements ActionListener {
        @Override public void actionPerformed(ActionEvent e) {}
    }
}
