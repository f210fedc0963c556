/*
 * Installs a root pane UI that swaps in its own layout manager and keeps a special frame border in
 * step with the root pane's properties. installUI saves the previous layout and uninstallUI
 * restores it, so the two must be paired on the same instance. The border is added or removed
 * whenever the decoration style or the NO_SPECIAL_BORDER client property changes. The layout finds
 * the title pane anew on each pass by scanning the layered pane, so adding or hiding a title pane
 * needs no registration, only a revalidate.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.user.plaf.topbar.TosFrameBorder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRootPaneUI;

import org.jetbrains.annotations.NonNls;

/**
 * Root pane UI of the TOS look and feel. A root pane that draws its window's decorations gets the
 * {@link TosFrameBorder} (unless its client property {@link #NO_SPECIAL_BORDER} is true), and a
 * {@link TosMetalTitlePane} put into its layered pane is laid out above the menu bar and content.
 */
public class TosRootPaneUI extends BasicRootPaneUI {

    /**
     * Client property key; Boolean.TRUE keeps the frame border off a decorated root pane, while
     * any other value or none leaves it on.
     */
    @NonNls
    public static final String NO_SPECIAL_BORDER = "TosRootPaneUI.noSpecialBorder";

    /**
     * Layout in place before installUI, put back on uninstall; createUI returns a new instance for
     * each root pane, so this stays per pane.
     */
    private LayoutManager savedLayout;

    public static ComponentUI createUI(JComponent c) {
        return new TosRootPaneUI();
    }

    /**
     * Registers the action for the key in all three focus conditions of the component.
     */
    public static void tripleRegisterKeyboardAction(JComponent c, ActionListener action, KeyStroke keyStroke) {
        // After these three calls the action fires whether the component has focus, contains the
        // focused component, or merely sits in the focused window.
        c.registerKeyboardAction(action, keyStroke, JComponent.WHEN_FOCUSED);
        c.registerKeyboardAction(action, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        c.registerKeyboardAction(action, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        JRootPane root = (JRootPane) c;
        savedLayout = root.getLayout();
        root.setLayout(new TitledRootLayout());
        updateBorder(root);
    }

    @Override
    public void uninstallUI(JComponent c) {
        JRootPane root = (JRootPane) c;
        // The TosFrameBorder is uninstalled before the basic UI tears down its own state.
        removeBorder(root);
        if (savedLayout != null)
            root.setLayout(savedLayout);
        savedLayout = null;
        super.uninstallUI(c);
    }

    @Override
    public void propertyChange(java.beans.PropertyChangeEvent e) {
        super.propertyChange(e);
        // putClientProperty reports a change under the key's name, which is how setting
        // NO_SPECIAL_BORDER reaches this method.
        if ("windowDecorationStyle".equals(e.getPropertyName()) || NO_SPECIAL_BORDER.equals(e.getPropertyName()))
            updateBorder((JRootPane) e.getSource());
    }

    private static void updateBorder(JRootPane root) {
        boolean special = root.getWindowDecorationStyle() != JRootPane.NONE
            && !Boolean.TRUE.equals(root.getClientProperty(NO_SPECIAL_BORDER));
        // An existing TosFrameBorder is kept, so repeated property events do not stack a second
        // border or ancestor listener.
        if (special && !(root.getBorder() instanceof TosFrameBorder)) {
            TosFrameBorder border = new TosFrameBorder(root);
            root.addAncestorListener(border);
            root.setBorder(border);
        } else if (!special) {
            removeBorder(root);
        }
    }

    private static void removeBorder(JRootPane root) {
        Border border = root.getBorder();
        // Only a TosFrameBorder is removed; any other border set on the root pane is left in
        // place.
        if (border instanceof TosFrameBorder) {
            ((TosFrameBorder) border).uninstall();
            root.setBorder(null);
        }
    }

    private static TosMetalTitlePane findTitlePane(JRootPane root) {
        JLayeredPane layeredPane = root.getLayeredPane();
        if (layeredPane == null)
            return null;
        for (Component c : layeredPane.getComponents()) {
            // The first visible title pane wins; a hidden one counts as absent, so the layout
            // gives its height to the menu bar and content.
            if (c instanceof TosMetalTitlePane && c.isVisible())
                return (TosMetalTitlePane) c;
        }
        return null;
    }

    /**
     * Lays out glass and layered pane over the whole root pane and, inside the layered pane, the
     * title pane, the menu bar and the content pane from top to bottom.
     */
    private static class TitledRootLayout implements LayoutManager2 {

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return size(parent, true);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return size(parent, false);
        }

        @Override
        public Dimension maximumLayoutSize(Container target) {
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        private Dimension size(Container parent, boolean preferred) {
            JRootPane root = (JRootPane) parent;
            Insets i = root.getInsets();
            int width = 0;
            int height = 0;
            // Width is the widest of title pane, menu bar and content and the heights add up, then
            // insets are added: title 24 high, menu bar 20 and content 300 wide by 400 give 300 by
            // 444 plus insets.
            for (Component c : new Component[] {findTitlePane(root), root.getJMenuBar(), root.getContentPane()}) {
                if (c != null) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    width = Math.max(width, d.width);
                    height += d.height;
                }
            }
            return new Dimension(width + i.left + i.right, height + i.top + i.bottom);
        }

        @Override
        public void layoutContainer(Container parent) {
            JRootPane root = (JRootPane) parent;
            Insets i = root.getInsets();
            int w = root.getWidth() - i.left - i.right;
            int h = root.getHeight() - i.top - i.bottom;
            // Glass and layered pane both fill the area inside the insets, so the children below
            // are placed in layered-pane coordinates from (0, 0).
            if (root.getLayeredPane() != null)
                root.getLayeredPane().setBounds(i.left, i.top, w, h);
            if (root.getGlassPane() != null)
                root.getGlassPane().setBounds(i.left, i.top, w, h);
            int y = 0;
            TosMetalTitlePane titlePane = findTitlePane(root);
            if (titlePane != null) {
                int th = titlePane.getPreferredSize().height;
                titlePane.setBounds(0, 0, w, th);
                y += th;
            }
            JMenuBar menuBar = root.getJMenuBar();
            if (menuBar != null && menuBar.isVisible()) {
                int mh = menuBar.getPreferredSize().height;
                menuBar.setBounds(0, y, w, mh);
                y += mh;
            }
            // Title pane and menu bar take their preferred heights at full width and the content
            // gets the rest, clamped at zero: with h 400, title 24 and menu 20 the content sits at
            // y 44 with height 356.
            if (root.getContentPane() != null)
                root.getContentPane().setBounds(0, y, w, Math.max(0, h - y));
        }

        /**
         * No-op: the layout reads its components from the root pane on every pass instead of
         * keeping a list.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public void addLayoutComponent(Component comp, Object constraints) {
        }

        @Override
        public float getLayoutAlignmentX(Container target) {
            return 0;
        }

        @Override
        public float getLayoutAlignmentY(Container target) {
            return 0;
        }

        @Override
        public void invalidateLayout(Container target) {
        }
    }
}
