/*
 * Menu item UI for items that carry an extra icon. It supplies the item's extra icon to the shared
 * painting and sizing code. It also adds one mouse listener per delegate, which sends each mouse
 * release either to the extra-icon click or to the ordinary item click, depending on where the
 * pointer is. The listener is added after the basic listeners and removed after them.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.menuitem.MenuItemWithExtraIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Additional listener added to manage clicking on icon in a menu item.
 */
public class SeahorseMenuItemWithExtraIconUI extends SeahorseMenuItemUI {
    private final MouseListener listener = new ExtraIconMouseListener();

    public SeahorseMenuItemWithExtraIconUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected Icon resolveExtraIcon(JMenuItem item) {
        return ((MenuItemWithExtraIcon) item).getExtraIcon();
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        menuItem.addMouseListener(listener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        menuItem.removeMouseListener(listener);
    }

    private class ExtraIconMouseListener extends MouseAdapter {
        @Override
        public void mouseReleased(MouseEvent event) {
            Point point = event.getPoint();
            Dimension size = menuItem.getSize();

            MenuItemSizeScheme sizeScheme = resolveSizeScheme(menuItem);
            FontSizeResolver resolver = laf.getFontSizeResolver();
            // The icon's horizontal position is measured leftward from the item's right edge.
            int x = size.width;

            Icon icon = resolveExtraIcon(menuItem);
            MenuItemWithExtraIcon item = (MenuItemWithExtraIcon) menuItem;
            // Without an extra icon, every release counts as an item click.
            if (icon == null) { // do no calculations if no icon needed
                item.onItemClick(event);
                return;
            }

            // Extra icon bound calculations
            x -= resolver.convertFontSizeToPixels(sizeScheme.getMenuItemIconRightGap());
            x -= icon.getIconWidth();
            Rectangle iconBounds = new Rectangle(new Point(x, 0), new Dimension(icon.getIconWidth(), size.height));

            if (iconBounds.contains(point)) {
                item.onExtraIconClick(event);
            } else {
                item.onItemClick(event);
            }
        }
    }
}
