/*
 * Makes a button look like a menu item by reading every flat color from the look and feel's menu
 * item scheme. The button shows the menu's plain background when normal or disabled, and the
 * selection background when hovered, pressed or selected. Foreground and icon colors follow the
 * same split, with focus alone changing nothing. Most getters chain to a few base ones, so
 * changing a base getter moves all the states that delegate to it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

public class MenuLikeButtonColorScheme implements ButtonColorScheme {

    /**
     * Creates a scheme around the menu item colors of whichever look and feel it is resolved
     * against.
     */
    public static final ResourceGetter<ButtonColorScheme> GETTER = new SingleResourceGetter(laf ->
        new MenuLikeButtonColorScheme(laf.getColorScheme().getMenuItemColorScheme()));
    private final MenuItemColorScheme menuColorScheme;

    public MenuLikeButtonColorScheme(MenuItemColorScheme menuColorScheme) {
        this.menuColorScheme = menuColorScheme;
    }

    /**
     * The focus, border and inner-glow sub-schemes are all null here; only the flat colors below
     * are supplied.
     */
    @Override
    public FocusColorScheme getButtonFocusColorScheme() {
        return null;
    }

    @Override
    public BorderColorScheme getButtonBorderColorScheme() {
        return null;
    }

    @Override
    public InnerGlowColorScheme getButtonInnerGlowColorScheme() {
        return null;
    }

    /**
     * Disabled always gets the plain background, even when selected. NORMAL gets it only when not
     * selected. For example, (NORMAL, true) returns the selection background, and (HOVER, false)
     * or (PRESSED, false) return it too.
     */
    public Color getBackgroundColor(ComponentState state, boolean selected) {
        boolean isNormalColor = state == ComponentState.DISABLED ||
            (state == ComponentState.NORMAL && !selected);
        return isNormalColor ? menuColorScheme.getMenuItemBackground() :
            menuColorScheme.getMenuItemSelectionBackground();
    }

    @Override
    public Color getButtonBackgroundHoverColor() {
        return getBackgroundColor(ComponentState.HOVER, false);
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        return getBackgroundColor(ComponentState.PRESSED, false);
    }

    @Override
    public Color getButtonBackgroundSelectedColor() {
        return getBackgroundColor(ComponentState.NORMAL, true);
    }

    @Override
    public Color getButtonBackgroundDisabledColor() {
        return getBackgroundColor(ComponentState.DISABLED, false);
    }

    /**
     * This selection foreground is the root of the hover chain: the selected, pressed and focused
     * hover/pressed/selected foregrounds all end here.
     */
    @Override
    public Color getButtonForegroundHoverColor() {
        return menuColorScheme.getMenuItemSelectionForeground();
    }

    @Override
    public Color getButtonForegroundSelectedColor() {
        return getButtonForegroundHoverColor();
    }

    @Override
    public Color getButtonFocusedForegroundSelectedColor() {
        return getButtonForegroundSelectedColor();
    }

    /**
     * Focus alone keeps the ordinary menu item foreground.
     */
    @Override
    public Color getButtonFocusedForegroundColor() {
        return getForegroundColor();
    }

    @Override
    public Color getButtonFocusedForegroundHoverColor() {
        return getButtonForegroundHoverColor();
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        return getButtonForegroundSelectedColor();
    }

    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        return getButtonForegroundPressedColor();
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return menuColorScheme.getMenuItemDisabledForeground();
    }

    @Override
    public Color getIconColor() {
        return menuColorScheme.getMenuItemIconColor();
    }

    /**
     * The hover icon color is the root for the pressed and selected icon colors and their focused
     * forms.
     */
    @Override
    public Color getIconHoverColor() {
        return menuColorScheme.getMenuItemSelectionIconColor();
    }

    @Override
    public Color getIconPressedColor() {
        return getIconHoverColor();
    }

    @Override
    public Color getIconSelectedColor() {
        return getIconHoverColor();
    }

    /**
     * Focus without hover or press keeps the normal icon color.
     */
    @Override
    public Color getIconFocusedColor() {
        return getIconColor();

    }

    @Override
    public Color getIconFocusedHoverColor() {
        return getIconHoverColor();
    }

    @Override
    public Color getIconFocusedPressedColor() {
        return getIconPressedColor();
    }

    @Override
    public Color getIconFocusedSelectedColor() {
        return getIconSelectedColor();
    }

    @Override
    public Color getIconDisabledColor() {
        return menuColorScheme.getMenuItemDisabledIconColor();
    }

    /**
     * The resting background is the (NORMAL, not selected) case, which is the plain menu item
     * background.
     */
    @Override
    public Color getBackgroundColor() {
        return getBackgroundColor(ComponentState.NORMAL, false);
    }

    @Override
    public Color getForegroundColor() {
        return menuColorScheme.getMenuItemForeground();
    }
}
