/*
 * Colors a menu item's text and background, its selected text and background, and its disabled
 * text. The icon and accelerator colors default to those, so an implementation needs only the five
 * abstract getters and can override the rest.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicMenuItemColorScheme;

import java.awt.Color;

public interface MenuItemColorScheme {

    Color getMenuItemForeground();

    Color getMenuItemBackground();

    Color getMenuItemSelectionForeground();

    Color getMenuItemSelectionBackground();

    Color getMenuItemDisabledForeground();

    /**
     * Icon colors track the matching text color by default: normal, selected and disabled.
     */
    default Color getMenuItemIconColor() {
        return getMenuItemForeground();
    }

    default Color getMenuItemSelectionIconColor() {
        return getMenuItemSelectionForeground();
    }

    default Color getMenuItemDisabledIconColor() {
        return getMenuItemDisabledForeground();
    }

    /**
     * Chains through the icon color, so by default the accelerator matches the normal foreground.
     * Overriding getMenuItemIconColor also changes it.
     */
    default Color getMenuItemAcceleratorForeground() {
        return getMenuItemIconColor();
    }

    /**
     * Defaults to the unselected accelerator color, not to the selection foreground.
     */
    default Color getMenuItemSelectionAcceleratorForeground() {
        return getMenuItemAcceleratorForeground();
    }

    static BasicMenuItemColorScheme.Builder builder() {
        return new BasicMenuItemColorScheme.Builder();
    }
}
