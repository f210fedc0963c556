/*
 * Holds constant font, color and size settings for menu items and popup menus. SchwabMenuItemUI
 * chooses between the standard and green menu item color getters from the look and feel's UI
 * style. SchwabPopupMenuUI reads the popup color and size getters. Each getter wraps an accessor
 * on SchwabColorScheme or SchwabControlsSizeScheme, so the values depend on the schemes it is
 * resolved against.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

/**
 * Default font, color and size settings for Schwab menu items and popup menus.
 */
public class SchwabMenuDefaults {
    private SchwabMenuDefaults() {
        // Utility class
    }

    public static final FontSettings FONT_SETTINGS = FontSettings.SCHWAB_FONT_SETTINGS;
    /**
     * Accelerator text uses the same SCHWAB face at SMALL size and is built here instead of being
     * taken from a shared FontSettings constant.
     */
    public static final FontSettings ACCELERATOR_FONT_SETTINGS = new FontSettings(FontFace.SCHWAB, FontSize.SMALL);

    public static final ResourceGetter<PopupColorScheme> POPUP_COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getPopupColorScheme);

    public static final ResourceGetter<MenuItemColorScheme> MENU_ITEM_COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getMenuItemColorScheme);

    /**
     * Returned by SchwabMenuItemUI only when the look and feel's UI style is GREEN.
     */
    public static final ResourceGetter<MenuItemColorScheme> GREEN_MENU_ITEM_COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getGreenMenuItemColorScheme);

    public static final ResourceGetter<PopupMenuSizeScheme> POPUP_SIZE_GETTER =
        SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getPopupMenuSizeScheme);

    public static final ResourceGetter<MenuItemSizeScheme> MENU_ITEM_SIZE_GETTER =
        SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getMenuItemSizeScheme);

    /**
     * A larger-size variant read through its own SchwabControlsSizeScheme accessor;
     * SchwabMenuItemUI itself uses MENU_ITEM_SIZE_GETTER.
     */
    public static final ResourceGetter<MenuItemSizeScheme> MENU_ITEM_EXTRA_SIZE_GETTER =
        SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getMenuItemExtraSizeScheme);
}
