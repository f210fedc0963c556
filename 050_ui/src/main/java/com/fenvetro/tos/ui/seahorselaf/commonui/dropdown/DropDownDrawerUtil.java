package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import java.awt.Color;

import javax.swing.JList;

/**
 * Utility methods for setting up drop-down lists.
 */
public class DropDownDrawerUtil {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private DropDownDrawerUtil() {}

    /**
     * Sets default configuration properties like fixed cell height and colors to a menu list.
     *
     * @param list A list to do setup.
     * @param fontSizeConverter A font size converter.
     * @param colorScheme A menu item color scheme, which is used to calculate colors.
     * @param sizeScheme A menu item size scheme, which is used to calculate sizes.
     *
     */
    public static void setupList(
        final JList<?> list,
        final FontSizeConverter fontSizeConverter,
        final MenuItemColorScheme colorScheme,
        final MenuItemSizeScheme sizeScheme) {

        // The menu item background doubles as the list background here. Callers that need another
        // list background call setupListColorScheme directly.
        setupListColorScheme(list, colorScheme.getMenuItemBackground(), colorScheme);
        // Every row gets the same height, taken from the size scheme and converted from font-size
        // units to pixels.
        list.setFixedCellHeight(
            fontSizeConverter.convertFontSizeToPixels(sizeScheme.getMenuItemHeight()));
    }

    /**
     * Sets the list background apart from the item colors, which always come from the scheme.
     */
    public static void setupListColorScheme(
        final JList<?> list,
        final Color listBackground,
        final MenuItemColorScheme colorScheme) {

        list.setBackground(listBackground);
        list.setForeground(colorScheme.getMenuItemForeground());
        list.setSelectionBackground(colorScheme.getMenuItemSelectionBackground());
        list.setSelectionForeground(colorScheme.getMenuItemSelectionForeground());
    }
}
