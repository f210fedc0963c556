package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Places popups, dialogs and frames next to the component they belong to, keeping them on the
 * screen of that component.
 */
public class PopupHelperUtil {

    /**
     * The anchor at the top left corner of the component a window is placed against.
     */
    public static final Rectangle DEFAULT_ANCHOR = new Rectangle(0, 0, 0, 0);

    private PopupHelperUtil() {
    }

    /**
     * Places the window below the component, or above it when there is no room below.
     */
    public static void setLocation(Component relativeTo, Component window) {
        setLocation(relativeTo, null, window);
    }

    /**
     * Places the window below the anchor (in the component's coordinates, the whole component when
     * null), or centred on the screen when the component is null or not showing.
     */
    public static void setLocation(Component relativeTo, Rectangle anchor, Component window) {
        window.setLocation(getLocation(relativeTo, anchor, window));
    }

    /**
     * Places the popup at the mouse point, kept on the screen.
     */
    public static void setLocation(MouseEvent me, Component popup) {
        Point p = me.getLocationOnScreen();
        Dimension size = getSize(popup);
        popup.setLocation(fitOnScreen(new Rectangle(p.x, p.y, size.width, size.height), me.getComponent()));
    }

    /**
     * Returns the screen location for the window below the anchor (see
     * {@link #setLocation(Component, Rectangle, Component)}).
     */
    public static Point getLocation(Component relativeTo, Rectangle anchor, Component window) {
        Dimension size = getSize(window);
        if (relativeTo == null || !relativeTo.isShowing()) {
            Rectangle screen = getScreenArea(null);
            return new Point(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
        }
        Rectangle anchorOnScreen = anchor != null ? new Rectangle(anchor) : new Rectangle(0, 0, relativeTo.getWidth(), relativeTo.getHeight());
        Point origin = relativeTo.getLocationOnScreen();
        anchorOnScreen.translate(origin.x, origin.y);
        Rectangle screen = getScreenArea(relativeTo);
        int y = anchorOnScreen.y + anchorOnScreen.height;
        if (y + size.height > screen.y + screen.height && anchorOnScreen.y - size.height >= screen.y)
            y = anchorOnScreen.y - size.height;
        return fitOnScreen(new Rectangle(anchorOnScreen.x, y, size.width, size.height), relativeTo);
    }

    /**
     * Returns the screen location below the component moved by the offset; when a popup of the size
     * does not fit below, the location above the component.
     */
    public static Point getFixedLocation(Component component, Point offset, Dimension popupSize) {
        Point p = component.getLocationOnScreen();
        int x = p.x + offset.x;
        int y = p.y + component.getHeight() + offset.y;
        if (y + popupSize.height > getHeightLimit(component) && p.y - offset.y - popupSize.height >= getScreenArea(component).y)
            y = p.y - offset.y - popupSize.height;
        return new Point(x, y);
    }

    /**
     * @return the lowest screen y a popup of the component may reach
     */
    public static int getHeightLimit(Component component) {
        Rectangle screen = getScreenArea(component);
        return screen.y + screen.height;
    }

    /**
     * Shows the menu at the point of the invoker, above it when it does not fit below.
     */
    public static void showBottomPopupMenu(Component invoker, int x, int y, JPopupMenu menu) {
        Dimension size = menu.getPreferredSize();
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, invoker);
        if (p.y + size.height > getHeightLimit(invoker))
            y = Math.min(y, 0) - size.height;
        menu.show(invoker, x, y);
    }

    /**
     * Shows the menu at the mouse point of the event.
     */
    public static void showBottomPopupMenu(MouseEvent me, JPopupMenu menu) {
        showBottomPopupMenu(me.getComponent(), me.getX(), me.getY(), menu);
    }

    /**
     * Makes the menu and all its submenus open in heavyweight windows.
     */
    public static void setLightWeightPopupDisabled(JPopupMenu menu) {
        menu.setLightWeightPopupEnabled(false);
        for (MenuElement element : menu.getSubElements()) {
            if (element instanceof JMenu)
                setLightWeightPopupDisabled(((JMenu) element).getPopupMenu());
        }
    }

    /**
     * Selects the first enabled item of the menu, so that the keyboard starts there.
     */
    public static void selectFirstEnabledMenuItem(JPopupMenu menu) {
        for (MenuElement element : menu.getSubElements()) {
            if (element.getComponent().isEnabled()) {
                MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {menu, element});
                return;
            }
        }
    }

    private static Dimension getSize(Component c) {
        Dimension size = c.getSize();
        return size.width > 0 && size.height > 0 ? size : c.getPreferredSize();
    }

    private static Point fitOnScreen(Rectangle r, Component c) {
        Rectangle screen = getScreenArea(c);
        int x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
        int y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
        return new Point(x, y);
    }

    /**
     * The usable area (without task bars) of the screen showing the component, or of the default
     * screen.
     */
    private static Rectangle getScreenArea(Component c) {
        GraphicsConfiguration gc = c != null ? c.getGraphicsConfiguration() : null;
        if (gc == null)
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        Rectangle bounds = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
            bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }
}
