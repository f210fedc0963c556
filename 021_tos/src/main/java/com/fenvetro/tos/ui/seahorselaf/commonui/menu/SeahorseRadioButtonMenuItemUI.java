/*
 * UI delegate for radio button menu items, built on SeahorseMenuItemUI. It paints through
 * MenuItemHelper.paintRadioButtonMenuItem, using a CheckBoxMenuItemIcon as the mark. Its schemes
 * come from CustomRadioButtonMenuItem getters when present. Otherwise it uses the default font, a
 * small accelerator font, the default menu item size getter and the look-and-feel's menu item
 * color scheme. It also handles mouse events itself: a release inside the item closes the menus
 * and clicks it, other events inside select the item's path, and leaving an armed item drops the
 * item from the selected path.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomRadioButtonMenuItem;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.ComponentUI;

public class SeahorseRadioButtonMenuItemUI extends SeahorseMenuItemUI {

    /**
     * Default font for item text when the component supplies no settings of its own.
     */
    private static final FontSettings DEFAULT_RADIOBUTTON_MENU_ITEM_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;
    /**
     * Accelerator text defaults to a smaller font than the item text.
     */
    private static final FontSettings DEFAULT_RADIOBUTTON_MENU_ITEM_ACC_FONT_SETTINGS =
        new FontSettings(FontSize.SMALL);

    public SeahorseRadioButtonMenuItemUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseRadioButtonMenuItemUI(laf);
    }

    @Override
    protected Icon createCheckIcon() {
        // resolveIcon returns this icon, so it is the mark drawn for the radio item.
        return new CheckBoxMenuItemIcon(laf.getFontResolver());
    }

    @Override
    protected String getPropertyPrefix() {
        // The basic UI builds its UIManager keys from this prefix.
        return "RadioButtonMenuItem";
    }

    public void processMouseEvent(JMenuItem item, MouseEvent e, MenuElement[] path,
                                  MenuSelectionManager manager) {
        Point p = e.getPoint();
        // The point is in item coordinates, so "inside" means x in [0, width) and y in [0,
        // height).
        if (p.x >= 0 && p.x < item.getWidth() && p.y >= 0 && p.y < item.getHeight()) {
            if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                // The path is cleared before doClick so the menus close before the action fires.
                // doClick(0) clicks without a pressed-state delay, and the item is then disarmed.
                manager.clearSelectedPath();
                item.doClick(0);
                item.setArmed(false);
            } else
                manager.setSelectedPath(path);
        } else if (item.getModel().isArmed()) {
            // The pointer has left an armed item, so the last path element is dropped and the
            // parent menu stays selected. For example, a path of [bar, menu, popup, item] with
            // length 4 gives a new path of its first 3 elements.
            MenuElement[] newPath = new MenuElement[path.length-1];
            int c = path.length-1;

            for (int i=0; i < c; i++)
                newPath[i] = path[i];

            manager.setSelectedPath(newPath);
        }
    }

    @Override
    protected MenuItemColorScheme resolveColorScheme(JComponent c) {
        ResourceGetter<MenuItemColorScheme> colorSchemeGetter = null;
        if (c instanceof CustomRadioButtonMenuItem) {
            colorSchemeGetter = ((CustomRadioButtonMenuItem) c).getColorSchemeGetter();
        }
        // Same lookup as in SeahorseMenuUI, but keyed on CustomRadioButtonMenuItem.
        return colorSchemeGetter != null ? LAFUtil.resolve(laf, colorSchemeGetter) :
            laf.getColorScheme().getMenuItemColorScheme();
    }

    @Override
    protected FontSettings resolveFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        if (c instanceof CustomRadioButtonMenuItem) {
            fontSettings = ((CustomRadioButtonMenuItem) c).getFontSettings();
        }
        // A null setting, or a component that is not a CustomRadioButtonMenuItem, uses the class
        // default above.
        return fontSettings == null ? DEFAULT_RADIOBUTTON_MENU_ITEM_FONT_SETTINGS : fontSettings;
    }

    @Override
    protected FontSettings resolveAcceleratorFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        if (c instanceof CustomRadioButtonMenuItem) {
            fontSettings = ((CustomRadioButtonMenuItem) c).getAccFontSettings();
        }
        return fontSettings == null ? DEFAULT_RADIOBUTTON_MENU_ITEM_ACC_FONT_SETTINGS : fontSettings;
    }

    @Override
    protected MenuItemSizeScheme resolveSizeScheme(JComponent c) {
        ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter = null;
        if (c instanceof CustomRadioButtonMenuItem) {
            sizeSchemeGetter = ((CustomRadioButtonMenuItem) c).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = SeahorseMenuDefaults.MENU_ITEM_SIZE_SCHEME_GETTER;
        }
        // With no per-item getter, the shared default size getter is resolved against the
        // look-and-feel.
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    @Override
    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
                                 Color foreground, int defaultTextIconGap) {

        JMenuItem mi = (JMenuItem) c;
        // The item's own icon (from MenuItemHelper.resolveIcon), the check icon (from resolveIcon)
        // and the extra icon are passed separately. The icon and arrow parameters are not used.
        MenuItemHelper.paintRadioButtonMenuItem(g, c, resolveForegroundColor(mi), background,
            MenuItemHelper.resolveIcon(mi), resolveIcon(mi), resolveExtraIcon(mi), resolveIconColor(mi),
            acceleratorFont, acceleratorDelimiter, resolveAccForeground(mi), defaultTextIconGap);
    }

    @Override
    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        // The item's own icon is added on top of the size from the parent class. For example, a
        // base size of 120x24 with a 16x16 icon gives 136x24, while a 16x30 icon raises the height
        // to 30.
        Dimension result = super.getPreferredMenuItemSize(c, checkIcon, arrowIcon, defaultTextIconGap);
        JMenuItem mi = (JMenuItem) c;
        if (mi.getIcon() != null) {
            result.width += mi.getIcon().getIconWidth();
            if (mi.getIcon().getIconHeight() > result.height) {
                result.height = mi.getIcon().getIconHeight();
            }
        }
        return result;
    }

    @Override
    protected Icon resolveIcon(JMenuItem mi) {
        // Always returns the check icon created for this delegate, whatever the item's selection
        // state.
        return checkIcon;
    }
}
