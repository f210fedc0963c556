/*
 * Builds the bright Schwab colour schemes for a popup menu and its items from one palette, and
 * hands them out through getters. The constructor builds all three schemes once, so each getter
 * returns the same instance on every call. The two item schemes use the same keys except the
 * selection foreground. As a result, a selected green item differs from a selected normal item
 * only in its text colour.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class BrightSchwabMenuColorScheme {
    private final PopupColorScheme popupColorScheme;
    private final MenuItemColorScheme menuItemColorScheme;
    private final MenuItemColorScheme greenMenuItemColorScheme;

    public BrightSchwabMenuColorScheme(ColorPalette palette) {
        // Each factory below is static and depends only on the palette, so the order of these
        // three calls does not matter.
        this.popupColorScheme = createPopupColorScheme(palette);
        this.menuItemColorScheme = createMenuItemColorScheme(palette);
        this.greenMenuItemColorScheme = createGreenMenuItemColorScheme(palette);
    }

    /**
     * Sets the popup's background, border and shadow keys; the shadow starts at an initial opacity
     * of 0.1f.
     */
    private static PopupColorScheme createPopupColorScheme(ColorPalette palette) {
        return PopupColorScheme.builder()
            .background(B_201)
            .border(B_206)
            .shadowColor(B_204)
            .initialOpacity(0.1f)
            .build(palette);
    }

    /**
     * Items have a transparent background and a B_236 selection background, and disabled text uses
     * B_206.
     */
    private static MenuItemColorScheme createMenuItemColorScheme(ColorPalette palette) {
        return MenuItemColorScheme.builder()
            .foreground(B_202)
            .backgroundTransparent()
            .selectionForeground(B_SCHWAB_ACTIVE)
            .selectionBackground(B_236)
            .disabledForeground(B_206)
            .build(palette);
    }

    /**
     * Same as createMenuItemColorScheme except that selectionForeground is B_228 instead of
     * B_SCHWAB_ACTIVE. Keep the shared keys in step when editing either method.
     */
    private static MenuItemColorScheme createGreenMenuItemColorScheme(ColorPalette palette) {
        return MenuItemColorScheme.builder()
            .foreground(B_202)
            .backgroundTransparent()
            .selectionForeground(B_228)
            .selectionBackground(B_236)
            .disabledForeground(B_206)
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
