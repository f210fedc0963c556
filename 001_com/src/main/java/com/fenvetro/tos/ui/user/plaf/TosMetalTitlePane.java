/*
 * Builds a title bar for a window whose decorations are drawn by its root pane. Three actions post
 * a closing event or change the owning frame's extended state, and buttons wrap them; subclasses
 * may replace the layout and buttons through the overridable create and install methods, which the
 * constructor calls in order. When the pane joins a window, addNotify hooks window and
 * window-state listeners, so a state change reaches setState, which swaps the toggle button
 * between maximize and restore. A mouse adapter moves the window by dragging and toggles
 * maximization on a double click, both through the window captured in addNotify.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The title pane of an undecorated frame whose root pane draws the decorations: the close, iconify
 * and maximize/restore buttons, moving the frame by dragging the pane and maximizing it with a
 * double click. Subclasses build the buttons and the layout.
 */
public class TosMetalTitlePane extends CustomPanel {

    private final JRootPane rootPane;
    /**
     * Set in addNotify and cleared in removeNotify; while it is null every action and the dragger
     * do nothing.
     */
    private Window window;
    /**
     * Last extended state shown; -1 matches no state a window reports, so the first setState call
     * with a button present always updates it.
     */
    private int state = -1;

    protected JButton iconifyButton;
    protected JButton closeButton;
    protected JButton toggleButton;

    protected Action closeAction;
    protected Action iconifyAction;
    protected Action restoreAction;
    protected Action maximizeAction;

    /**
     * The toggle button's icon while the frame is normal (maximize) and maximized (restore).
     */
    protected Icon maximizeIcon;
    protected Icon minimizeIcon;

    private final WindowListener windowListener = new WindowAdapter() {
        @Override
        public void windowActivated(WindowEvent e) {
            repaint();
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            repaint();
        }
    };
    /**
     * Routes every maximize, restore or iconify of the window to setState so the toggle button
     * follows changes made outside this pane.
     */
    private final WindowStateListener windowStateListener = e -> setState(e.getNewState());

    public TosMetalTitlePane(JRootPane rootPane) {
        this.rootPane = rootPane;
        setLayout(createLayout());
        // These overridable calls run before any subclass field initializers, so overrides cannot
        // rely on the subclass's own initialized fields.
        installSubcomponents();
        MouseAdapter dragger = new FrameDragger();
        addMouseListener(dragger);
        addMouseMotionListener(dragger);
    }

    protected LayoutManager createLayout() {
        return new BoxLayout(this, BoxLayout.X_AXIS);
    }

    protected void installSubcomponents() {
        // Actions must exist before the buttons, which are built around them; the order of add is
        // the left-to-right order under the default X-axis box layout.
        createActions();
        createButtons();
        add(iconifyButton);
        add(toggleButton);
        add(closeButton);
    }

    protected void createActions() {
        closeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Posts WINDOW_CLOSING instead of disposing, so the window's own close operation
                // and listeners decide what happens.
                if (window != null)
                    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        };
        iconifyAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Frame frame = getFrame();
                if (frame != null)
                    frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
            }
        };
        restoreAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Frame frame = getFrame();
                if (frame == null)
                    return;
                int st = frame.getExtendedState();
                // Restores one level: an iconified frame loses only the ICONIFIED bit, so
                // ICONIFIED with MAXIMIZED_BOTH returns to maximized, and only a frame that is not
                // iconified drops MAXIMIZED_BOTH to become normal.
                frame.setExtendedState((st & Frame.ICONIFIED) != 0 ? st & ~Frame.ICONIFIED : st & ~Frame.MAXIMIZED_BOTH);
            }
        };
        maximizeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Frame frame = getFrame();
                if (frame != null)
                    frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);
            }
        };
    }

    protected void createButtons() {
        iconifyButton = new JButton(iconifyAction);
        // Starts with the restore action; setState replaces it with the matching one once the pane
        // is in a frame.
        toggleButton = new JButton(restoreAction);
        closeButton = new JButton(closeAction);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.addWindowListener(windowListener);
            window.addWindowStateListener(windowStateListener);
            // Syncs the toggle button with the frame's current state, since the state listener
            // only reports later changes.
            if (window instanceof Frame)
                setState(((Frame) window).getExtendedState());
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Detaches from the window so a removed pane stops receiving its events.
        if (window != null) {
            window.removeWindowListener(windowListener);
            window.removeWindowStateListener(windowStateListener);
            window = null;
        }
    }

    public JRootPane getTitleRootPane() {
        return rootPane;
    }

    /**
     * @return the frame the pane belongs to, or null when it is not in a frame
     */
    protected Frame getFrame() {
        return window instanceof Frame ? (Frame) window : null;
    }

    /**
     * Shows the restore button while the frame is maximized, the maximize button otherwise.
     */
    protected void setState(int state) {
        // Skips repeated states and calls made before createButtons has set the button.
        if (this.state == state || toggleButton == null)
            return;
        this.state = state;
        boolean maximized = (state & Frame.MAXIMIZED_BOTH) != 0;
        Action action = maximized ? restoreAction : maximizeAction;
        Icon icon = maximized ? minimizeIcon : maximizeIcon;
        // Setting an action reconfigures the button from it, so the action text is hidden again
        // only when the action really changes.
        if (toggleButton.getAction() != action) {
            toggleButton.setAction(action);
            toggleButton.setHideActionText(true);
        }
        // A null icon leaves whatever icon the action or an earlier call set.
        if (icon != null)
            toggleButton.setIcon(icon);
        revalidate();
        repaint();
    }

    /**
     * Moves a frame that is not maximized with the mouse; a double click maximizes or restores it.
     */
    private class FrameDragger extends MouseAdapter {
        private Point pressed;

        @Override
        public void mousePressed(MouseEvent e) {
            // Only a left press arms a drag; any other button clears the anchor so its drag is
            // ignored.
            pressed = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            pressed = null;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            Frame frame = getFrame();
            if (frame != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0)
                    restoreAction.actionPerformed(null);
                else
                    maximizeAction.actionPerformed(null);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            Frame frame = getFrame();
            // Does nothing without a left-press anchor or a window, and keeps a maximized frame in
            // place; a window that is not a Frame can still be moved.
            if (pressed == null || window == null || frame != null && (frame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0)
                return;
            Point p = e.getLocationOnScreen();
            // The anchor in window coordinates is the offset kept under the cursor: pressed at
            // (10, 5) in a pane that sits at (2, 2) in the window gives (12, 7), so a cursor at
            // (500, 300) on screen puts the window at (488, 293).
            Point origin = SwingUtilities.convertPoint(TosMetalTitlePane.this, pressed, window);
            window.setLocation(p.x - origin.x, p.y - origin.y);
        }
    }
}
