/*
 * Shared defaults for the menu UI delegates: font settings for item text and for accelerator text,
 * plus getters that take the menu item size, popup menu size, popup color and menu item color
 * schemes from a look and feel. The size and popup getters are wrapped in SingleResourceGetter.
 * The menu item color getter is a bare Function that the item UI applies directly.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.util.function.Function;

public class SeahorseMenuDefaults {

    /**
     * Holds only constants, so instances are blocked.
     */
    private SeahorseMenuDefaults() {
    }

    /**
     * These two are package-private. SeahorseMenuItemUI reads them as fallbacks when a
     * CustomMenuItem supplies no font settings of its own.
     */
    static final FontSettings MENU_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;
    static final FontSettings MENU_ACC_FONT_SETTINGS = FontSettings.SMALL_FONT_SETTINGS;
    public static final ResourceGetter<MenuItemSizeScheme> MENU_ITEM_SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getMenuItemSizeScheme());
    public static final ResourceGetter<PopupMenuSizeScheme> POPUP_MENU_ITEM_SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getPopupMenuSizeScheme());
    public static final ResourceGetter<PopupColorScheme> POPUP_MENU_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getPopupMenuColorScheme());
    public static final Function<SeahorseLookAndFeel, MenuItemColorScheme> MENU_ITEM_COLOR_SCHEME_GETTER =
            laf -> laf.getColorScheme().getMenuItemColorScheme();
}
