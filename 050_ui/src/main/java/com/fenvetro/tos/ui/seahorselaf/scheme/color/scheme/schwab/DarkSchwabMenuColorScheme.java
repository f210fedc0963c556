/*
 * Builds the dark popup and menu item color schemes from a palette once, in the constructor, and
 * hands out the same instances through its getters. Each factory fills a builder with color keys
 * and finishes it with build(palette), so the palette passed to the constructor decides the final
 * colors. The two menu item schemes differ only in their selection foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;

class DarkSchwabMenuColorScheme {

    private final PopupColorScheme popupColorScheme;
    private final MenuItemColorScheme menuItemColorScheme;
    private final MenuItemColorScheme greenMenuItemColorScheme;

    public DarkSchwabMenuColorScheme(ColorPalette palette) {
        popupColorScheme = createPopupColorScheme(palette);
        menuItemColorScheme = createMenuItemColorScheme(palette);
        greenMenuItemColorScheme = createGreenMenuItemColorScheme(palette);
    }

    /**
     * The popup background key D_101 is the same one the dark panel uses, and its border key D_126
     * matches the normal text input border.
     */
    private static PopupColorScheme createPopupColorScheme(ColorPalette palette) {
        return PopupColorScheme.builder()
                .background(D_101)
                .border(D_126)
                .shadowColor(D_114)
                .initialOpacity(0.30f)
                .build(palette);
    }

    private static MenuItemColorScheme createMenuItemColorScheme(ColorPalette palette) {
        return MenuItemColorScheme.builder()
                .foreground(D_102)
                .backgroundTransparent()
                .selectionForeground(D_SCHWAB_ACTIVE)
                .selectionBackground(D_141)
                .disabledForeground(D_116)
                .build(palette);
    }

    /**
     * Same as the plain menu item scheme except that selected items use D_125 instead of
     * D_SCHWAB_ACTIVE for their text.
     */
    private static MenuItemColorScheme createGreenMenuItemColorScheme(ColorPalette palette) {
        return MenuItemColorScheme.builder()
                .foreground(D_102)
                .backgroundTransparent()
                .selectionForeground(D_125)
                .selectionBackground(D_141)
                .disabledForeground(D_116)
                .build(palette);
    }

    public PopupColorScheme getPopup() {
        return popupColorScheme;
    }

    public MenuItemColorScheme getMenuItem() {
        return menuItemColorScheme;
    }

    public MenuItemColorScheme getGreenMenuItem() {
        return greenMenuItemColorScheme;
    }

}
