/*
 * Base Swing look-and-feel delegate for popup menus: it paints the popup background inside the
 * border insets, installs a vertical menu layout, and takes its background and border from schemes
 * that subclasses resolve. It also moves popups opened from combo boxes. Subclasses supply the
 * border, the color scheme and the inset correction. fixInsets runs before each popup is shown and
 * whenever a menu item is added to or removed from the menu, and a change of the sizeSchemeGetter
 * property rebuilds the border. When the popup lands in its own heavyweight window, the popup is
 * created twice so its location can be recomputed from the packed window height.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicPopupMenuUI;
import javax.swing.plaf.basic.DefaultMenuLayout;

public abstract class AbstractSeahorsePopupMenuUI extends BasicPopupMenuUI {
    /**
     * Shared context; its properties tracker is installed and removed together with this delegate.
     */
    protected final UIContext uiContext;
    private final ContainerListener insetsListener;
    private final PropertyChangeListener sizeSchemeChangeListener;
    /**
     * Scratch Insets reused by paint, so each repaint fills this object instead of allocating a
     * new one.
     */
    private Insets insets;

    protected AbstractSeahorsePopupMenuUI(UIContext uiContext) {
        this.uiContext = uiContext;
        insetsListener = new MenuItemInsetsListener();
        // Reads popupMenu when the event fires, so it rebuilds the border of whichever menu this
        // delegate is installed on at that moment.
        sizeSchemeChangeListener = e -> updateBorder(popupMenu);
        insets = new Insets(0, 0, 0, 0);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);

        // The background is drawn first, so paint's fill inside the insets lands on top of it.
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent component) {
        super.installUI(component);
        uiContext.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        uiContext.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    public void installListeners() {
        super.installListeners();
        popupMenu.addContainerListener(insetsListener);
        popupMenu.addPropertyChangeListener("sizeSchemeGetter", sizeSchemeChangeListener);
    }

    @Override
    public void uninstallListeners() {
        super.uninstallListeners();
        popupMenu.removeContainerListener(insetsListener);
        popupMenu.removePropertyChangeListener("sizeSchemeGetter", sizeSchemeChangeListener);
    }

    @Override
    public void installDefaults() {
        // Replaces the layout only when none is set or the current one was installed by a look and
        // feel (UIResource), so a layout set by application code is kept.
        if (popupMenu.getLayout() == null || popupMenu.getLayout() instanceof UIResource) {
            popupMenu.setLayout(new DefaultMenuLayout(popupMenu, BoxLayout.Y_AXIS));
        }
        applyColorAndSizeScheme(popupMenu);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Color background = c.getBackground();
        // Nothing is filled for a null or fully transparent background, which leaves the area as
        // paintBackground drew it.
        if (background == null || background.getAlpha() == 0) {
            return;
        }

        g.setColor(background);
        // getInsets(Insets) fills the passed object, so the field is reused, and the fill then
        // covers only the area inside the border.
        insets = c.getInsets(insets);
        g.fillRect(insets.left, insets.top,
                c.getWidth() - insets.left - insets.right,
                c.getHeight() - insets.top - insets.bottom);
    }

    @Override
    public Popup getPopup(JPopupMenu popup, int x, int y) {
        Component invoker = popup.getInvoker();
        // Insets are corrected first because they change the preferred height that
        // adjustPopupLocation uses.
        fixInsets(popup);
        SeahorsePopupUtil.updatePointOfInterest(popup, invoker);

        Point location = adjustPopupLocation(popup, x, y);
        x = location.x;
        y = location.y;

        return getTruePopup(popup, x, y);
    }

    private Popup getTruePopup(JPopupMenu popupMenu, int x, int y) {
        // This first popup is created to find out whether Swing placed it in a heavyweight window.
        Popup p = super.getPopup(popupMenu, x, y);

        Window heavyWeightWindow = getHeavyWeightWindow(popupMenu);
        if (heavyWeightWindow == null) {
            return p;
        }

        // pack gives the window its real preferred height, which can differ from the menu's own
        // preferred size, so the location is recomputed from it and the first popup is replaced by
        // a new one.
        heavyWeightWindow.pack();
        Point location = adjustPopupLocation(popupMenu, x, y, heavyWeightWindow.getPreferredSize().height);
        p.hide();
        return super.getPopup(popupMenu, location.x, location.y);
    }

    private Point adjustPopupLocation(JPopupMenu popup, int x, int y) {
        return adjustPopupLocation(popup, x, y, popup.getPreferredSize().height);
    }

    /**
     * Applies only to a showing combo box invoker. If the requested y lies above the combo's
     * bottom edge, the popup is moved up so its bottom touches the combo's top, clamped at screen
     * y 0. Example: combo at y 500, height 20, request y 450, popup height 200; 520 > 450, so y
     * becomes 300. With the combo at y 100 the result is max(-100, 0) = 0. Other invokers keep the
     * requested location.
     */
    protected Point adjustPopupLocation(JPopupMenu popup, int x, int y, int height) {
        Component invoker = popup.getInvoker();
        if (invoker instanceof JComboBox && invoker.isShowing()) {
            Point location = invoker.getLocationOnScreen();
            int invokerHeight = invoker.getHeight();
            if (location != null && location.y + invokerHeight > y) {
                y = Math.max(location.y - height, 0);
            }
        }

        return new Point(x, y);
    }

    private static Window getHeavyWeightWindow(JPopupMenu popupMenu) {
        Window window = SwingUtilities.getWindowAncestor(popupMenu);
        // A window qualifies only when its runtime class name contains HeavyWeight; any other
        // ancestor, or none, gives null.
        if (window != null && window.getClass().getName().contains("HeavyWeight")) {
            return window;
        }
        return null;
    }

    protected void applyColorAndSizeScheme(JComponent c) {
        PopupColorScheme colorScheme = resolveColorScheme(c);
        SeahorseUIUtil.installBackground(c, colorScheme.getPopupBackground());

        updateBorder(c);
    }

    private void updateBorder(JComponent c) {
        SeahorseUIUtil.installBorder(c, createBorder(c));
    }

    protected abstract Border createBorder(JComponent c);

    protected abstract PopupColorScheme resolveColorScheme(JComponent c);

    protected abstract PopupMenuSizeScheme resolveSizeScheme(JComponent c);

    /**
     * Fix popup insets when popup menu structure is changed.
     */
    protected abstract void fixInsets(JPopupMenu popup);

    /**
     * Only JMenuItem children trigger fixInsets, so adding or removing other components such as
     * separators leaves the insets as they are.
     */
    private class MenuItemInsetsListener implements ContainerListener {

        @Override
        public void componentAdded(ContainerEvent e) {
            fixPopupInsets(e);
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
            fixPopupInsets(e);
        }

        private void fixPopupInsets(ContainerEvent e) {
            if (e.getSource() instanceof JPopupMenu && e.getChild() instanceof JMenuItem) {
                fixInsets((JPopupMenu) e.getSource());
            }
        }
    }
}
